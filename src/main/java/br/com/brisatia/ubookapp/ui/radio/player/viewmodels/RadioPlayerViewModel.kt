/*
 * Starts playback through PlayerUtil for the given play source, then passes PlayerUtil.data the
 * no-internet dialog key on every call, whatever the playback result.
 */
package br.com.brisatia.ubookapp.ui.radio.player.viewmodels

import br.com.brisatia.ubookapp.enums.ActionPlaySourceEnum
import br.com.brisatia.ubookapp.ui.base.viewmodels.BaseViewModel
import br.com.brisatia.ubookapp.utils.PlayerUtil

class RadioPlayerViewModel: BaseViewModel() {

    fun openPlayer(actionPlaySource: ActionPlaySourceEnum) {
        PlayerUtil.play(actionPlaySource)

        // show dialog if there is no internet connection
        PlayerUtil.data("show-no-internet-connection-dialog")
    }

}
