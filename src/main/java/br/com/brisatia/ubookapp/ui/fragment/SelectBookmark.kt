/*
 * Moves the reader to a saved bookmark by parsing its stored locator JSON or, when that yields
 * null, building a locator from the flatLinks entry whose href matches the stored href. Only when
 * a locator results does it navigate, save play info and mark the fragment initialized; the log
 * line runs either way.
 */
package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.utils.TypeUtil
import com.google.gson.Gson
import com.brisatia.domain.LocalBookmark
import com.brisatia.util.Logger
import org.readium.r2.shared.publication.Locator

internal fun ReaderReadium2Fragment.selectBookmark(bookmark: LocalBookmark) {

    bookmark.data?.let {

        if (it.containsKey("locator") || it.containsKey("epub-href")) {

            var nextLocator: Locator? = Gson().fromJson(TypeUtil.getStringFromObject(it["locator"], ""), Locator::class.java)
            val hrefLocation = TypeUtil.getStringFromObject(it["epub-href"], "")

            // Without a stored locator, fall back to the link matching the stored href
            if (nextLocator == null) {
                flatLinks.forEach { link ->
                    if (link.second.href == hrefLocation) {
                        // Every matching link overwrites nextLocator, so the last match in
                        // flatLinks wins.
                        nextLocator = publication.locatorFromLink(link.second)
                    }
                }
            }

            nextLocator?.let { locator ->

                // Navigate and store position
                navigatorFragment.go(locator)
                savePlayInfo()
                initialized = true
            }

        }

    }

    Logger.i("[ReaderReadium2Fragment : onReaderBookmarkListSelectedBookmark] Bookmark carregado com sucesso")

}
