package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.utils.TypeUtil
import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.brisatia.domain.LocalBookmark
import com.brisatia.util.Logger

/**
 * Carrega um bookmark salvo anteriormente pelo usuário.
 *
 * Esta step gerencia a recuperação e navegação para um bookmark
 * previamente salvo, extraindo a localização deste a partir dos dados
 * armazenados e navegando até esta localização.
 *
 * @property bookmark Bookmark local a ser carregado.
 * @property fragment Instância de ReaderTelnetroFragment para acesso ao leitor.
 */
internal class SelectedBookmarkLoader(
    private val bookmark: LocalBookmark,
    private val fragment: ReaderTelnetroFragment
) {

    /**
     * Extrai os dados de localização do bookmark e navega até ele.
     *
     * Recupera a localização do bookmark dos dados armazenados,
     * salva o progresso atual, e navega para a localização do bookmark.
     */
    suspend fun run() = with(fragment) {
        bookmark.data?.let { data ->
            val page = TypeUtil.getStringFromObject(data["epub-telnetro-page"], "")
            // An absent key or null data falls back to an empty string, and then nothing happens:
            // there is no navigation, no progress save and no log.
            if (page.isNotEmpty()) {
                // The stored value is the JSON that AddBookmarkInsert wrote from the reading
                // position. A malformed string throws here, before progress is saved.
                val bookmark = jacksonObjectMapper().readValue<SimpleLocatorData>(page)
                // Progress at the old position is saved before the flag is set and the jump is
                // made, so the jump does not count as reading.
                savePlayInfo()
                resetConsumption = true
                goToPageFromLocator(bookmark)
                Logger.i("[ReaderTelnetroFragment : onReaderBookmarkListSelectedBookmark] Bookmark carregado com sucesso")
            }
        }
    }
}
