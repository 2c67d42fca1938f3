package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.app.Application

/**
 * Runs after the publication loads; the theme stays unchanged when no reader settings are saved.
 */
internal fun ReaderReadium2Fragment.onPublicationLoaded() {

    // Update initial bookmark info
    updateBookmarkOnCurrentPage()

    // Update initial progress from indicator
    updateReaderOptionsPageInformation()

    // Pager listener para o progress indicator
    addChangePagerListener()

    // Aplica o tema salvo nas configurações do leitor, se houver
    Application.instance.appData.readerSettings?.theme?.let(::updateTheme)

}
