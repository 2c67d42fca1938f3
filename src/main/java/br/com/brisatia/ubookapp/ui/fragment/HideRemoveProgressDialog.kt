package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.utils.UIUtil

/**
 * Hides the remove progress dialog
 */
private fun ReaderReadium2Fragment.hideRemoveProgressDialog() {

    // This is the same shared dialog that is hidden after adding a bookmark.
    UIUtil.hideProgressDialog()

}
