package br.com.brisatia.ubookapp.dialog

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import br.com.brisatia.ubookapp.R
import com.cioccarellia.kite.Kite

/**
 * Base of the chained dialogs in CustomDialog and SimpleBlackDialog: inflates the layout the
 * subclass names into an AlertDialog; every setter returns the subclass so calls can be chained.
 * Colours are colour resource ids resolved through Kite, as in the subclasses.
 */
@Suppress("UNCHECKED_CAST")
abstract class DialogBuilder<T : DialogBuilder<T>>(protected val context: Context) {

    private val dialogView: View = LayoutInflater.from(context).inflate(getLayout(), null)
    private val dialog: AlertDialog = AlertDialog.Builder(context).setView(dialogView).create()

    var isCancelable: Boolean = true
        private set

    protected abstract fun getLayout(): Int

    protected fun <V : View> findView(id: Int): V? = dialogView.findViewById(id)

    fun setTitle(title: CharSequence?): T {
        findView<TextView>(R.id.dialog_title)?.apply {
            text = title
            visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        return this as T
    }

    fun setMessage(message: CharSequence?): T {
        findView<TextView>(R.id.dialog_message)?.apply {
            text = message
            visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        return this as T
    }

    fun setMessageFromHtml(html: String?): T =
        setMessage(HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY))

    fun setSizeMessage(size: Float): T {
        findView<TextView>(R.id.dialog_message)?.textSize = size
        return this as T
    }

    fun setColoredCircle(color: Int): T {
        findView<ImageView>(R.id.dialog_icon)?.backgroundTintList = ColorStateList.valueOf(Kite.color[color])
        return this as T
    }

    fun setDialogIconAndColor(icon: Int, iconColor: Int, contentDescription: Int): T {
        findView<ImageView>(R.id.dialog_icon)?.apply {
            setImageResource(icon)
            imageTintList = ColorStateList.valueOf(Kite.color[iconColor])
            this.contentDescription = Kite.string[contentDescription]
        }
        return this as T
    }

    fun setCancelable_2(cancelable: Boolean): T {
        isCancelable = cancelable
        dialog.setCancelable(cancelable)
        return this as T
    }

    fun show(): T {
        dialog.show()
        return this as T
    }

    fun hide() {
        dialog.dismiss()
    }
}
