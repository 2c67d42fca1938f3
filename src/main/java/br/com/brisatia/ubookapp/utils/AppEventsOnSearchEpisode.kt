/*
 * Reports an episode search: AppEvents.checkSession runs first, then the same product and search
 * references, either of which may be null, go to four helpers in turn.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceSearch

suspend fun appEventsOnSearchEpisode(
    refProduct: ReferenceProduct?,
    refSearch: ReferenceSearch?
) {
    AppEvents.checkSession()
    FacebookUtils.onSearchEpisode(refProduct, refSearch)
    FirebaseUtils.onSearchEpisode(refProduct, refSearch)
    KochavaUtils.onSearchEpisode(refProduct, refSearch)
    CleverTapUtils.onSearchEpisode(refProduct, refSearch)
}
