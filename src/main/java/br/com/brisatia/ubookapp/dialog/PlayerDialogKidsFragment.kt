/*
 * Kids variant of the player dialog. It keeps all of the parent's behaviour: argument parsing, the
 * option list, the sleep-timer countdown and the event subscriptions. Only the layout changes,
 * through getDialogLayout, so that layout must contain the view ids the parent's onViewCreated
 * looks up.
 */
package br.com.brisatia.ubookapp.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.PlayerDialogEnum

open class PlayerDialogKidsFragment: PlayerDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(getDialogLayout(), container)
    }

    companion object {
        /**
         * Builds this subclass with the same argument keys the parent's onViewCreated reads.
         */
        fun newInstance(dialogType: PlayerDialogEnum,title: String, dialogOptions: ArrayList<String>): PlayerDialogKidsFragment {
            val frag = PlayerDialogKidsFragment()
            val args = Bundle()
            args.putString("dialogType", dialogType.name)
            args.putStringArrayList("dialogOptions", dialogOptions)
            args.putString("dialogTitle", title)
            frag.arguments = args
            return frag
        }
    }

    override fun getDialogLayout(): Int{
        return R.layout.player_dialog_kids_fragment
    }
}
