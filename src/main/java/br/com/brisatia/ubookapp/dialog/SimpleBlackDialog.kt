/*
 * Builds a dark-styled dialog from one shared layout in two forms. AlertDialog looks up its
 * buttons, body and message once, when it is built. Its setters all return the same builder, so
 * calls such as setPositiveButtonText(...).setPositiveButtonClick(...) can be chained, and each
 * button handler runs the caller's lambda and then calls hide(). InfoDialog uses the same layout
 * but, in its init block, stretches the title and message to full width, shows a close icon that
 * hides the dialog, and hides the OK and NO buttons and both separators.
 */
package br.com.brisatia.ubookapp.dialog

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import br.com.brisatia.ubookapp.R
import com.cioccarellia.kite.Kite

class SimpleBlackDialog: CustomDialog() {

	class AlertDialog(context: Context): DialogBuilder<AlertDialog>(context){
		override fun getLayout(): Int =  R.layout.dialog_custom_layout_simple_black

		/**
		 * Every view is nullable and used through ?., so if the layout lacks an id, the matching
		 * setters do nothing instead of throwing.
		 */
		private val positiveButton: Button? = findView(R.id.btDialogOk)
		private val negativeButton: Button? = findView(R.id.btDialogNO)
		private val neutralButton: Button? = findView(R.id.btDialogNeutral)
		private val dialogBody: RelativeLayout? = findView(R.id.dialog_body)
		private val dialogMessage: TextView? = findView(R.id.dialog_message)

		fun setDialogMessage(show: Boolean): AlertDialog{
			// This only hides the message. Passing true leaves it unchanged, so this builder never
			// shows a message again once it is hidden.
			if (!show) dialogMessage?.visibility = View.GONE
			return this
		}

		fun setDialogBodyBackgroundColor(color: Int): AlertDialog{
			// SRC_IN keeps the background drawable's shape and alpha and replaces its color with
			// the one from Kite.color.get. A view with no background is left unchanged.
			dialogBody?.background?.colorFilter = PorterDuffColorFilter(Kite.color.get(color), PorterDuff.Mode.SRC_IN)
			return this
		}

		fun setPositiveButtonClick(selectedYes: () -> Unit): AlertDialog {
			positiveButton?.setOnClickListener{
				// On every click the caller's action runs first and hide() follows. The button has
				// no listener from this builder until this method is called.
				selectedYes()
				hide()
			}
			return this
		}

		fun setNegativeButtonClick(selectedNo: () -> Unit): AlertDialog {
			negativeButton?.setOnClickListener{
				selectedNo()
				hide()
			}
			return this
		}

		fun setNeutralButtonClick(selectedNeutral: () -> Unit): AlertDialog {
			neutralButton?.setOnClickListener{
				selectedNeutral()
				hide()
			}
			return this
		}

		fun setPositiveButtonBackgroundColor(buttonBackground: Int): AlertDialog {
			positiveButton?.background?.colorFilter = PorterDuffColorFilter(Kite.color.get(buttonBackground), PorterDuff.Mode.SRC_IN)
			return this
		}

		fun setPositiveButtonTextColor(textColor: Int): AlertDialog {
			positiveButton?.setTextColor(Kite.color.get(textColor))
			return this
		}

		fun setPositiveButtonText(text: String?): AlertDialog {
			positiveButton?.text = text
			// Setting the positive text also makes that button visible. For the negative and
			// neutral buttons, visibility is set by their text-color setters instead, so setting
			// only their text does not change whether they show.
			positiveButton?.visibility = View.VISIBLE
			return this
		}

		fun setNegativeButtonBackgroundColor(buttonBackground: Int): AlertDialog {
			negativeButton?.background?.colorFilter = PorterDuffColorFilter(Kite.color.get(buttonBackground), PorterDuff.Mode.SRC_IN)
			return this
		}

		fun setNegativeButtonText(text: String?): AlertDialog {
			negativeButton?.text = text
			return this
		}

		fun setNegativeButtonTextColor(textColor: Int): AlertDialog {
			negativeButton?.setTextColor(Kite.color.get(textColor))
			negativeButton?.visibility = View.VISIBLE
			return this
		}

		fun setNeutralButtonBackgroundColor(buttonBackground: Int): AlertDialog {
			neutralButton?.background?.colorFilter = PorterDuffColorFilter(Kite.color.get(buttonBackground), PorterDuff.Mode.SRC_IN)
			return this
		}

		fun setNeutralButtonText(text: String): AlertDialog {
			neutralButton?.text = text
			return this
		}

		fun setNeutralButtonTextColor(textColor: Int): AlertDialog {
			neutralButton?.setTextColor(Kite.color.get(textColor))
			neutralButton?.visibility = View.VISIBLE
			return this
		}

	}

	class InfoDialog(context: Context): DialogBuilder<InfoDialog>(context){
		override fun getLayout(): Int =  R.layout.dialog_custom_layout_simple_black

		private var dialogTitle: TextView? = null
		private var dialogBody: RelativeLayout? = null
		private var dialogMessage: TextView? = null
		private var btClose: ImageView? = null
		private var positiveButton: Button? = null
		private var negativeButton: Button? = null
		private var separator1: RelativeLayout? = null
		private var separator2: RelativeLayout? = null

		init {

			dialogTitle = findView(R.id.dialog_title)
			// The gravity is set to the raw value 2, and the width becomes MATCH_PARENT so that
			// the gravity applies across the full dialog width instead of a wrapped box.
			dialogTitle?.gravity = 2
			dialogTitle?.updateLayoutParams<ViewGroup.LayoutParams> { width = ViewGroup.LayoutParams.MATCH_PARENT }

			dialogBody = findView(R.id.dialog_body)

			dialogMessage = findView(R.id.dialog_message)
			dialogMessage?.gravity = 2
			dialogMessage?.updateLayoutParams<ViewGroup.LayoutParams> { width = ViewGroup.LayoutParams.MATCH_PARENT }

			btClose = findView(R.id.dialog_bt_close)
			btClose?.visibility = View.VISIBLE
			// Among the views configured here, the close icon is the only one given a dismiss
			// action, since the two action buttons are hidden below.
			btClose?.setOnClickListener {
				hide()
			}

			positiveButton = findView(R.id.btDialogOk)
			// The OK and NO buttons and both separators are hidden. The neutral button's
			// visibility is not touched in this init block.
			positiveButton?.visibility = View.GONE

			negativeButton = findView(R.id.btDialogNO)
			negativeButton?.visibility = View.GONE

			separator1 = findView(R.id.view1)
			separator1?.visibility = View.GONE

			separator2 = findView(R.id.view2)
			separator2?.visibility = View.GONE

		}

	}
}
