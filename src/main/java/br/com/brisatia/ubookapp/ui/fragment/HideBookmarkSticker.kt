/*
 * Hides the bookmark sticker by calling showBookmarkSticker with false.
 */
package br.com.brisatia.ubookapp.ui.fragment

private fun ReaderReadium2Fragment.hideBookmarkSticker() {

    showBookmarkSticker(false)

}
