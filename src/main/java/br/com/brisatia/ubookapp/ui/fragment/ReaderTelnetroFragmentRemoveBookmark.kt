/*
 * Deletes the bookmark whose id equals currentBookmarkId, first on the remote service. Only if
 * that succeeds does it remove the page's annotation and the local row. The product's bookmark
 * list is then reloaded in both cases. The page's bookmark state is refreshed and the progress
 * dialog hidden on the main thread.
 */
package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.utils.TypeUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.brisatia.domain.LocalBookmark
import com.brisatia.repository.BookmarkRepository
import com.brisatia.systemservice.BookmarkSystemService
import com.brisatia.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ReaderTelnetroFragment.removeCurrentBookmark() {
    var bookmark: LocalBookmark? = null
    // If no id matches, bookmark stays null and nothing is deleted, but the list below is still
    // reloaded.
    for (tempBookmark in bookmarkList) {
        if (tempBookmark.id == currentBookmarkId) {
            bookmark = tempBookmark
            break
        }
    }
    if (bookmark != null) {
        // A failed remote delete is only logged, and both the local row and isBookmarked are left
        // unchanged.
        if (!BookmarkSystemService.remove(bookmark).response.success) {
            Logger.d("[ReaderTelnetroFragment : onReaderTopOptionsBtRemoveBookmarkClick] Falha ao deletar o Bookmark remoto")
        } else {
            val bookmarkData = bookmark.data
            if (bookmarkData != null) {
                val currentPage = TypeUtil.getStringFromObject(
                    bookmarkData["epub-telnetro-page"],
                    ""
                )
                // Only a stored Telnetro locator can be parsed; without one the annotation is
                // skipped but the local row is still deleted.
                if (currentPage.isNotEmpty()) {
                    // The stored page string is parsed as JSON into a SimpleLocatorData that
                    // places the annotation. Malformed JSON makes Jackson throw, which skips the
                    // local delete and the refresh.
                    val statementManager =
                        jacksonObjectMapper().readValue<SimpleLocatorData>(currentPage)
                    // Atualiza o bookmark na UI
                    withContext(Dispatchers.Main) {
                        removeBookmarkFromAnnotationLayer(statementManager)
                    }
                }
            }
            // Remove o bookmark do banco de dados local
            BookmarkRepository.removeById(bookmark.id)
            isBookmarked = false
            Logger.d("[ReaderTelnetroFragment : onReaderTopOptionsBtRemoveBookmarkClick] Bookmark deletado com sucesso")
        }
    }
    // This reload runs after either outcome, so the UI refresh reads a list that matches storage.
    bookmarkList = loadBookmarkList(product)
    // Atualiza o bookmark na UI
    withContext(Dispatchers.Main) {
        updateBookmarkOnCurrentPage()
        UIUtil.hideProgressDialog()
    }
}
