/*
 * Shows recommended products in a three-column vertical grid. A tap hands the tapped product, with
 * the stored reference action and screen, to AppUtil.processProductAction. All data arrives
 * through newInstance before the view exists, and onViewCreated builds the adapter and grid from
 * it. showContentView is called only after that, so a null list leaves nothing bound or shown.
 * putWrapContentHeight switches the list height between wrap content and zero.
 */
package br.com.brisatia.ubookapp.ui.product.details.views

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ProductDetailsTabEnum
import br.com.brisatia.ubookapp.ui.fragment.BaseFragmentInTab
import br.com.brisatia.ubookapp.ui.product.details.adapters.RecommendationListAdapter
import br.com.brisatia.ubookapp.utils.AppUtil
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import java.util.ArrayList

class ProductDetailsRecommendationFragment : BaseFragmentInTab() {

    var productDetailsTab: ProductDetailsTabEnum? = null

    private var rvRecommendation: RecyclerView? = null
    private var recommendationListAdapter: RecommendationListAdapter? = null

    /**
     * Null when newInstance got null; onViewCreated then skips the adapter, the grid and
     * showContentView.
     */
    private var recommendedProductList: ArrayList<Product>? = null

    /**
     * These are passed unchanged to processProductAction on every tap, and either may be null.
     */
    private var refAction: ReferenceAction? = null
    private var refScreen: ReferenceScreen? = null

    override fun getFragmentLayout(): Int = R.layout.list_item_product_details_recommended

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rvRecommendation = view.findViewById(R.id.rvRecommended)

        recommendedProductList?.let {

            recommendationListAdapter = RecommendationListAdapter(
                requireContext(),
                it
            ).also { adapter ->

                adapter.listener = object : RecommendationListAdapter.RecommendationAdapterListener {
                    override fun onItemClick(view: View, position: Int) {
                        // it is the list captured when the adapter was built, so position indexes
                        // the same list the adapter draws; context may be null once the fragment
                        // is detached.
                        AppUtil.processProductAction(
                            context,
                            it[position],
                            refAction,
                            refScreen,
                            null,
                            null
                        )
                    }
                }
            }

            rvRecommendation?.let { rv ->
                rv.layoutManager =
                    GridLayoutManager(context, COLUMNS_PRODUCTS, GridLayoutManager.VERTICAL, false)
                rv.itemAnimator = DefaultItemAnimator()
                // A zero change duration removes the cross-fade when an item changes.
                rv.itemAnimator?.changeDuration = 0

                // Tells the RecyclerView that adapter changes never alter its own size, so it can
                // skip relayout of itself.
                rv.setHasFixedSize(true)
                rv.adapter = recommendationListAdapter

            }
            // Reached only with a non-null list, after the adapter is attached.
            showContentView()
        }
    }

    override fun putWrapContentHeight(isWrapContent: Boolean, view: View) {
        // Looked up again from the given view, so this works even before onViewCreated has run.
        rvRecommendation = view.findViewById(R.id.rvRecommended)

        rvRecommendation?.let { rv ->
            if (isWrapContent) {
                val params = rv.layoutParams
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                rv.layoutParams = params
            } else {
                val params = rv.layoutParams
                params.height = 0
                rv.layoutParams = params
            }
        }
    }

    override fun getViewBackgroundColor(): Int = R.color.black

    companion object {
        private const val COLUMNS_PRODUCTS = 3

        fun newInstance(
            recommendedProductList: ArrayList<Product>?,
            refAction: ReferenceAction?,
            refScreen: ReferenceScreen?
        ): ProductDetailsRecommendationFragment =
            ProductDetailsRecommendationFragment().also {
                it.productDetailsTab = ProductDetailsTabEnum.RECOMMEND
                it.recommendedProductList = recommendedProductList
                it.refAction = refAction
                it.refScreen = refScreen
            }
    }
}
