/*
 * Chapter list for kids screens that passes every constructor argument unchanged to
 * ChapterListAdapter and only overrides its color properties. All six overrides resolve to white:
 * the title, info and synopsis text, the download-success icon, and the add-to-queue and
 * stop-download buttons.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context

import br.com.brisatia.ubookapp.R

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch

class KidsChapterListAdapter(context: Context?,
                             product: Product,
                             productChapterList : ArrayList<ProductChapter>?,
                             listId: Long,
                             refAction: ReferenceAction?,
                             refScreen: ReferenceScreen?,
                             refSearch: ReferenceSearch?,
                             refActionForSubscription: ReferenceAction?,
                             refScreenForSubscription: ReferenceScreen?) :

    ChapterListAdapter(context, product, productChapterList, listId, refAction, refScreen, refSearch, refActionForSubscription, refScreenForSubscription) {

    /**
     * Custom getters look up the color from resources on every read instead of storing it once at
     * construction.
     */
    override val tvTitleColor: Int get() {
        return Kite.color.get(R.color.white)
    }

    override val tvInfoColor: Int get() {
        return Kite.color.get(R.color.white)
    }

    override val tvSynopsisColor: Int get() {
        return Kite.color.get(R.color.white)
    }

    override val ivDownloadSuccessColor: Int get() {
        return Kite.color.get(R.color.white)
    }

    override val btAddToQueueColor: Int get() {
        return Kite.color.get(R.color.white)
    }

    override val btStopDownloadQueueColor: Int get() {
        return Kite.color.get(R.color.white)
    }
}
