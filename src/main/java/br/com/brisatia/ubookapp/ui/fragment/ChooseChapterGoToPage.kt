package br.com.brisatia.ubookapp.ui.fragment

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.brisatia.domain.EbookChapter

/**
 * Navega para o capítulo selecionado pelo usuário na lista de capítulos.
 *
 * Esta step converte um objeto de capítulo específico em sua representação
 * como SimpleLocatorData para navegar até o capítulo selecionado.
 *
 * @property chapter Objeto EbookChapter que representa o capítulo selecionado.
 * @property fragment Instância de ReaderTelnetroFragment para acesso às operações de navegação.
 */
internal class ChooseChapterGoToPage(
    private val chapter: EbookChapter,
    private val fragment: ReaderTelnetroFragment
) {

    /**
     * Extrai a localização do capítulo e navega até ele.
     *
     * Converte a localização do capítulo em um objeto SimpleLocatorData
     * e usa para navegar e salvar o progresso atual.
     */
    suspend fun run(){
        val mapper = jacksonObjectMapper()
        with(fragment){
            // Chapters with an empty position are ignored. A non-empty value must be a serialized
            // SimpleLocatorData, or readValue throws.
            if (chapter.chapterPos.isNotEmpty()) {
                val telnetroPos = mapper.readValue<SimpleLocatorData>(chapter.chapterPos)
                // The order matches SelectedBookmarkLoader: progress is saved, then consumption is
                // reset, then navigation runs.
                savePlayInfo()
                resetConsumption = true
                goToPageFromLocator(telnetroPos)
            }
        }
    }
}
