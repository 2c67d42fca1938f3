/*
 * Removes a product from one list from inside a coroutine: it reports the removal, stops the
 * product's queued download for that list, removes the list entry and then confirms on Main. The
 * list id selects both the queue entry and the list entry, and 0L stands where the episode screen
 * passes a chapter id.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.widget.Toast
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.utils.AppEvents
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceProduct
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.MyProductSystemService
import com.cioccarellia.kite.Kite
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Records the remove-from-list event first, then stops any download of the product in the same
 * list, then removes the product. Only the confirmation runs on Main.
 */
internal suspend fun removeFromMyProductList(product: Product, listId: Long, fragment: BaseFeaturedFragment) {
    val referenceProduct = ReferenceProduct(
        product.catalogId,
        product.catalogType,
        product.title,
        product.analyticsCategoryName,
        product.analyticsSubcategoryName)
    // The event is recorded before anything is removed, so it is sent even if a later step fails.
    AppEvents.onRemoveFromList(referenceProduct)

    val download = DownloadQueueSystemService
        .getByCatalogItem(
            product.catalogId,
            product.catalogType,
            0L,
            listId,
            product.engine)
    // The download is stopped before the entry is removed, so no download keeps running for a
    // product that is gone.
    DownloadBackgroundService
        .actionStop(Application.instance, download.id)

    val task = MyProductSystemService.remove(product.catalogId, 0L, listId)
    // Only the Toast needs Main; task.removed keeps it quiet when nothing was removed, and the
    // context check keeps it quiet once the fragment has detached.
    withContext(Dispatchers.Main) {
        if (task.removed && fragment.context != null) {
            Toast.makeText(Application.instance, Kite.string.get(R.string.favorite_deleted), Toast.LENGTH_SHORT).show()
        }
    }
}
