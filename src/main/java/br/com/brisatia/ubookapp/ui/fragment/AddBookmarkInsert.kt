package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.utils.UIUtil
import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.brisatia.domain.LocalBookmark
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.BookmarkRepository
import com.brisatia.systemservice.BookmarkSystemService
import com.brisatia.time.DateTime
import com.brisatia.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Gerencia a inserção de um novo bookmark no sistema.
 *
 * Esta step processa a localização atual do leitor, cria um novo bookmark,
 * insere na entidade de bookmarks, e atualiza a interface do usuário.
 *
 * @property fragment Instância de ReaderTelnetroFragment para acesso aos métodos de inserção.
 */
internal class AddBookmarkInsert (
    private val fragment: ReaderTelnetroFragment
) {

    /**
     * Executa a inserção do bookmark e atualiza a interface.
     *
     * Obtém a localização atual, cria o bookmark, atualiza a lista de bookmarks,
     * e atualiza as anotações visuais em uma thread principal.
     */
    suspend fun run() = with(fragment){
        // A position without selectors cannot be serialized into a usable locator, so no bookmark
        // is created; the progress dialog is also left as it is.
        readerView.readingPosition?.takeIf { it.selectors.isNotEmpty() }?.also {
            val mapper = jacksonObjectMapper()
            val bookmarkTelnetroString = mapper.writeValueAsString(it)
            val mapData = HashMap<String, String>().also {
                it["epub-page"] = currentPageIndex.toString()
                // This JSON is the value that SelectedBookmarkLoader later parses to navigate back
                // to this spot.
                it["epub-telnetro-page"] = bookmarkTelnetroString
                it["epub-chapter-name"] = currentChapterName
            }
            // The value returned by insert is passed to findById, so the bookmark that is read
            // back is the stored record, carrying the id that is used below for the annotation.
            val localBookmark = BookmarkRepository.findById(
                BookmarkRepository.insert(
                    LocalBookmark(
                        0L,
                        0L,
                        product.catalogId,
                        product.catalogType,
                        0,
                        0L,
                        DateTime.getCurrentDateTime(),
                        CustomerHelper.getToken(),
                        "",
                        0,
                        false,
                        false,
                        "ebook",
                        mapData,
                        DateTime.getCurrentDateTime(),
                        DateTime.getCurrentDateTime(),
                    )
                )
            )
            BookmarkSystemService.add(localBookmark)
            // The list is reloaded from storage after the insert so that it includes the new
            // bookmark.
            bookmarkList = loadBookmarkList(product)
            isBookmarked = true
            // Annotation-layer and dialog calls run on the main thread, while the storage work
            // above runs on the caller's dispatcher.
            withContext(Dispatchers.Main) {
                val bookmarkTelnetro = mapper.readValue<SimpleLocatorData>(bookmarkTelnetroString)
                // Any marker at the same locator is removed first, so adding the bookmark again
                // does not draw a duplicate marker.
                removeBookmarkFromAnnotationLayer(bookmarkTelnetro)
                addBookmarkToAnnotationLayer(bookmarkTelnetro, localBookmark.id.toString())
                updateBookmarkOnCurrentPage()
                UIUtil.hideProgressDialog()
            }
            Logger.i("[ReaderTelnetroFragment : onReaderTopOptionsBtAddBookmarkClick] Novo bookmark inserido com sucesso")
        }
    }
}
