/*
 * Passes a pick from the player's skip dialog to PlayerFragment, both as the option text and
 * parsed as an Int, together with the dialog's direction.
 */
package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.dialog.PlayerDialogFragment
import br.com.brisatia.ubookapp.enums.ForwardRewindEnum

class SkipRewindDialogListener(val forwardRewindEnum: ForwardRewindEnum, private val playerFragment: PlayerFragment, private val forwardRewindOptions: ArrayList<String>) : PlayerDialogFragment.DialogListerner {

    /**
     * position indexes forwardRewindOptions, and an option that is not an integer string makes
     * toInt throw NumberFormatException.
     */
    override fun onItemClick(position: Int) {
        if (forwardRewindEnum == ForwardRewindEnum.FORWARD) playerFragment.handleForwardRewindMenuClick(forwardRewindOptions[position], forwardRewindOptions[position].toInt(), ForwardRewindEnum.FORWARD)
        else playerFragment.handleForwardRewindMenuClick(forwardRewindOptions[position], forwardRewindOptions[position].toInt(), ForwardRewindEnum.REWIND)
    }

}
