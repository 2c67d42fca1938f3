/*
 * Shows a product-details tab whose chapter rows are built elsewhere. onViewCreated copies the
 * parent ProductDetailsFragment's listDataChapter into a ProductDetailsChapterListAdapter and,
 * when the parent also implements ProductDetailsAdapterListener, sends row clicks to it.
 * newInstance sets the fields directly instead of passing arguments. putWrapContentHeight lets the
 * host switch the list between wrap-content and a zero height.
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
import br.com.brisatia.ubookapp.model.ProductDetailsDataItem
import br.com.brisatia.ubookapp.ui.fragment.BaseFragmentInTab
import br.com.brisatia.ubookapp.ui.product.details.adapters.ProductDetailsChapterListAdapter
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch

/**
 * The chapters (episodes, articles) tab of the product details. The chapter rows are the ones the
 * details screen built from its view model (listDataChapter); the details screen rebuilds its tabs
 * whenever the chapters change (a search among them, for example), so they are read once here.
 * Clicks on the rows are reported to the details screen.
 */
class ProductDetailsChapterFragment : BaseFragmentInTab() {

    /**
     * Public so the host can tell which tab this is; newInstance always sets it to CHAPTER.
     */
    var productDetailsTab: ProductDetailsTabEnum? = null

    private var rvChapters: RecyclerView? = null
    private var chapterListAdapter: ProductDetailsChapterListAdapter? = null

    private var product: Product? = null
    /**
     * 0 unless newInstance sets it; the adapter receives it as given.
     */
    private var myProductListId: Long = 0
    /**
     * The screen the user came from, passed to the adapter next to the ReferenceScreen this tab
     * builds for itself.
     */
    private var refScreen: ReferenceScreen? = null

    override fun getFragmentLayout(): Int = R.layout.fragment_product_details_tab_list

    override fun getScreenTypeForAnalytics(): String? = "product"

    override fun getScreenNameForAnalytics(): String? = "Produto (" + product?.title + ")"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rvChapters = view.findViewById(R.id.rvList)

        // Without a product (a fragment rebuilt by the system) the tab stays empty.
        val product = product ?: return
        // A parent of another type gives an empty list and no listener rather than an error.
        val parent = parentFragment as? ProductDetailsFragment
        // toMutableList copies the rows, so later changes to the parent's listDataChapter do not
        // reach this adapter.
        val chapters: MutableList<ProductDetailsDataItem> = parent?.listDataChapter?.toMutableList() ?: ArrayList()

        chapterListAdapter = ProductDetailsChapterListAdapter(
            requireContext(),
            product,
            chapters,
            myProductListId,
            refScreen,
            ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics())
        ).also { adapter ->
            (parent as? ProductDetailsAdapterListener)?.let { adapter.setListener(it) }
        }

        rvChapters?.let { rv ->
            rv.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            rv.itemAnimator = DefaultItemAnimator()
            // A change duration of 0 redraws a changed row at once instead of cross-fading it.
            rv.itemAnimator?.changeDuration = 0
            rv.adapter = chapterListAdapter
        }
        showContentView()
    }

    override fun putWrapContentHeight(isWrapContent: Boolean, view: View) {
        // The list is looked up again from the given view, because this may be called before
        // onViewCreated has set rvChapters.
        rvChapters = view.findViewById(R.id.rvList)
        rvChapters?.let { rv ->
            val params = rv.layoutParams
            // false gives a height of 0, not MATCH_PARENT, so the list's height then depends only
            // on how the parent layout sizes a zero-height child.
            params.height = if (isWrapContent) ViewGroup.LayoutParams.WRAP_CONTENT else 0
            rv.layoutParams = params
        }
    }

    companion object {
        /**
         * The arguments are kept in fields, like the other tabs of the product details. The rows
         * make their own reference actions, so refAction and refSearch are not needed.
         */
        fun newInstance(
            product: Product,
            myProductListId: Long,
            refAction: ReferenceAction?,
            refScreen: ReferenceScreen?,
            refSearch: ReferenceSearch?
        ): ProductDetailsChapterFragment =
            ProductDetailsChapterFragment().also {
                // The fields are set directly, so a copy the system rebuilds has no product, and
                // onViewCreated then leaves the tab empty.
                it.productDetailsTab = ProductDetailsTabEnum.CHAPTER
                it.product = product
                it.myProductListId = myProductListId
                it.refScreen = refScreen
            }
    }
}
