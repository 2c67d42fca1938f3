/*
 * Adds a product to one of the user's lists. After the service reports the product as added, a
 * short confirmation toast appears, but only while the fragment still has a context.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.widget.Toast
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.AppEvents
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceProduct
import com.brisatia.systemservice.MyProductSystemService
import com.cioccarellia.kite.Kite
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Records the add-to-list event before the product is added to the list identified by listId.
 * The service call runs on the caller's dispatcher; only the confirmation runs on Main.
 */
internal suspend fun addToMyProductList(product: Product, listId: Long, fragment: BaseFeaturedFragment) {
    // The analytics event gets a ReferenceProduct built from the product's catalogue and analytics
    // fields.
    val referenceProduct = ReferenceProduct(
        product.catalogId,
        product.catalogType,
        product.title,
        product.analyticsCategoryName,
        product.analyticsSubcategoryName)
    AppEvents.onAddToList(referenceProduct)

    val task = MyProductSystemService.add(product.catalogId, 0L, listId, false)
    withContext(Dispatchers.Main) {
        // No toast when nothing was added or the fragment has lost its context. The toast uses the
        // application instance rather than the fragment's context.
        if (task.added && fragment.context != null) {
            Toast.makeText(Application.instance, Kite.string.get(R.string.favorite_added), Toast.LENGTH_SHORT).show()
        }
    }
}
