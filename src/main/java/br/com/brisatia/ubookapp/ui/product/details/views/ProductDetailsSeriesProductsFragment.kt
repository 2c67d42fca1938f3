/*
 * Shows the products of a series as a vertical RecyclerView inside the product details screen.
 * newInstance puts the product, the list and the reference data into fields; onViewCreated builds
 * the adapter from them and hands it the parent fragment as listener. onFragmentVisible asks the
 * adapter to redraw, and putWrapContentHeight lets the host switch the list between wrap-content
 * and zero height.
 */
package br.com.brisatia.ubookapp.ui.product.details.views

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ProductDetailsTabEnum
import br.com.brisatia.ubookapp.listener.ProductDetailsAdapterListener
import br.com.brisatia.ubookapp.model.ProductListItem
import br.com.brisatia.ubookapp.ui.fragment.BaseFragmentInTab
import br.com.brisatia.ubookapp.ui.product.details.adapters.ProductDetailsSeriesProductsListAdapter
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen

/**
 * The titles (or editions) tab of a series' details: the products of the series. The list is the
 * details screen's own instance, which it refills in place when the series products arrive, so the
 * tab is told to redraw when it becomes visible.
 */
class ProductDetailsSeriesProductsFragment : BaseFragmentInTab() {

    /**
     * newInstance always sets TITLES; it stays null on an instance created any other way.
     */
    var productDetailsTab: ProductDetailsTabEnum? = null

    private var rvProducts: RecyclerView? = null
    private var seriesProductsListAdapter: ProductDetailsSeriesProductsListAdapter? = null

    private var product: Product? = null
    private var seriesProductsList: List<ProductListItem>? = null
    /**
     * Passed straight to the adapter; stays 0 unless newInstance set it.
     */
    private var myProductListId: Long = 0
    private var refAction: ReferenceAction? = null
    private var refScreen: ReferenceScreen? = null

    override fun getFragmentLayout(): Int = R.layout.fragment_product_details_tab_list

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rvProducts = view.findViewById(R.id.rvList)

        // These fields live only on the instance and are not kept in arguments, so a fragment
        // built without newInstance has no product. Then no adapter is set and showContentView is
        // not reached.
        val product = product ?: return

        // The parent becomes the listener only when it implements ProductDetailsAdapterListener;
        // otherwise item actions reach no listener.
        seriesProductsListAdapter = ProductDetailsSeriesProductsListAdapter(
            requireContext(),
            product,
            seriesProductsList,
            myProductListId,
            refAction,
            refScreen
        ).also { adapter ->
            (parentFragment as? ProductDetailsAdapterListener)?.let { adapter.setListener(it) }
        }

        rvProducts?.let { rv ->
            rv.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            rv.itemAnimator = DefaultItemAnimator()
            // A change duration of 0 makes changed rows update in place instead of cross-fading.
            rv.itemAnimator?.changeDuration = 0
            rv.adapter = seriesProductsListAdapter
        }
        showContentView()
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()
        // Does nothing when onViewCreated returned early and left the adapter unset.
        seriesProductsListAdapter?.notifyDataSetChanged()
    }

    override fun putWrapContentHeight(isWrapContent: Boolean, view: View) {
        // Looks the list up in the given view and replaces the rvProducts field, so it does not
        // depend on onViewCreated having run.
        rvProducts = view.findViewById(R.id.rvList)
        rvProducts?.let { rv ->
            val params = rv.layoutParams
            // true gives WRAP_CONTENT, so the list grows to fit all its rows; false sets a fixed
            // height of 0 pixels.
            params.height = if (isWrapContent) ViewGroup.LayoutParams.WRAP_CONTENT else 0
            rv.layoutParams = params
        }
    }

    companion object {
        /**
         * Arguments go into fields, not a Bundle.
         */
        fun newInstance(
            product: Product,
            seriesProductsList: List<ProductListItem>,
            myProductListId: Long,
            refAction: ReferenceAction?,
            refScreen: ReferenceScreen?
        ): ProductDetailsSeriesProductsFragment =
            ProductDetailsSeriesProductsFragment().also {
                it.productDetailsTab = ProductDetailsTabEnum.TITLES
                it.product = product
                it.seriesProductsList = seriesProductsList
                it.myProductListId = myProductListId
                it.refAction = refAction
                it.refScreen = refScreen
            }
    }
}
