/*
 * Shows a screen for swapping a digital license: the source license's cover, a searchable and
 * paged grid of products, and the chosen target's cover beside the source. onGetArguments reads
 * the product and picks the source license, falling back to the customer's first bundle license.
 * onViewCreated binds the views, wires the search, clear and exchange actions, and sizes the
 * covers, labels and button from the screen width. Two view-model flows drive the UI: data carries
 * list load states into updateView, which builds or refreshes the adapter and paging, and
 * exchangeProductData carries the exchange request's states into dialogs. Tapping a grid item sets
 * the target that the exchange button submits.
 */
package br.com.brisatia.ubookapp.ui.digitallicense.exchange.views

import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.content.res.AppCompatResources
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ProductListTypeEnum
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.extensions.getViewModelFactory
import br.com.brisatia.ubookapp.ui.digitallicense.exchange.adapters.DigitalLicenseExchangeAdapter
import br.com.brisatia.ubookapp.ui.digitallicense.exchange.viewmodels.DigitalLicenseExchangeData
import br.com.brisatia.ubookapp.ui.digitallicense.exchange.viewmodels.DigitalLicenseExchangeProductData
import br.com.brisatia.ubookapp.ui.digitallicense.exchange.viewmodels.DigitalLicenseExchangeViewModel
import br.com.brisatia.ubookapp.ui.fragment.SearchBaseFragment
import br.com.brisatia.ubookapp.ui.recyclerview.EqualSpacingItemDecoration
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.LoggerUtil
import br.com.brisatia.ubookapp.utils.ParcelableUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil

import coil.Coil
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation

