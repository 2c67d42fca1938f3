package br.com.brisatia.ubookapp.ui.fragment

import com.telnetro.core.locator.SimpleLocatorData

/**
 * Executa a remoção visual do bookmark na camada de anotação.
 *
 * Esta step remove o bookmark excluído da camada de anotação visual.
 *
 * @property fragment Instância de ReaderTelnetroFragment para acesso às operações de UI.
 * @property bookmarkTelnetro Objeto SimpleLocatorData do bookmark excluído.
 */
internal class DeleteBookmarkRemoveFromLayer(
    private val fragment: ReaderTelnetroFragment,
    private val bookmarkTelnetro: SimpleLocatorData
) {

    /**
     * Executa a remoção visual do bookmark.
     *
     * Chama a operação da UI para remover o bookmark da camada de anotação.
     */
    suspend fun run() = with(fragment) {
        // Only the visual marker in the annotation layer is removed here; the locator must match
        // the one that was drawn when the bookmark was added, or nothing is removed.
        removeBookmarkFromAnnotationLayer(bookmarkTelnetro)
    }
}
