/*
 * Groups four dialog builders, each a subclass of DialogBuilder typed with its own class, so every
 * setter returns the concrete dialog and calls can be chained. Each one looks up its views through
 * findView when its properties are initialized and names its layout in getLayout. Its setters then
 * recolour or rewire those views. Colour arguments are resource ids resolved by Kite.color and
 * applied as SRC_IN PorterDuff filters. Click setters wrap the caller's lambda so hide() is called
 * after it runs. The progress and success dialogs apply default colours in init; the error and
 * info dialogs apply none.
 */
package br.com.brisatia.ubookapp.dialog

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import br.com.brisatia.ubookapp.R
import com.cioccarellia.kite.Kite

/**
 * Has no members of its own and only namespaces the nested dialogs, which are created as
 * CustomDialog.SuccessDialog(context) and so on.
 */
open class CustomDialog {

    /**
     * ProgressDialog
     */
    class CustomProgressDialog(context: Context) : DialogBuilder<CustomProgressDialog>(context) {

        /**
         * Declared nullable and only used through safe calls, so if findView yields null the
         * setters that touch it do nothing but still return this.
         */
        private val progressBar: ProgressBar? = findView(R.id.dialog_progress_bar)
        private val dialogBody: RelativeLayout? = findView(R.id.dialog_body)

        /**
         * Runs after the property initializers above, because Kotlin executes them in textual
         * order, so both views are already looked up. A caller can replace these defaults by
         * calling the setters again after construction.
         */
        init {
            setColoredCircle(R.color.dialogProgressBackgroundColor)
            setProgressBarColor(R.color.white)
        }

        fun setDialogBodyBackgroundColor(color: Int): CustomProgressDialog {
            // SRC_IN keeps the drawable's own alpha and replaces its colour. A rounded background
            // keeps its shape and transparent corners but is painted wholly in the given colour.
            // The argument is a colour resource id, not an ARGB value.
            dialogBody?.background?.colorFilter =
                PorterDuffColorFilter(Kite.color[color], PorterDuff.Mode.SRC_IN)
            return this
        }

        /**
         * Tints the indeterminate spinner drawable; init calls this with white.
         */
        fun setProgressBarColor(color: Int): CustomProgressDialog {
            progressBar?.indeterminateDrawable?.colorFilter =
                PorterDuffColorFilter(Kite.color[color], PorterDuff.Mode.SRC_IN)
            return this
        }

        override fun getLayout(): Int {
            // The other three dialogs share a different layout, dialog_custom_layout.
            return R.layout.dialog_progress
        }
    }

    /**
     * Success Dialog
     */
    class SuccessDialog(context: Context) : DialogBuilder<SuccessDialog>(context) {

        /**
         * These ids are the same ones InfoDialog uses, since both use dialog_custom_layout; here
         * the neutral id is held as doneButton.
         */
        private val positiveButton: Button? = findView(R.id.btDialogOk)
        private val negativeButton: Button? = findView(R.id.btDialogNO)
        private val doneButton: Button? = findView(R.id.btDialogNeutral)
        private val dialogBody: RelativeLayout? = findView(R.id.dialog_body)

        /**
         * All three buttons get the same success colour as the circle, so they match by default;
         * text colours are not set here.
         */
        init {
            setColoredCircle(R.color.dialogSuccessBackgroundColor)
            setDialogIconAndColor(
                R.drawable.ic_dialog_success,
                R.color.white,
                R.string.accessibility_dialog_custom_success_image
            )
            setNegativeButtonBackgroundColor(R.color.dialogSuccessBackgroundColor)
            setPositiveButtonbackgroundColor(R.color.dialogSuccessBackgroundColor)
            setDoneButtonBackgroundColor(R.color.dialogSuccessBackgroundColor)
        }

        fun setDialogBodyBackgroundColor(color: Int): SuccessDialog {
            dialogBody?.background?.colorFilter =
                PorterDuffColorFilter(Kite.color[color], PorterDuff.Mode.SRC_IN)
            return this
        }

        /**
         * The caller's action runs first and hide() second, so the action still runs when the
         * dialog closes. Calling this again replaces the listener rather than adding a second one.
         */
        fun setPositiveButtonClick(selectedYes: () -> Unit): SuccessDialog {
            positiveButton?.setOnClickListener {
                selectedYes.invoke()
                this.hide()
            }
            return this
        }

