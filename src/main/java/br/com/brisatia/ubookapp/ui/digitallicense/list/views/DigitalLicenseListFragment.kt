/*
 * Shows the view model's subscription add-ons as a grid of tappable items, with swipe-to-refresh
 * and retry buttons. Collectors started in onViewCreated follow two flows. Status updates switch
 * between the loading, content and network-error views and stop the refresh spinner. Each non-null
 * list emission rebuilds the adapter and grid. Swipe, both error buttons and visibility changes
 * all call into the view model, and tapping an item opens that item's product details.
 */
package br.com.brisatia.ubookapp.ui.digitallicense.list.views

import android.os.Bundle
import android.view.View

import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.extensions.getViewModelFactory
import br.com.brisatia.ubookapp.ui.digitallicense.list.adapters.DigitalLicenseListAdapter
import br.com.brisatia.ubookapp.ui.digitallicense.list.adapters.DigitalLicenseListAdapterListener
import br.com.brisatia.ubookapp.ui.digitallicense.list.viewmodels.DigitalLicenseListData
import br.com.brisatia.ubookapp.ui.digitallicense.list.viewmodels.DigitalLicenseListViewModel
import br.com.brisatia.ubookapp.ui.fragment.BackStackFragment
import br.com.brisatia.ubookapp.ui.recyclerview.EqualSpacingItemDecoration
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.LoggerUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil

import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.SubscriptionAddon

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class DigitalLicenseListFragment : BackStackFragment(), DigitalLicenseListAdapterListener,
    SwipeRefreshLayout.OnRefreshListener {
    private var rvList: RecyclerView? = null
    private var adapter: DigitalLicenseListAdapter? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    override fun getScreenTypeForAnalytics(): String =
        "next-licences"

    override fun getScreenNameForAnalytics(): String =
        "Próximos livros"

    private val viewModel: DigitalLicenseListViewModel by viewModels(factoryProducer = { getViewModelFactory() })
    private var layoutManager: GridLayoutManager? = null

    /**
     * Used only when the list has more than one item. A single item always gets one column.
     */
    private val columns: Int
        get() = if (Application.instance.appData.isTablet) 4 else 2

    override fun createAll(view: View) {
        super.createAll(view)
        // Width is converted to dp before dividing, so for a 400dp screen 400 / 160 = 2.5
        // truncates to 2 columns.
        val screenW = UIUtil.convertPixelsToDp(context, UIUtil.getScreenWidth())
        // one column per 160dp of screen width
        val number = (screenW / 160).toInt()
        layoutManager = GridLayoutManager(context, number)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both collectors run in the view lifecycle scope, so they stop when the view is destroyed
        // and restart with a new view.
        initObservers()
        setupToolbar(R.string.digital_license_next_exchange_title)
        setHasOptionsMenu(true)
        showToolbarBackButton(true)
        val swipeRefreshLayout: SwipeRefreshLayout? = view.findViewById(R.id.swipeRefreshLayout)
        this.swipeRefreshLayout = swipeRefreshLayout
        // If the layout has no swipeRefreshLayout, pull-to-refresh is off and the later spinner
        // resets do nothing.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this)
            swipeRefreshLayout.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorPrimaryDark
            )
        }
        // The screen starts in the loading state until the first status or list arrives.
        showLoadingView()
    }

    private fun initObservers() {
        // Null emissions are skipped, so a null value never clears the screen.
        viewModel.data.onEach {
            it?.let { data -> updateView(data) }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.subscriptionAddonList.onEach {
            it?.let { data -> updateProductList(data) }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun updateView(data: DigitalLicenseListData) {
        when (data.status) {
            // The loading view replaces the content only when the current list is known to be
            // empty. If it already has items, they stay visible while the spinner shows progress.
            // If no list has arrived yet, the check is false and the initial loading view from
            // onViewCreated stays.
            ViewModelDataStatusEnum.LOAD_START ->
                if (viewModel.subscriptionAddonList.value?.isEmpty() == true) {
                    showLoadingView()
                }
            ViewModelDataStatusEnum.LOAD_SUCCESS -> {
                showContentView()
                swipeRefreshLayout?.isRefreshing = false
            }
            // An error replaces the content with the network view, whose message comes from the
            // failed response.
            ViewModelDataStatusEnum.LOAD_ERROR -> {
                showNetworkView(ResponseUtils.getResponseMessage(data.response))
                swipeRefreshLayout?.isRefreshing = false
            }
            else -> LoggerUtil.errorFromClass(CLASS_NAME, "updateView", "Status is not implemented: ${data.status}")
        }
    }

    private fun updateProductList(data: ArrayList<SubscriptionAddon>) {
        // A new adapter is built for every list emission. requireContext throws if the fragment is
        // detached when an emission arrives.
        adapter = DigitalLicenseListAdapter(requireContext(), data)
        // If the view is already gone, rvList is null and every step below is skipped.
        rvList = view?.findViewById(R.id.rvList)
        // The EqualSpacingItemDecoration is added once per RecyclerView, so repeated list
        // emissions keep the same spacing.
        if (rvList?.itemDecorationCount == 0) {
            rvList?.addItemDecoration(EqualSpacingItemDecoration(8, EqualSpacingItemDecoration.GRID))
        }
        rvList?.setHasFixedSize(true)

        // For example, one item gets a single full-width column. Three items get 2 columns on a
        // phone or 4 on a tablet.
        if (data.size == 1) {
            rvList?.layoutManager = GridLayoutManager(context, 1)
        } else {
            rvList?.layoutManager = GridLayoutManager(context, columns)
        }

        // Setting the listener routes item taps to onDigitalLicenseSelectedItem.
        adapter?.listener = this
        rvList?.adapter = adapter
    }

    /**
     * The base handling runs first, then the data is reloaded. The network-error button below does
     * the same.
     */
    override fun onBtErrorClick() {
        super.onBtErrorClick()
        viewModel.refresh()
    }

    override fun onBtNetworkErrorClick() {
        super.onBtNetworkErrorClick()
        viewModel.refresh()
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_digital_license_list
    }

    /**
     * The tapped product is opened with a fixed next-licences action and this screen's analytics
     * type and name as its reference.
     */
    override fun onDigitalLicenseSelectedItem(subscription: SubscriptionAddon) {
        AppUtil.goToProductDetailsActivity(
            requireContext(),
            subscription.product,
            ReferenceAction("next-licences", "próximos livros"),
            ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()),
            null,
        )
    }

    override fun hasToolbarLogo(): Boolean {
        return false
    }

    override fun onRefresh() {
        viewModel.refresh()
    }

    /**
     * The view model is told when the fragment shows and hides, so it can react to those changes.
     */
    override fun onFragmentVisible() {
        super.onFragmentVisible()
        viewModel.onFragmentVisible()
    }

    override fun onFragmentNotVisible() {
        super.onFragmentNotVisible()
        viewModel.onFragmentNotVisible()
    }

    companion object {
        fun newInstance(): DigitalLicenseListFragment {
            return DigitalLicenseListFragment()
        }
    }
}
