package br.com.brisatia.ubookapp.ui.fragment

import kotlinx.coroutines.CoroutineScope
import com.brisatia.systemservice.MyProductSystemServiceAddData
import com.cioccarellia.kite.Kite
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.R
import android.widget.Toast
import br.com.brisatia.ubookapp.utils.AppEvents
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceProduct
import com.brisatia.systemservice.MyProductSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Records the add-to-list event before the product is added to the favorites list identified by
 * listId.
 */
internal suspend fun PlayerFragment.addToFavorite(product: Product) {
    val referenceProduct = ReferenceProduct(
        product.catalogId,
        product.catalogType,
        product.title,
        product.analyticsCategoryName,
        product.analyticsSubcategoryName)
    AppEvents.onAddToList(referenceProduct)

    val task = MyProductSystemService.add(product.catalogId, 0L, listId, false)
    // The service call runs on the caller's dispatcher; only the UI update is switched to the main
    // thread.
    withContext(Dispatchers.Main) {
        addToFavoriteUpdate(task, this@addToFavorite)
    }
}

/**
 * The block PlayerFragment launches on the IO dispatcher for addToFavorite.
 */
internal fun addToFavoriteBlock(product: Product, fragment: PlayerFragment): suspend CoroutineScope.() -> Unit =
    { fragment.addToFavorite(product) }

/**
 * Runs on the main thread with the service result; the player button was already switched by the
 * caller, so only a successful change is confirmed to the user.
 */
internal fun addToFavoriteUpdate(task: MyProductSystemServiceAddData, fragment: PlayerFragment) {
    if (task.added && fragment.context != null) {
        Toast.makeText(Application.instance, Kite.string.get(R.string.favorite_added), Toast.LENGTH_SHORT).show()
    }
}