        fun setNegativeButtonClick(selectedNo: () -> Unit): SuccessDialog {
            negativeButton?.setOnClickListener {
                selectedNo.invoke()
                this.hide()
            }
            return this
        }

        fun setDoneButtonClick(selectedDone: () -> Unit): SuccessDialog {
            doneButton?.setOnClickListener {
                selectedDone.invoke()
                this.hide()
            }
            return this
        }

        /**
         * GONE, unlike INVISIBLE, makes the button take no layout space.
         */
        fun showPositiveButton(show: Boolean): SuccessDialog {
            positiveButton?.visibility = if (show) View.VISIBLE else View.GONE
            return this
        }

        fun showNegativeButton(show: Boolean): SuccessDialog {
            negativeButton?.visibility = if (show) View.VISIBLE else View.GONE
            return this
        }

        fun showDoneButton(show: Boolean): SuccessDialog {
            doneButton?.visibility = if (show) View.VISIBLE else View.GONE
            return this
        }

        fun setPositiveButtonbackgroundColor(buttonBackground: Int): SuccessDialog {
            positiveButton?.background?.colorFilter =
                PorterDuffColorFilter(Kite.color[buttonBackground], PorterDuff.Mode.SRC_IN)
            return this
        }

        fun setPositiveButtonTextColor(textColor: Int): SuccessDialog {
            positiveButton?.setTextColor(Kite.color[textColor])
            return this
        }

        /**
         * Setting text also forces the button visible, which undoes an earlier
         * showPositiveButton(false). Put the show call last if the button must stay hidden.
         */
        fun setPositiveButtonText(text: String): SuccessDialog {
            positiveButton?.text = text
            positiveButton?.visibility = View.VISIBLE
            return this
        }

        fun setNegativeButtonBackgroundColor(buttonBackground: Int): SuccessDialog {
            negativeButton?.background?.colorFilter =
                PorterDuffColorFilter(Kite.color[buttonBackground], PorterDuff.Mode.SRC_IN)
            return this
        }

        /**
         * Like the positive text setter, this makes the button visible as a side effect.
         */
        fun setNegativeButtonText(text: String): SuccessDialog {
            negativeButton?.text = text
            negativeButton?.visibility = View.VISIBLE
            return this
        }

        fun setNegativeButtonTextColor(textColor: Int): SuccessDialog {
            negativeButton?.setTextColor(Kite.color[textColor])
            return this
        }

        fun setDoneButtonBackgroundColor(buttonBackground: Int): SuccessDialog {
            doneButton?.background?.colorFilter =
                PorterDuffColorFilter(Kite.color[buttonBackground], PorterDuff.Mode.SRC_IN)
            return this
        }

        /**
         * Also makes the done button visible, overriding an earlier showDoneButton(false).
         */
        fun setDoneButtonText(text: String): SuccessDialog {
            doneButton?.text = text
            doneButton?.visibility = View.VISIBLE
            return this
        }

        fun setDoneButtonTextColor(textColor: Int): SuccessDialog {
            doneButton?.setTextColor(Kite.color[textColor])
            return this
        }

        override fun getLayout(): Int {
            return R.layout.dialog_custom_layout
        }
    }

    /**
     * Error Dialog
     */
    class ErrorDialog(context: Context) : DialogBuilder<ErrorDialog>(context) {

        /**
         * Only the OK button is looked up. There is no init block, so no circle colour, icon or
         * button tint is applied by default.
         */
        private val btDialogOk: Button? = findView(R.id.btDialogOk)
        private val dialogBody: RelativeLayout? = findView(R.id.dialog_body)

        fun setDialogBodyBackgroundColor(color: Int): ErrorDialog {
            dialogBody?.background?.colorFilter =
                PorterDuffColorFilter(Kite.color[color], PorterDuff.Mode.SRC_IN)
            return this
        }

        /**
         * Hides after the callback on every click, with no isCancelable check.
         */
        fun setErrorButtonClick(selecteOk: () -> Unit): ErrorDialog {
            btDialogOk?.setOnClickListener {
                selecteOk.invoke()
                this.hide()
            }
            return this
        }

        fun setButtonBackgroundColor(buttonBackground: Int): ErrorDialog {
            btDialogOk?.background?.colorFilter =
                PorterDuffColorFilter(Kite.color[buttonBackground], PorterDuff.Mode.SRC_IN)
            return this
        }

        fun setButtonTextColor(textColor: Int): ErrorDialog {
            btDialogOk?.setTextColor(Kite.color[textColor])
            return this
        }

