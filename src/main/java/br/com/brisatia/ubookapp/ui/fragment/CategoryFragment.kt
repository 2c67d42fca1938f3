/*
 * Shows one category as a list of rows: a carousel of popular products and the category's
 * subcategories. newInstance stores the Category in the arguments Bundle, and onGetArguments reads
 * it back. createAll builds the RecyclerView, the adapter and the click handlers. onViewCreated
 * sets up the toolbar and starts loading through validateLoadData. onLoadNewData fetches both
 * lists in the background, builds the rows, then records remoteDataLoadState and shows either the
 * content or the network error view.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.CategoryAdapter
import br.com.brisatia.ubookapp.enums.CategoryListItemType
import br.com.brisatia.ubookapp.enums.ProductListStyleEnum
import br.com.brisatia.ubookapp.model.CategoryListItem
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UtilKotlin

import com.brisatia.domain.Category
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.systemservice.ProductSystemService
import com.brisatia.systemservice.SubcategorySystemService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CategoryFragment : BackStackFragment() {

    private var rvCategory: RecyclerView? = null
    private var category: Category? = null
    /**
     * Rows the adapter renders; onLoadNewData rebuilds it on each load.
     */
    private var listData: ArrayList<CategoryListItem>? = null

    var adapter: CategoryAdapter? = null

    companion object {

        @JvmStatic
        fun newInstance(category: Category?): CategoryFragment {
            val fragment = CategoryFragment()
            val args = Bundle()
            // Uses the same "category" key that onGetArguments reads; a null category is stored as
            // is.
            args.putParcelable("category", category)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)

        // On API 33 and above this uses the typed getParcelable; older versions use the untyped
        // call with a safe cast, so a value that is not a Category becomes null.
        category = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            arguments.getParcelable("category", Category::class.java)
        else
            arguments.getParcelable("category") as? Category
    }

    override fun createAll(view: View) {
        super.createAll(view)

        // A new empty list is created each time the view is built, and this same object is passed
        // to the adapter below.
        listData = ArrayList()

        rvCategory = view.findViewById<RecyclerView>(R.id.rvCategory)?.apply {
            layoutManager = LinearLayoutManager(this@CategoryFragment.context)
        }

        // listData was assigned just above, so the non-null assertion cannot fail here.
        adapter = CategoryAdapter(requireContext(), listData!!)
        rvCategory?.adapter = adapter

        adapter?.setListener(object : CategoryAdapter.CategoryAdapterListener {
            override fun onProductItemClick(product: Product, action: ReferenceAction?) {

                AppUtil.processProductAction(context, product, action, ReferenceScreen("category", getScreenNameForAnalytics()), null, null)
            }

            override fun onCategoryItemClick(category: Category, action: ReferenceAction?) {
                // Sends the subcategory name with the parent category's name, or an empty string
                // when the parent is null.
                AppEvents.onSubcategoryView(category.name, this@CategoryFragment.category?.name ?: "")

                // The hosting context must be a BaseActivity; otherwise this unchecked cast throws
                // ClassCastException.
                val activity = context as BaseActivity

                // Opens a product list for the clicked subcategory, passing the parent id (0L if
                // the parent category is missing), the subcategory id and its name.
                UtilKotlin.addFragment(
                    ProductListFragment.newInstance(
                        this@CategoryFragment.category?.id ?: 0L,
                        category.id,
                        category.name ?: "",
                        ProductListStyleEnum.LIST,
                        ReferenceAction("subcategory", category.name ?: ""),
                        ReferenceScreen("subcategory", "Subcategoria (${category.name})"),
                        null,
                        ReferenceAction("popular-suggestions", category.name ?: "")
                    ),
                    activity.getCurrentFragmentManager()
                )
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(R.string.subCategory_title)
        hideCompanyLogoOnToolbar()
        showToolbarBackButton(true)
        setHasOptionsMenu(true)
        showLoadingView()
        validateLoadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Marks the data as not loaded when the view is torn down, since createAll builds a new,
        // empty list for the next view.
        remoteDataLoadState = LoadStateEnum.NOT_LOADED
    }

    override fun onBtErrorClick() {
        super.onBtErrorClick()
        // Retries the load after a generic error.
        validateLoadData()
    }

    override fun onBtNetworkErrorClick() {
        super.onBtNetworkErrorClick()
        // Retries the load after a network error.
        validateLoadData()
    }

    override fun onLoadNewData() {
        showLoadingView()
        listData?.clear()
        // Tells the adapter the list is empty before the loading view stays up.
        adapter?.notifyDataSetChanged()

        // Both requests run one after the other on the IO dispatcher; only UI work goes back to
        // Main.
        launch(Dispatchers.IO) {
            val response = SubcategorySystemService.getList(category!!.id)
            val responsePopular =
                ProductSystemService.getListByFilterCriteria("bySubscriberAudience", category!!.id, 0L, 0, 20)

            withContext(Dispatchers.Main) {
                // The carousel is added only for a non-empty popular list, whether or not the
                // subcategory request succeeds. For example, 5 popular products and 3
                // subcategories give 5 rows: SPACE(8), CAROUSEL, SPACE(20), TITLE, CATEGORIES.
                if (responsePopular != null && responsePopular.list != null && responsePopular.list.size > 0) {
                    listData?.add(CategoryListItem(CategoryListItemType.SPACE, 8))
                    listData?.add(
                        CategoryListItem(
                            CategoryListItemType.CAROUSEL,
                            responsePopular,
                            ReferenceAction("popular-suggestions", this@CategoryFragment.category?.name ?: "")
                        )
                    )
                }

                // listData is cleared before each attempt, so a retry or reload starts from an empty
                // list.
                if (response != null && response.response.success) {
                    // A successful response with an empty or null list adds no rows but still
                    // counts as loaded below.
                    if (response.list != null && response.list.size > 0) {
                        listData?.add(CategoryListItem(CategoryListItemType.SPACE, 20))
                        listData?.add(CategoryListItem(CategoryListItemType.TITLE, category!!.name, 0))
                        listData?.add(CategoryListItem(CategoryListItemType.CATEGORIES, response.list))
                    }
                }
                // Success depends only on the subcategory response, so a failed popular request
                // alone never shows the error view.
                if (response != null && response.response.success) {
                    adapter?.notifyDataSetChanged()
                    remoteDataLoadState = LoadStateEnum.LOADED
                    showContentView()
                } else {
                    remoteDataLoadState = LoadStateEnum.NOT_LOADED
                    // A null response reaches this branch and shows the network view with the
                    // generic request error.
                    val message = ResponseUtils.getResponseMessage(response?.response)
                    showNetworkView(message)
                }
            }
        }
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_category
    }

    override fun needLoadNewData(): Boolean {
        // Always asks the base class for fresh data.
        return true
    }

    override fun getScreenNameForAnalytics(): String {
        // With no category, the template yields "Categoria (null)".
        return "Categoria (${category?.name})"
    }

    override fun getScreenTypeForAnalytics(): String {
        return "category"
    }

    override fun hasToolbarLogo(): Boolean {
        return true
    }
}
