package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.utils.TypeUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.repository.BookmarkRepository
import com.brisatia.systemservice.BookmarkSystemService
import com.brisatia.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Removes every stored bookmark whose href matches the current locator and whose page plus one
 * equals its position, then reloads the list and refreshes the UI on the main thread.
 */
suspend fun ReaderReadium2Fragment.removeBookmarkAndReload() {
    bookmarkList = loadBookmarkList(product)

    for (bookmark in bookmarkList) {
        val bookmarkData = bookmark.data
        if (!(bookmarkData.containsKey("epub-page") && bookmarkData.containsKey("epub-href")))
            continue
        val pageBookmark =
            TypeUtil.getStringFromObject(bookmark.data["epub-page"], "").toInt()
        val hrefBookmark =
            TypeUtil.getStringFromObject(bookmark.data["epub-href"], "")
        val hrefCurrent = navigator.currentLocator.value.href
        if (hrefBookmark == hrefCurrent) {
            // A locator with no position cannot be compared, so that bookmark is skipped instead
            // of matched.
            val currentPage = navigator.currentLocator.value.locations.position ?: continue
            // A posição do Locator corresponde à página do bookmark + 1
            if (pageBookmark + 1 != currentPage) continue

            val bookmarkRemoved = BookmarkSystemService.remove(bookmark)
            if (bookmarkRemoved.response.success) {
                // The local copy is deleted only after the service reports success, so a failed
                // remote removal keeps the bookmark listed.
                BookmarkRepository.removeById(bookmark.id)
                withContext(Dispatchers.Main){
                    notifyBookmarkRemoved()
                }
                Logger.d("[ReaderReadium2Fragment : onReaderTopOptionsBtRemoveBookmarkClick] Bookmark deletado com sucesso")
            } else {
                Logger.d("[ReaderReadium2Fragment : onReaderTopOptionsBtRemoveBookmarkClick] Falha ao deletar o Bookmark")
            }
        }
    }

    // Reloaded after the loop so the list and UI reflect every removal made above.
    bookmarkList = loadBookmarkList(product)
    withContext(Dispatchers.Main) {
        refreshBookmarkUi()
    }

}

/**
 * A bookmark on the current page was removed: the sticker goes away, so the top options show the
 * add button again.
 */
private fun ReaderReadium2Fragment.notifyBookmarkRemoved() {
    showBookmarkSticker(false)
}

/**
 * After the reload, the current page is checked against the new list and the progress dialog
 * shown by the remove click is hidden.
 */
internal fun ReaderReadium2Fragment.refreshBookmarkUi() {
    updateBookmarkOnCurrentPage()
    UIUtil.hideProgressDialog()
}