        /**
         * Makes the OK button visible as well, so setting its text is enough to show it.
         */
        fun setButtonText(text: String): ErrorDialog {
            btDialogOk?.text = text
            btDialogOk?.visibility = View.VISIBLE
            return this
        }

        override fun getLayout(): Int {
            return R.layout.dialog_custom_layout
        }
    }

    /**
     * Information Dialog
     */
    class InfoDialog(context: Context) : DialogBuilder<InfoDialog>(context) {

        /**
         * Same ids as SuccessDialog, but here the third button is treated as a neutral choice with
         * different hide rules.
         */
        private val positiveButton: Button? = findView(R.id.btDialogOk)
        private val negativeButton: Button? = findView(R.id.btDialogNO)
        private val neutralButton: Button? = findView(R.id.btDialogNeutral)
        private val dialogBody: RelativeLayout? = findView(R.id.dialog_body)

        fun setDialogBodyBackgroundColor(color: Int): InfoDialog {
            dialogBody?.background?.colorFilter =
                PorterDuffColorFilter(Kite.color[color], PorterDuff.Mode.SRC_IN)
            return this
        }

        /**
         * hide() is called only when isCancelable is true. A non-cancelable info dialog stays open
         * after the positive action, and the caller must close it.
         */
        fun setPositiveButtonClick(selectedYes: () -> Unit): InfoDialog {
            positiveButton?.setOnClickListener {
                selectedYes.invoke()
                if (isCancelable) {
                    this.hide()
                }
            }
            return this
        }

        /**
         * Follows the same isCancelable rule as the positive button.
         */
        fun setNegativeButtonClick(selectedNo: () -> Unit): InfoDialog {
            negativeButton?.setOnClickListener {
                selectedNo.invoke()
                if (isCancelable) {
                    this.hide()
                }
            }
            return this
        }

        /**
         * Unlike the positive and negative buttons, this one calls hide() whatever isCancelable
         * is.
         */
        fun setNeutralButtonClick(selectedNeutral: () -> Unit): InfoDialog {
            neutralButton?.setOnClickListener {
                selectedNeutral.invoke()
                this.hide()
            }
            return this
        }

        fun setPositiveButtonBackgroundColor(buttonBackground: Int): InfoDialog {
            positiveButton?.background?.colorFilter =
                PorterDuffColorFilter(Kite.color[buttonBackground], PorterDuff.Mode.SRC_IN)
            return this
        }

        fun setPositiveButtonTextColor(textColor: Int): InfoDialog {
            positiveButton?.setTextColor(Kite.color[textColor])
            return this
        }

        /**
         * Accepts null; TextView.setText shows null as empty text, and the button is still made
         * visible.
         */
        fun setPositiveButtonText(text: String?): InfoDialog {
            positiveButton?.text = text
            positiveButton?.visibility = View.VISIBLE
            return this
        }

        fun setNegativeButtonbackgroundColor(buttonBackground: Int): InfoDialog {
            negativeButton?.background?.colorFilter =
                PorterDuffColorFilter(Kite.color[buttonBackground], PorterDuff.Mode.SRC_IN)
            return this
        }

        /**
         * Only sets the text; for this button, visibility is changed by
         * setNegativeButtonTextColor.
         */
        fun setNegativeButtonText(text: String?): InfoDialog {
            negativeButton?.text = text
            return this
        }

        /**
         * Besides setting the colour, this makes the negative button visible.
         */
        fun setNegativeButtonTextColor(textColor: Int): InfoDialog {
            negativeButton?.setTextColor(Kite.color[textColor])
            negativeButton?.visibility = View.VISIBLE
            return this
        }

        fun setNeutralButtonBackgroundColor(buttonBackground: Int): InfoDialog {
            neutralButton?.background?.colorFilter =
                PorterDuffColorFilter(Kite.color[buttonBackground], PorterDuff.Mode.SRC_IN)
            return this
        }

        /**
         * Only sets the text; setNeutralButtonTextColor is what makes the neutral button visible.
         */
        fun setNeutralButtonText(text: String): InfoDialog {
            neutralButton?.text = text
            return this
        }

        /**
         * Besides setting the colour, this makes the neutral button visible.
         */
        fun setNeutralButtonTextColor(textColor: Int): InfoDialog {
            neutralButton?.setTextColor(Kite.color[textColor])
            neutralButton?.visibility = View.VISIBLE
            return this
        }

        override fun getLayout(): Int {
            return R.layout.dialog_custom_layout
        }
    }
}
