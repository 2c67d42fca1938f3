/*
 * Process-wide static integer, starting at zero, with getValue and setValue accessors.
 */
package search;

public final class IntValueHolder {
	static public int value;

	public static final int getValue() {
		return value;
	}

	public static final void setValue(int i) {
		value = i;
	}
}
