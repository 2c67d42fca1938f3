/*
 * Removes a product from the player's list off the main thread. It records a removal event, stops
 * the download for the item and asks MyProductSystemService to remove it. It then returns to the
 * main thread to confirm the result with a toast. The Block function wraps the suspend call as a
 * coroutine body for PlayerFragment to launch. The Update function is the main-thread last step.
 */
package br.com.brisatia.ubookapp.ui.fragment

import kotlinx.coroutines.CoroutineScope
import com.brisatia.systemservice.MyProductSystemServiceRemoveData
import com.cioccarellia.kite.Kite
import br.com.brisatia.ubookapp.R
import android.widget.Toast
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.utils.AppEvents
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceProduct
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.MyProductSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PlayerFragment.removeFromFavorite(product: Product) {
    val referenceProduct = ReferenceProduct(
        product.catalogId,
        product.catalogType,
        product.title,
        product.analyticsCategoryName,
        product.analyticsSubcategoryName)
    AppEvents.onRemoveFromList(referenceProduct)

    // The download is found by catalog id, type, listId and engine, so that it is stopped before
    // the item is removed from the list.
    val download = DownloadQueueSystemService
        .getByCatalogItem(
            product.catalogId,
            product.catalogType,
            0L,
            listId,
            product.engine)
    DownloadBackgroundService
        .actionStop(Application.instance, download.id)

    val task = MyProductSystemService.remove(product.catalogId, 0L, listId)
    // The service result is handed to Dispatchers.Main because the toast is shown there.
    withContext(Dispatchers.Main) {
        removeFromFavoriteUpdate(task, this@removeFromFavorite)
    }
}

/**
 * The block PlayerFragment launches on the IO dispatcher for removeFromFavorite.
 */
internal fun removeFromFavoriteBlock(product: Product, fragment: PlayerFragment): suspend CoroutineScope.() -> Unit =
    { fragment.removeFromFavorite(product) }

/**
 * Runs on the main thread with the service result; the player button was already switched by the
 * caller, so only a successful change is confirmed to the user.
 */
internal fun removeFromFavoriteUpdate(task: MyProductSystemServiceRemoveData, fragment: PlayerFragment) {
    // No toast appears if the fragment is detached (null context) or the service reports that
    // nothing was removed.
    if (task.removed && fragment.context != null) {
        Toast.makeText(Application.instance, Kite.string.get(R.string.favorite_deleted), Toast.LENGTH_SHORT).show()
    }
}

