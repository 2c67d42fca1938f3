/*
 * Builds a dialog of fixed shape. The constructor inflates the subclass layout, puts it in a
 * title-less Dialog with a transparent window and caches the shared title, message, circle and
 * icon views. The caller then chains setters, calls show, and later calls hide to dismiss it.
 */
package br.com.brisatia.ubookapp.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.text.Html
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import br.com.brisatia.ubookapp.R
import com.cioccarellia.kite.Kite

/**
 * Base of the chained dialog builders in CustomDialog and SimpleBlackDialog. The layout named by
 * getLayout() is inflated while the object is constructed, so subclasses can look their views up
 * with findView in their own property initializers. Every setter returns the concrete builder (T)
 * so calls can be chained, and a view missing from the layout makes its setter a silent no-op.
 */
@Suppress("LeakingThis")
abstract class DialogBuilder<T : DialogBuilder<T>>(protected val context: Context) {

    /**
     * Called from the constructor, before the subclass's own fields are set, so an override must
     * return a constant layout id.
     */
    abstract fun getLayout(): Int

    /**
     * Inflated with a null parent because the Dialog takes it through setContentView, so the
     * layout root's own layout_ attributes are not applied.
     */
    private val dialogView: View = LayoutInflater.from(context).inflate(getLayout(), null)
    /**
     * To be shown, the context must be one that can host a window, such as an Activity.
     */
    private val dialog: Dialog = Dialog(context)

    /**
     * Looked up once while the object is constructed; when the layout lacks one of these ids, the
     * field stays null.
     */
    private val dialogTitle: TextView? = findView(R.id.dialog_title)
    private val dialogMessage: TextView? = findView(R.id.dialog_message)
    private val dialogColoredCircle: View? = findView(R.id.dialog_colored_circle)
    private val dialogIcon: ImageView? = findView(R.id.dialog_icon)

    /**
     * Mirrors the last setDialogCancelable value; subclasses read it to decide whether a button click
     * closes the dialog.
     */
    var isCancelable: Boolean = true
        private set

    /**
     * Runs after the property initializers above, so dialogView already exists.
     * requestWindowFeature has to come before setContentView, or the Dialog throws.
     */
    init {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogView)
        // The layout draws its own rounded body, so the window itself stays transparent.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * V is not checked here, so asking for the wrong view type fails with a ClassCastException
     * where the result is used.
     */
    protected fun <V : View> findView(id: Int): V? {
        return dialogView.findViewById(id)
    }

    @Suppress("UNCHECKED_CAST")
    private fun self(): T {
        // This cast holds as long as each subclass names itself as T, for example class X :
        // DialogBuilder<X>.
        return this as T
    }

    fun setTitle(title: String?): T {
        dialogTitle?.text = title
        return self()
    }

    fun setMessage(message: String?): T {
        dialogMessage?.text = message
        return self()
    }

    fun setMessageFromHtml(html: String): T {
        // Tags in html become styled spans in the message view.
        dialogMessage?.text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        return self()
    }

    /**
     * The size is in dp (callers convert from the pixel dimension first).
     */
    fun setSizeMessage(size: Float): T {
        // COMPLEX_UNIT_DIP scales with screen density: a size of 14 on a density-2.0 screen draws
        // 28 px text.
        dialogMessage?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size)
        return self()
    }

    fun setColoredCircle(color: Int): T {
        // Same SRC_IN tint as the body and buttons: the circle keeps its shape and takes the
        // color, a color resource id resolved through Kite.
        dialogColoredCircle?.background?.colorFilter =
            PorterDuffColorFilter(Kite.color[color], PorterDuff.Mode.SRC_IN)
        return self()
    }

    fun setDialogIconAndColor(icon: Int, iconColor: Int, contentDescription: Int): T {
        dialogIcon?.setImageResource(icon)
        // Kite.color turns the color resource id into a color value; SRC_IN keeps the icon's shape
        // and alpha and paints it that color.
        dialogIcon?.setColorFilter(Kite.color[iconColor], PorterDuff.Mode.SRC_IN)
        // This is also a resource id, resolved here to the text that screen readers announce.
        dialogIcon?.contentDescription = Kite.string[contentDescription]
        return self()
    }

    /**
     * A non-cancelable dialog ignores back and outside touches, so only its own buttons close it.
     */
    fun setDialogCancelable(cancelable: Boolean): T {
        isCancelable = cancelable
        // Both calls take the same value, so back presses and outside touches behave alike.
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(cancelable)
        return self()
    }

    fun show(): T {
        // Returns the builder, so a caller can keep a reference and call hide later.
        dialog.show()
        return self()
    }

    /**
     * Dismisses the window, so a hidden builder is not shown again; callers build a new one.
     */
    fun hide() {
        // The check makes hide do nothing on a dialog that was never shown or is already closed.
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }
}
