package br.com.brisatia.ubookapp.ui.fragment

/**
 * Executa a operação de UI relacionada à atualização da página
 * após a exclusão de um bookmark.
 *
 * Esta step atualiza o estado do bookmark na página atual
 * para refletir a remoção do bookmark.
 *
 * @property fragment Instância de ReaderTelnetroFragment para acesso às operações de UI.
 */
internal class DeleteBookmarkUpdatePage(
    private val fragment: ReaderTelnetroFragment
) {

    /**
     * Executa a atualização visual da página.
     *
     * Chama a operação de UI para refletir a remoção do bookmark na página atual.
     */
    suspend fun run() = with(fragment) {
        // Refreshes the bookmarked state of the current page after the removal, so the page
        // indicator no longer shows the deleted bookmark.
        updateBookmarkOnCurrentPage()
    }
}
