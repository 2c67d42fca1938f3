/*
 * Builds a product list screen whose fragment depends on an integer list type in the intent. The
 * type is matched against ProductListTypeEnum ordinals to choose a category, search or series
 * listing, and each branch reads its own extras. Every branch passes the LIST style and the same
 * four reference objects to a ProductListFragment.newInstance overload, and an unmatched type
 * returns null instead of a fragment.
 */
package br.com.brisatia.ubookapp.ui.activity

import br.com.brisatia.ubookapp.enums.ProductListStyleEnum
import br.com.brisatia.ubookapp.enums.ProductListTypeEnum
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.ProductListFragment
import br.com.brisatia.ubookapp.utils.ParcelableUtil.Companion.parcelable
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch

class ProductListActivity : BaseActivity() {

    override fun getFragmentInstance(): BaseFragment? {
        var product: Product? = null
        var categoryId = 0L
        var subcategoryId = 0L
        var categoryName: String? = null
        var searchTerms = ""
        var searchFilterType = ""
        var style = ProductListStyleEnum.LIST

        var refAction = intent.parcelable<ReferenceAction>("refAction")
        var refScreen = intent.parcelable<ReferenceScreen>("refScreen")
        var refSearch = intent.parcelable<ReferenceSearch>("refSearch")
        var refActionForCarousel = intent.parcelable<ReferenceAction>("refActionForCarousel")

        // Senders must put the enum's ordinal here, so reordering the ProductListTypeEnum
        // constants changes which branch runs. A missing extra reads as 0 and matches whichever
        // constant has ordinal 0.
        val productListType = intent.getIntExtra("productListType", 0)

        return when {
            productListType == ProductListTypeEnum.CATEGORY.ordinal -> {
                categoryId = intent.getLongExtra("categoryId", 0)
                subcategoryId = intent.getLongExtra("subcategoryId", 0)
                // The overload that takes a name is used only when the extra exists. If the extra
                // exists but holds null, "" is passed as the name.
                if (intent.hasExtra("categoryName")) {
                    categoryName = intent.getStringExtra("categoryName") ?: ""
                    return ProductListFragment.newInstance(categoryId, subcategoryId, categoryName, style, refAction, refScreen, refSearch, refActionForCarousel)
                } else {
                    return ProductListFragment.newInstance(categoryId, subcategoryId, style, refAction, refScreen, refSearch, refActionForCarousel)
                }
            }
            productListType == ProductListTypeEnum.SEARCH.ordinal -> {
                // A missing search term or filter type becomes an empty string. For example, an
                // intent with only searchTerms passes that text, with "" as the filter type.
                searchTerms = intent.getStringExtra("searchTerms") ?: ""
                searchFilterType = intent.getStringExtra("searchFilterType") ?: ""
                return ProductListFragment.newInstance(searchTerms, searchFilterType, style, refAction, refScreen, refSearch, refActionForCarousel)
            }
            productListType == ProductListTypeEnum.SERIE.ordinal -> {
                product = intent.parcelable<Product>("product")
                return ProductListFragment.newInstance(product!!, ProductListTypeEnum.SERIE, style, refAction, refScreen, refSearch, refActionForCarousel)
            }
            else -> {
                null
            }
        }
    }

    companion object
}
