package br.com.brisatia.ubookapp.ui.fragment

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
