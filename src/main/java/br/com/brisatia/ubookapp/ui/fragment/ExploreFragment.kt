/*
 * Shows the explore screen as a vertical list of mixed rows: a search row, a product carousel, a
 * spacer, a title and the category list, built from two remote calls. createAll connects the
 * RecyclerView to a CategoryAdapter that shares the listData list, so onLoadNewData only appends
 * rows and then notifies the adapter. onViewCreated sets up the toolbar, shows the loading view
 * and resets the load state through prepareToLoadData. onLoadNewData fetches categories and
 * products off the main thread and then shows either the list or the error view; both error
 * buttons retry through validateLoadData.
 */
package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.utils.ResponseUtils
import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.CategoryAdapter
import br.com.brisatia.ubookapp.enums.CategoryListItemType
import br.com.brisatia.ubookapp.model.CategoryListItem
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import com.cioccarellia.kite.Kite
import com.brisatia.domain.Category
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.systemservice.CategorySystemService
import com.brisatia.systemservice.ProductSystemService
import com.brisatia.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ExploreFragment : BackStackFragment() {

    private var rvCategory: RecyclerView? = null

    /**
     * Owned by this fragment and handed by reference to the adapter in createAll. Rows appended in
     * onLoadNewData only appear after notifyDataSetChanged.
     */
    private var listData: ArrayList<CategoryListItem>? = null

    var adapter: CategoryAdapter? = null

    /**
     * Read from the arguments. It stays false unless the arguments carry true under
     * "showBackButton", because Bundle.getBoolean returns false for a missing key.
     */
    private var showBackButton = false

    /**
     * Filled once in createAll from a string resource and used later as the text of the TITLE row.
     */
    private var itemTitleCategories = ""

    companion object {
        /**
         * Stores the flag under the same key that onGetArguments reads, so the two strings must
         * stay identical.
         */
        fun newInstance(showBackButton: Boolean): ExploreFragment {
            val args = Bundle()
            args.putBoolean("showBackButton", showBackButton)
            val fragment = ExploreFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Creates the fragment with no arguments, so showBackButton keeps its false default.
         */
        fun newInstance(): ExploreFragment {
            return ExploreFragment()
        }
    }

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        showBackButton = arguments.getBoolean("showBackButton")
    }

    override fun createAll(view: View) {
        super.createAll(view)
        listData = ArrayList()
        rvCategory = view.findViewById(R.id.rvCategory)
        rvCategory?.layoutManager = LinearLayoutManager(context)
        // listData is created on the line above, so the non-null assertion holds, and the adapter
        // keeps this same list instance.
        adapter = CategoryAdapter(requireContext(), listData!!)
        rvCategory?.adapter = adapter
        // A category click logs an analytics event and pushes a CategoryFragment. A product click
        // goes to AppUtil.processProductAction with an "explore" ReferenceScreen.
        adapter?.setListener(object : CategoryAdapter.CategoryAdapterListener {
            override fun onCategoryItemClick(
                category: Category,
                refAction: ReferenceAction?
            ) {
                AppEvents.onCategoryView(category.name)
                // The hosting context must be a BaseActivity, otherwise this cast throws
                // ClassCastException.
                UtilKotlin.addFragment(
                    CategoryFragment.newInstance(category),
                    (context as BaseActivity).getCurrentFragmentManager()
                )
            }

            override fun onProductItemClick(
                product: Product,
                refAction: ReferenceAction?
            ) {
                AppUtil.processProductAction(
                    context, product, refAction,
                    ReferenceScreen("explore", getScreenNameForAnalytics()), null, null
                )
            }
        })
        itemTitleCategories = Kite.string.get(R.string.list_item_title_categories)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(R.string.title_explore)
        hideCompanyLogoOnToolbar()
        showToolbarBackButton(showBackButton)
        setHasOptionsMenu(true)
        // The loading view goes up first. prepareToLoadData then resets the load state to
        // NOT_LOADED unless a load is currently LOADING.
        showLoadingView()
        prepareToLoadData()
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_explore
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.search -> true
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onHomeButtonPressed(): Boolean {
        onBackPressed()
        return true
    }

    override fun onLoadNewData() {
        showLoadingView()
        AppEvents.onExploreView()
        // Both requests block, so they run on the IO dispatcher; the list is changed and the
        // adapter told on Main.
        launch(Dispatchers.IO) {
            val categories = CategorySystemService.getList()
            val response = ProductSystemService.getListByFilterCriteria(
                "bySubscriberAudience",
                0, 0, 0, 20
            )

            withContext(Dispatchers.Main) {
                // Rows are added only when the category call succeeded. For example, a success
                // with an empty product list and three categories yields SEARCH, SPACE, TITLE and
                // one CATEGORIES row holding all three, with no CAROUSEL row.
                if (categories != null && categories.response.success) {
                    listData?.add(CategoryListItem(CategoryListItemType.SEARCH))
                    // The carousel needs at least one product. A null response, a null list or an
                    // empty list skips it, and the rest of the screen still loads.
                    if (response != null && response.list != null && response.list.size > 0) {
                        listData?.add(
                            CategoryListItem(
                                CategoryListItemType.CAROUSEL,
                                response,
                                ReferenceAction("popular-suggestions", "explorar")
                            )
                        )
                    }

                    // With no categories, only SEARCH and possibly the carousel remain. The
                    // content view is still shown below, because that choice depends only on the
                    // category call's success flag.
                    if (categories.list != null && categories.list.size > 0) {
                        listData?.add(CategoryListItem(CategoryListItemType.SPACE, 20))
                        listData?.add(
                            CategoryListItem(
                                CategoryListItemType.TITLE,
                                itemTitleCategories,
                                0
                            )
                        )
                        listData?.add(
                            CategoryListItem(
                                CategoryListItemType.CATEGORIES,
                                categories.list
                            )
                        )
                    }
                }
                // show the loaded list, or the error view when the categories could not be loaded
                if (categories != null && categories.response.success) {
                    adapter?.notifyDataSetChanged()
                    showContentView()
                } else {
                    // Reached when categories is null or unsuccessful, whatever the product result
                    // was. When categories itself is null, the safe call passes a null response.
                    showErrorView(ResponseUtils.getResponseMessage(categories?.response))
                }
            }
        }
    }

    /**
     * This name is also placed in the ReferenceScreen passed on product clicks.
     */
    override fun getScreenNameForAnalytics(): String {
        return "Explorar"
    }

    override fun getScreenTypeForAnalytics(): String {
        return "explore"
    }

    override fun needLoadNewData(): Boolean {
        return true
    }

    /**
     * Prepara para carregar novos registros, alterando o status para não carregado
     * (senão, não executará o método que carregará os registros)
     */
    private fun prepareToLoadData() {
        // While the state is LOADING it is left untouched. In any other state it is reset, and
        // only then is the keyboard hidden.
        if (remoteDataLoadState !== LoadStateEnum.LOADING) {
            remoteDataLoadState = LoadStateEnum.NOT_LOADED
            Logger.d("[ExploreFragment : prepareToLoadData] Executed new product listing")
            UIUtil.hideKeyboard(activity as Activity?)
        } else {
            Logger.d("[ExploreFragment : prepareToLoadData] Can't executed new product listing")
        }
    }

    /**
     * Both error buttons run the base handling first and then retry through validateLoadData.
     */
    override fun onBtErrorClick() {
        super.onBtErrorClick()
        validateLoadData()
    }

    override fun onBtNetworkErrorClick() {
        super.onBtNetworkErrorClick()
        validateLoadData()
    }
}
