package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.utils.TypeUtil
import com.google.gson.Gson
import com.brisatia.domain.LocalPause
import org.readium.r2.shared.publication.Locator

internal suspend fun ReaderReadium2Fragment.restorePauseLocator(pauseFound: LocalPause?) {

    // Se há pause restaurado
    pauseFound?.data?.let {

        // Obtém o locator da ultima posição lida (Pause)
        if (it.containsKey("locator")) {
            val locatorString = TypeUtil.getStringFromObject(it["locator"], "")
            pauseLocator = Gson().fromJson(locatorString, Locator::class.java)

            // Start and end are both set to the current progress, so the consumption range starts
            // out empty.
            consumptionStartPosition = currentProgress.toInt()
            consumptionEndPosition = currentProgress.toInt()

        }
    }

    // Se não há pause restaurado ainda, usa a primeira página
    if (pauseLocator == null)
        // Falls back to the first position when no pause locator was restored, so positions must
        // not be empty here.
        pauseLocator = positions[0]

    // Carrega a página
    loadPublication()

    // Atualiza o bookmark
    updateBookmarkOnCurrentPage()

}