import com.cioccarellia.kite.Kite
import com.google.android.material.snackbar.Snackbar
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.util.Logger

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class DigitalLicenseExchangeFragment : SearchBaseFragment(),
    DigitalLicenseExchangeAdapter.DigitalLicenseExchangeAdapterListener {

    companion object {
        /**
         * Stores the product under the "product" key, which is the same key onGetArguments reads
         * back, so the two must change together.
         */
        fun newInstance(product: Product): DigitalLicenseExchangeFragment {
            val args = Bundle()
            args.putParcelable("product", product)
            val fragment = DigitalLicenseExchangeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Scoped to this fragment and built through the shared factory, so paging state, query and
     * selected target survive view recreation for as long as the fragment lives.
     */
    private val viewModel: DigitalLicenseExchangeViewModel by viewModels { getViewModelFactory() }

    private var tvTitle: TextView? = null
    private var rvList: RecyclerView? = null
    private var productTargetLayout: ConstraintLayout? = null
    private var btExchange: Button? = null
    private var tvProductTargetText: TextView? = null
    private var edSearchTerms: AutoCompleteTextView? = null

    /**
     * Checked only by prepareToLoadData, where a SEARCH value decides whether validateLoadData
     * runs.
     */
    private var productListType: ProductListTypeEnum? = null
    private var adapter: DigitalLicenseExchangeAdapter? = null
    private var layoutManager: GridLayoutManager? = null
    private var loadingSnackbar: Snackbar? = null
    /**
     * Stays true when AppUtil finds an exchangeable license for the product. onGetArguments sets
     * it false when it had to fall back to the first bundle license, and showProduct then takes
     * its other branch.
     */
    private var hasInBundleDigitalLicenses = true

    /*****************************************************/
    /** Public methods                                  **/
    /*****************************************************/

    override fun getFragmentLayout() = R.layout.fragment_digital_license_exchange
    /**
     * Reported as the screen name in analytics, and reused with getScreenTypeForAnalytics as the
     * ReferenceScreen when opening product details after a successful exchange.
     */
    override fun getScreenNameForAnalytics() = "Troca de licença digital"
    override fun getScreenTypeForAnalytics() = "exchange"

    override fun hasToolbarLogo(): Boolean {
        return false
    }

    /**
     * Column count for the product grid that updateProductList builds on the first page: 4 on
     * tablets, 3 otherwise.
     */
    private fun getColumns(): Int {
        return if (Application.getInstance().appData.isTablet) {
            4
        } else {
            3
        }
    }

    override fun createAll(view: View) {
        super.createAll(view)
        // Converts the screen width to dp and allows one column per 160 dp, truncating. For
        // example, 411 dp gives 2.57, which becomes 2 columns.
        val spanCount = (UIUtil.convertPixelsToDp(
            context, UIUtil.getScreenWidth()
        ) / 160).toInt()
        layoutManager = GridLayoutManager(context, spanCount)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts collecting the view-model flows before the views below are looked up. The
        // collectors run in the view lifecycle scope, so they stop when the view is destroyed.
        initObservers()

        //Set Toolbar
        setupToolbar(R.string.digital_license_list_title)
        this.setHasOptionsMenu(true)
        this.showToolbarBackButton(true)

        //Set Title
        tvTitle = view.findViewById(R.id.tvTitle)
        tvTitle?.setTextColor(Kite.getColor().get(Application.getInstance().appData.currentTheme.viewTextColor))

        //Set Exchange Button
        btExchange = view.findViewById(R.id.btExchange)
        btExchange?.setOnClickListener {
            // Blocks exchanging a license for the same catalog item. If both catalog ids are null
            // they compare equal, so the toast also appears when no target has been picked.
            if(viewModel.sourceSubscriptionAddon?.product?.catalogId == viewModel.targetProduct?.catalogId) {
                Toast.makeText(Application.getInstance(), R.string.error_digital_license_exchange_same_item, Toast.LENGTH_SHORT).show()
            } else {
                // Only starts the request. Progress, success and error are shown later by
                // updateExchangeProductData as exchangeProductData emits.
                onBtExchangeProductClick();
            }
        }

        //Setup exchange product layout
        productTargetLayout = view.findViewById(R.id.productTargetLayout)
        productTargetLayout?.background = context?.let { AppCompatResources.getDrawable(it, R.drawable.exchange_product_layout_background) }

        //Set Search box
        edSearchTerms = view.findViewById(R.id.edQuery)
        edSearchTerms?.let {
            // Only the IME search action is handled. Every other action returns false, so the
            // system's default handling still applies.
            it.setOnEditorActionListener { textView, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //Validate search query size
                    if(textView.text.length < 3 && textView.text.isNotEmpty()) {
                        UIUtil.showSingleChoiceAlert(
                            context,
                            Kite.getString().get(R.string.error_search_query_minimum_size),
                            Kite.getString().get(R.string.accessibility_uiutil_alert),
                            Kite.getString().get(R.string.accessibility_dialog_custom_ok_button)
                        )
                        // Returning false leaves the action unconsumed, so the keyboard stays open
                        // while the alert shows.
                        return@setOnEditorActionListener false
                    }

                    // Resets paging before the new query so the next load is treated as the first
                    // page, and updateProductList rebuilds the adapter instead of appending.
                    viewModel.resetStartItem()
                    viewModel.resetReachedEndOfList()

                    //Execute search
                    viewModel.query = textView.text.toString()
                    UIUtil.hideKeyboard(activity)
                    viewModel.refresh()
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }

            it.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence, start: Int,
                    count: Int, after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                // Shows the clear button only while the field holds text, so it hides again once
                // the field is emptied by typing or by the clear button itself.
                override fun afterTextChanged(editable: Editable) {
                    if (editable.isNotEmpty()) {
                        btClear?.visibility = View.VISIBLE
                    } else {
                        btClear?.visibility = View.GONE
                    }
                }
            })
        }

        //Setup search clear button
        btClear?.setOnClickListener {
            // Refers to the same view id as edSearchTerms. Clearing it also fires the watcher
            // above, which hides the clear button.
            edQuery?.setText("")
            // Resets paging and reloads with the now-empty query, so the unfiltered list comes
            // back from the first page.
            viewModel.resetStartItem()
            viewModel.resetReachedEndOfList()
            viewModel.query = edQuery?.text.toString()
            UIUtil.hideKeyboard(activity)
            viewModel.refresh()
        }

        edQuery?.clearFocus()

        this.rvList = view.findViewById(R.id.rvList)
        // Puts 4 units of equal spacing between grid cells. The decoration is added once here, not
        // per page, so spacing is not stacked as pages load.
        rvList?.addItemDecoration(EqualSpacingItemDecoration(4, EqualSpacingItemDecoration.GRID))
        tvProductTargetText = view.findViewById(R.id.tvProductTargetText)

        // Sizes and fills the cover area, positions the labels, sizes the exchange button and
        // shows the loading view until the first LOAD_SUCCESS switches to content. This relies on
        // onGetArguments having already set the source license and the flag.
        showProduct()
        showLabels()
        adaptExchangeButton()
        showLoadingView()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebinds every item after a rotation or resize. The column count set in updateProductList
        // is not recomputed here.
        rvList?.adapter?.notifyDataSetChanged()
    }

    override fun onGetArguments(args: Bundle) {
        super.onGetArguments(args)
        viewModel.product = ParcelableUtil.getParcelableCompat<Product>(args, "product")

        // Picks the source license from the product. When none is found, the fallback below takes
        // the customer's first bundle license, if there is one, and marks the flag false. With no
        // bundle licenses the source stays null and the flag stays true.
        viewModel.sourceSubscriptionAddon = AppUtil.getExchangeableDigitalLicense(viewModel.product)
        if (viewModel.sourceSubscriptionAddon == null && ApplicationCore.shared().customer.bundleDigitalLicenses.isNotEmpty()) {
            viewModel.sourceSubscriptionAddon = ApplicationCore.shared().customer.bundleDigitalLicenses[0]
            hasInBundleDigitalLicenses = false
        }
    }

    override fun prepareToLoadData(data: String?, newSearch: Boolean) {
        // Ignores the request while a load is in progress, so repeated triggers do not start
        // overlapping listings.
        if (remoteDataLoadState != LoadStateEnum.LOADING) {
            remoteDataLoadState = LoadStateEnum.NOT_LOADED
            Logger.d("[DigitalLicenseExchangeFragment : prepareToLoadData] Executed new product listing")
            UIUtil.hideKeyboard(activity)

            if (productListType === ProductListTypeEnum.SEARCH) {
                validateLoadData()
            }
        } else {
            Logger.d("[DigitalLicenseExchangeFragment : prepareToLoadData] Can't executed new product listing")
        }
    }

    /*****************************************************/
    /** Private methods                                 **/
    /*****************************************************/
    private fun initObservers() {
        viewModel.data.onEach { data ->
            data?.let {
                // Null values are skipped, so an empty initial state leaves the screen as it is.
                updateView(data)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.exchangeProductData.onEach { data ->
            data?.let {
                // Same null skipping for the exchange request state.
                updateExchangeProductData(data)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun updateView(data: DigitalLicenseExchangeData) {
        when (data.status) {
            ViewModelDataStatusEnum.LOAD_START -> {
                // The full loading view appears only when nothing is shown yet. Later pages keep
                // the list visible and rely on the snackbar instead.
                if (viewModel.productList.isEmpty()) {
                    showLoadingView()
                }
            }
            ViewModelDataStatusEnum.LOAD_SUCCESS -> {
                // Remembers the last query that returned results, so a first-page "notFound" can
                // restore it below.
                viewModel.lastQuery = viewModel.query
                updateProductList()
                showContentView()
            }
            ViewModelDataStatusEnum.LOAD_ERROR -> {
                val errorMessage = ResponseUtils.getResponseMessage(data.response)
                //Validate errorMessage
                if (viewModel.startItem == 0 && data.response?.message == "notFound" && !viewModel.reachedEndOfList) {
                    UIUtil.showSingleChoiceAlert(
                        context,
                        errorMessage,
                        Kite.getString().get(R.string.accessibility_uiutil_alert),
                        Kite.getString().get(R.string.accessibility_dialog_custom_ok_button)
                    )

                    viewModel.query = viewModel.lastQuery
                } else if (data.response?.message == "notFound") {
                    viewModel.hasReachedEndOfList()
                } else {
                    showNetworkView(errorMessage)
                }
            }
            else -> {
                LoggerUtil.errorFromClass(
                    CLASS_NAME,
                    "updateView",
                    "Status is not implemented: " + data.status
                )
            }
        }

        // Runs for every status, so the paging snackbar shown by the scroll listener is dismissed
        // once any result arrives.
        hideRefreshSnackBar()
    }

    private fun updateExchangeProductData(data: DigitalLicenseExchangeProductData){
        when (data.status) {
            ViewModelDataStatusEnum.LOAD_START -> {
                // The progress dialog opened here is closed by each of the success callback, the
                // error branch and the empty branch.
                context?.let { UIUtil.showProgressDialog(context = it) }
            }
            ViewModelDataStatusEnum.LOAD_SUCCESS -> {
                context?.let {
                    UIUtil.showSuccessDialog(
                        it,
                        Kite.getString().get(R.string.dialog_title),
                        Kite.getString().get(R.string.digital_license_exchange_success_message),
                        false,
                    ) {
                        // Runs only when the success dialog is dismissed through its callback. It
                        // then opens the details of the product just received in exchange.
                        UIUtil.hideProgressDialog()
                        AppUtil.goToProductDetailsActivity(
                            requireContext(),
                            viewModel.targetProduct,
                            ReferenceAction("Exchange Product", "exchange"),
                            ReferenceScreen(
                                getScreenTypeForAnalytics(),
                                getScreenNameForAnalytics()
                            ),
                            null
                        )
                    }
                }
            }
            ViewModelDataStatusEnum.LOAD_ERROR -> {
                val errorMessage = ResponseUtils.getResponseMessage(data.response)
                context?.let { UIUtil.showErrorDialog(it, Kite.getString().get(R.string.dialog_title), errorMessage) }
                UIUtil.hideProgressDialog()
            }

            ViewModelDataStatusEnum.LOAD_EMPTY -> {
                // LOAD_EMPTY reports that no usable target was returned. Unlike LOAD_ERROR, the
                // progress dialog is hidden only when a context is present.
                context?.let {
                    UIUtil.showErrorDialog(it, Kite.getString().get(R.string.dialog_title), Kite.getString().get(R.string.digital_license_exchange_target_empty))
                    UIUtil.hideProgressDialog()
                }
            }
            else -> {
                // Unknown exchange statuses are only logged, and the progress dialog is left as it
                // is.
                LoggerUtil.errorFromClass(
                    CLASS_NAME,
                    "updateView",
                    "Status is not implemented: " + data.status
                )
            }
        }
    }

    private fun updateProductList() {
        // Start item 0 marks a fresh listing, from the first load, a new search or clear, or a
        // network-error retry. That case builds a new adapter, layout and scroll listener. Later
        // pages do not rebuild the adapter; they only ask it to redraw.
        if (viewModel.startItem == 0) {
            adapter = DigitalLicenseExchangeAdapter(
                requireContext(),
                viewModel.productList,
                getMyProductListId(),
                viewModel.targetProduct,
            ).apply {
                // Lets the adapter report taps back through onDigitalLicenseSelectedItem. Passing
                // targetProduct lets the adapter see the current target when it is rebuilt.
                listener = this@DigitalLicenseExchangeFragment
            }
            rvList?.layoutManager = GridLayoutManager(context, getColumns())

            //Set Adapter
            rvList?.setHasFixedSize(true)
            rvList?.adapter = this.adapter
            adapter?.notifyDataSetChanged()
            showContentView()

            //Load the next page when the list is scrolled to the bottom
            view?.findViewById<NestedScrollView>(R.id.scrollView)?.setOnScrollChangeListener { scrollView: NestedScrollView, _: Int, _: Int, _: Int, _: Int ->
                if (scrollView.getChildAt(scrollView.childCount - 1).bottom - scrollView.height - scrollView.scrollY == 0 && !viewModel.isRemoteDataLoading() && !viewModel.reachedEndOfList) {
                    // Advances to the next page before refresh, so updateProductList takes the
                    // notify-only branch when the page arrives.
                    viewModel.incrementStartItem()
                    viewModel.refresh()
                    showRefreshSnackBar()
                }
            }
            //Create Snackbar
            view?.let { createSnackBar(it) }
        } else {
            adapter?.notifyDataSetChanged()
        }
    }

    private fun createSnackBar(view: View) {
        // Anchored to the dedicated loadingSnackbar view in the layout and tinted with the current
        // theme's snackbar color.
        loadingSnackbar = Snackbar.make(
            view.findViewById(R.id.loadingSnackbar),
            Kite.getString().get(R.string.waiting),
            Snackbar.LENGTH_LONG
        )
        loadingSnackbar?.view?.setBackgroundColor(
            Kite.getColor().get(
                Application.getInstance().appData.currentTheme
                    .snackbarBackgroundColor
            )
        )
    }

    private fun showRefreshSnackBar() {
        loadingSnackbar?.show()
    }

    private fun hideRefreshSnackBar() {
        loadingSnackbar?.dismiss()
    }

    /*****************************************************/
    /** Override methods                                **/
    /*****************************************************/
    override fun onBtErrorClick() {
        // Retries without resetting paging, so the same page is requested again.
        super.onBtErrorClick()
        viewModel.refresh()
    }

    override fun onBtNetworkErrorClick() {
        super.onBtNetworkErrorClick()
        // Unlike onBtErrorClick, this restarts from the first page and clears the end-of-list flag
        // before reloading.
        viewModel.resetStartItem()
        viewModel.resetReachedEndOfList()
        viewModel.refresh()
    }

    /**
     * Adapter callback: stores the tapped product as the exchange target, loads its cover into the
     * target slot and hides the prompt shown while no target is chosen.
     */
    override fun onDigitalLicenseSelectedItem(product: Product) {
        viewModel.targetProduct = product
        showTargetSubscriptionAddon()
        this.tvProductTargetText?.visibility = View.GONE //Hide no exchange item message
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()
        viewModel.onFragmentVisible()

        // Leaves for the main activity whenever the view model reports exchange as disabled,
        // checked each time the fragment becomes visible.
        if(!viewModel.exchangeEnabled) {
            AppUtil.goToMainActivity(context)
        }
    }

    override fun onFragmentNotVisible() {
        super.onFragmentNotVisible()
        viewModel.onFragmentNotVisible()
    }

    /*****************************************************/
    /** Inner methods/classes                           **/
    /*****************************************************/

    //Show the selected product.
    private fun showProduct() {
        var productUrl: String? = null

        val targetImageView = view?.findViewById<ImageView>(R.id.ivProductSource)
        // Cover sizes are set before any image loads, so both the source and the target slot get
        // their final size either way.
        adaptProductCover()

        // True means the source license came from the product itself, so only the source cover is
        // loaded. The user then still has to pick a target from the grid.
        if(this.hasInBundleDigitalLicenses) {
            targetImageView?.let {
                // A null source license or product leaves the URL null. The request then ends at
                // the error drawable.
                productUrl = viewModel.sourceSubscriptionAddon?.product?.let { product ->
                    AppUtil.getProductUrl(
                        product
                    )
                }
                val cornerRadius =
                    resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner)
                val imageLoader = Coil.imageLoader(targetImageView.context)
                val request = ImageRequest.Builder(targetImageView.context)
                    .data(productUrl)
                    .target(targetImageView)
                    .placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                    .error(R.drawable.ic_product_placeholder)
                    .transformations(RoundedCornersTransformation(cornerRadius.toFloat()))
                    .build()
                imageLoader.enqueue(request)
            }
        } else {
            // Fallback case: the product passed in becomes the exchange target right away, its
            // cover fills the target slot, and the exchange button shows without a pick from the
            // grid.
            viewModel.targetProduct = viewModel.product
            showTargetSubscriptionAddon()

            targetImageView?.let {
                productUrl = if(viewModel.sourceSubscriptionAddon == null) {
                    null
                } else  {
                    // Reads the first bundle license directly. This is the same entry
                    // onGetArguments assigned as the source when it set the flag false.
                    AppUtil.getProductUrl(
                       ApplicationCore.shared().customer.bundleDigitalLicenses[0].product
                    )
                }
                val cornerRadius =
                    resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner)
                val imageLoader = Coil.imageLoader(targetImageView.context)
                val request = ImageRequest.Builder(targetImageView.context)
                    .data(productUrl)
                    .target(targetImageView)
                    .placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                    .error(R.drawable.ic_product_placeholder)
                    .transformations(RoundedCornersTransformation(cornerRadius.toFloat()))
                    .build()
                imageLoader.enqueue(request)
            }

            this.btExchange?.visibility = View.VISIBLE //Show exchange button
            this.tvProductTargetText?.visibility = View.GONE //Hide no exchange item message
        }
    }

    // Adapt the cover size to the screen width, with a larger ratio on tablets.
    private fun adaptProductCover() {
        val cvProductSource = this.view?.findViewById<CardView>(R.id.cvProductSource)
        val cvProductTarget = this.view?.findViewById<CardView>(R.id.cvProductTarget)

        if (Application.getInstance().appData.isTablet) {
            // Tablets use 40% of the screen width and a height ratio of 1.57. For example, 1200 px
            // gives 480 by 753.
            val productCovWidth = (UIUtil.getScreenWidth().toDouble() * 0.4).toInt()
            val productCovHeight = (productCovWidth.toDouble() * 1.57).toInt()
            cvProductSource!!.layoutParams =
                (cvProductSource.layoutParams as ConstraintLayout.LayoutParams).apply {
                    width = productCovWidth
                    height = productCovHeight
                }
            cvProductTarget!!.layoutParams =
                (cvProductTarget.layoutParams as ConstraintLayout.LayoutParams).apply {
                    width = productCovWidth
                    height = productCovHeight
                }
            // Only tablets enlarge the prompt text. Phones keep the size from the layout.
            this.tvProductTargetText?.setTextSize(26f)
        } else {
            // Phones use half the width and a 1.47 ratio. For example, 1080 px gives 540 by 793.
            val productCovWidth = (UIUtil.getScreenWidth().toDouble() * 0.5).toInt()
            val productCovHeight = (productCovWidth.toDouble() * 1.47).toInt()
            cvProductSource!!.layoutParams =
                (cvProductSource.layoutParams as ConstraintLayout.LayoutParams).apply {
                    width = productCovWidth
                    height = productCovHeight
                }
            cvProductTarget!!.layoutParams =
                (cvProductTarget.layoutParams as ConstraintLayout.LayoutParams).apply {
                    width = productCovWidth
                    height = productCovHeight
                }
        }
    }

    //SHOW THE LABELS.
    private fun showLabels() {
        val tvProductSource = view?.findViewById<TextView>(R.id.tvProductSource)
        val tvProductTarget = view?.findViewById<TextView>(R.id.tvProductTarget)

        // Positions the labels only when both are present, placing each one's left edge at a
        // fraction of the screen width so it sits over its cover.
        if (tvProductSource != null && tvProductTarget != null) {

            //Adaptar Posicao da Label do Produto De Origem
            val paramsLabelSourceProduct =
                tvProductSource.layoutParams as ConstraintLayout.LayoutParams
            if (Application.getInstance().appData.isTablet) {
                // Source label at 22% of the width on tablets and 19% on phones. For example, 1080
                // px gives a margin of 205.
                paramsLabelSourceProduct.leftMargin =
                    (UIUtil.getScreenWidth().toDouble() * 0.22).toInt()
            } else {
                paramsLabelSourceProduct.leftMargin =
                    (UIUtil.getScreenWidth().toDouble() * 0.19).toInt()
            }
            tvProductSource.layoutParams = paramsLabelSourceProduct

            //Adaptar Posicao da Label do Produto De Destino
            val paramsLabelTargetProduct =
                tvProductTarget.layoutParams as ConstraintLayout.LayoutParams
            if (Application.getInstance().appData.isTablet) {
                // Target label at 65% on tablets and 61% on phones. For example, 1080 px gives a
                // margin of 658.
                paramsLabelTargetProduct.leftMargin =
                    (UIUtil.getScreenWidth().toDouble() * 0.65).toInt()
            } else {
                paramsLabelTargetProduct.leftMargin =
                    (UIUtil.getScreenWidth().toDouble() * 0.61).toInt()
            }
            tvProductTarget.layoutParams = paramsLabelTargetProduct
        }
    }

    //ADAPTAR O TAMANHO DO BOTAO DE TROCA PARA TABLETS.
    private fun adaptExchangeButton() {
        // Only tablets resize the button, to 70% of the screen width and 5% of the height. For
        // example, 1200 by 1920 gives 840 by 96. Phones keep the layout size.
        if (Application.getInstance().appData.isTablet) {
            val btnWidth = (UIUtil.getScreenWidth().toDouble() * 0.7).toInt()
            val btnHeight = (UIUtil.getScreenHeight().toDouble() * 0.05).toInt()
            val params = btExchange?.layoutParams
            params?.width = btnWidth
            params?.height = btnHeight
            btExchange?.layoutParams = params
        }
    }

    //SHOW THE TARGET SUBSCRIPTION ADDON.
    private fun showTargetSubscriptionAddon() {
        val targetImageView =
            this.view?.findViewById<ImageView>(R.id.ivProductTarget)
        val cornerRadius =
            resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner)
        val product = viewModel.targetProduct

        // With no target, nothing is loaded and the target slot keeps whatever it showed before.
        if (product != null) {
            val url = AppUtil.getProductUrl(product)
            if (targetImageView != null) {
                val imageLoader = Coil.imageLoader(targetImageView.context)
                val request = ImageRequest.Builder(targetImageView.context)
                    .data(url)
                    .target(targetImageView)
                    .placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                    .error(R.drawable.ic_product_placeholder)
                    .transformations(RoundedCornersTransformation(cornerRadius.toFloat()))
                    .build()
                imageLoader.enqueue(request)
            }
        }
    }

    private fun onBtExchangeProductClick(){
        // The result arrives on exchangeProductData and is handled by updateExchangeProductData.
        viewModel.onExchangeProduct()
    }
    /**
     * Fixed list id handed to every adapter built in updateProductList.
     */
    private fun getMyProductListId(): Long{
        return -1
    }
}
