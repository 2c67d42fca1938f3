/*
 * Wraps one button-type value. The enum maps each of its nine constants to a digit string.
 */
package br.com.brisatia.ubookapp.model;

/**
 * One key of the kids-mode number pad.
 */
public class KidsNumberPad implements BaseModel {

    /**
     * The nine keys; toString gives the digit shown on the key.
     */
    public enum KidsNumberPadTypeOfButtons {
        /**
         * Declared in digit order, so ordinal() is the digit minus one; for example, FIVE has
         * ordinal 4.
         */
        ONE("1"), TWO("2"), THREE("3"), FOUR("4"), FIVE("5"), SIX("6"), SEVEN("7"), EIGHT("8"), NINE("9");

        private final String digit;

        KidsNumberPadTypeOfButtons(String digit) {
            this.digit = digit;
        }

        /**
         * name() still returns the constant's name, such as FIVE, while toString returns "5".
         */
        @Override
        public String toString() {
            return digit;
        }
    }

    /**
     * Null until setTypeOfButton is called.
     */
    private KidsNumberPadTypeOfButtons typeOfButton;

    public KidsNumberPadTypeOfButtons getTypeOfButton() {
        return typeOfButton;
    }

    public void setTypeOfButton(KidsNumberPadTypeOfButtons typeOfButton) {
        this.typeOfButton = typeOfButton;
    }
}
