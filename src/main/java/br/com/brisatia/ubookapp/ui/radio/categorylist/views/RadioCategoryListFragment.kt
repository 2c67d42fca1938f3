/*
 * Shows radio categories as a grid, with an optional featured channel image above it. The view
 * model exposes three flows: load status, featured channel and category list. Each flow is
 * collected while the view exists and drives one update method. Taps on categories and on the
 * featured image go back to the view model, which opens the target. Visibility changes are
 * forwarded to the view model, and a second tap on the tab clears the back stack.
 */
package br.com.brisatia.ubookapp.ui.radio.categorylist.views

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.extensions.getViewModelFactory
import br.com.brisatia.ubookapp.interfaces.FragmentTabDoubleClick
import br.com.brisatia.ubookapp.ui.fragment.BackStackFragment
import br.com.brisatia.ubookapp.ui.radio.categorylist.adapters.RadioCategoryListAdapter
import br.com.brisatia.ubookapp.ui.radio.categorylist.adapters.RadioCategoryListAdapterListener
import br.com.brisatia.ubookapp.ui.radio.categorylist.viewmodels.RadioCategoryListData
import br.com.brisatia.ubookapp.ui.radio.categorylist.viewmodels.RadioCategoryListViewModel
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.LoggerUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import coil.Coil
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation
import com.brisatia.domain.RadioCategory
import com.brisatia.domain.RadioChannel
import com.brisatia.helper.EnvironmentHelper
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

open class RadioCategoryListFragment : BackStackFragment(),
    RadioCategoryListAdapterListener, FragmentTabDoubleClick {


    companion object {
        fun newInstance(): RadioCategoryListFragment {
            return RadioCategoryListFragment()
        }
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_radio_category_list
    }

    override fun hasToolbarLogo(): Boolean {
        return true
    }

    override fun getScreenNameForAnalytics(): String {
        return "Music"
    }

    override fun getScreenTypeForAnalytics(): String {
        return "music"
    }

    override fun registerForEventBus(): Boolean {
        return true
    }

    // Adapter
    private var adapter: RadioCategoryListAdapter? = null

    // Views
    private var rvRadioCategory: RecyclerView? = null
    private var ivFeaturedChannel: ImageView? = null
    /**
     * Protected so subclasses can change the logo after super.onViewCreated has looked it up.
     */
    protected var ivLogo: ImageView? = null

    /**
     * Scoped to this fragment and built with the factory from getViewModelFactory, so it is kept
     * across view recreation.
     */
    private val viewModel: RadioCategoryListViewModel by viewModels() { getViewModelFactory() }


    private fun getColumns(): Int {
        // Tablets get 4 grid columns and other devices get 2.
        return if (Application.instance.appData.isTablet) 4 else 2
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers start after the views are looked up and the loading view is shown, so a
        // replayed state reaches the views.
        rvRadioCategory = view.findViewById(R.id.rvRadioCategory)
        ivLogo = view.findViewById(R.id.ivLogo)
        ivFeaturedChannel = view.findViewById(R.id.ivFeaturedChannel)
        ivFeaturedChannel?.setOnClickListener {
            viewModel.openFeaturedChannel(requireContext())
        }

        setupToolbar(R.string.title_radio)
        hideCompanyLogoOnToolbar()

        showLoadingView()
        initObservers()
    }

    /**
     * Each collector runs in viewLifecycleOwner.lifecycleScope, so it stops when the view is
     * destroyed and cannot touch released views. Null emissions are skipped, so the views keep
     * their last state.
     */
    private fun initObservers() {
        viewModel.data.onEach { value ->
            value?.let { updateView(value) }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.featuredChannel.onEach { value ->
            value?.let { updateFeaturedChannel(value) }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.categoryList.onEach { value ->
            value?.let {updateCategoryList(value) }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun showFeaturedChannel(show : Boolean) {
        ivFeaturedChannel?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onOpenSubcategory(view: View, position: Int) {
        // An adapter position of NO_POSITION (-1) is ignored, so it never reaches get(-1) or the
        // view model.
        if (position == RecyclerView.NO_POSITION) return
        // The analytics event fires only when the list is loaded and has this position. Opening
        // the subcategory is still requested for any valid position.
        viewModel.categoryList.value?.get(position)
            ?.let { AppEvents.onRadioCategoryView(it.title) }

        viewModel.openSubcategory(requireContext(), position)
    }

    private fun updateView(data : RadioCategoryListData) {
        // The loading, content and network views are switched by status. Any other status is only
        // logged and leaves the screen as it is.
        when (data.status) {
            ViewModelDataStatusEnum.LOAD_START -> showLoadingView()
            ViewModelDataStatusEnum.LOAD_SUCCESS -> showContentView()
            ViewModelDataStatusEnum.LOAD_ERROR -> showNetworkView(ResponseUtils.getResponseMessage(data.response))
            else -> LoggerUtil.errorFromClass(CLASS_NAME, "updateView", "Status is not implemented: ${data.status}")
        }
    }

    private fun updateFeaturedChannel(data : RadioChannel) {
        // Only a positive id counts as a featured channel. An id of 0, for example, hides the
        // image and skips the load.
        if (data.id > 0L) {
            // Get request
            val radioImageUrl = UtilKotlin.getRadioImageUrl(data.featuredThumbnail, "FEATURED_THUMBNAIL", context)
            ivFeaturedChannel?.let { imageView ->
                val imageLoader = Coil.imageLoader(imageView.context)
                val request = ImageRequest.Builder(imageView.context)
                    .data(radioImageUrl)
                    .target(imageView)

                // Modifiers
                request.placeholder(UIUtil.drawableColorChange(R.drawable.ic_radio_details_placeholder, R.color.grey_800))
                // Rounds the image corners by 25 pixels. The tinted placeholder shows until the
                // load finishes.
                request.transformations(RoundedCornersTransformation(25f))

                // Show
                imageLoader.enqueue(request.build())
            }
            showFeaturedChannel(true)
        } else {
            showFeaturedChannel(false)
        }
    }

    private fun updateCategoryList(data : ArrayList<RadioCategory>) {
        // Every list emission builds a new adapter and a new GridLayoutManager rather than
        // updating the existing ones. Any scroll position held by the old manager is therefore
        // lost.
        adapter = RadioCategoryListAdapter(requireContext(), data).apply {
            listener = this@RadioCategoryListFragment
        }
        rvRadioCategory?.layoutManager = GridLayoutManager(context, getColumns())
        rvRadioCategory?.setHasFixedSize(true)

        // BRISATIA MUSIC
        if (EnvironmentHelper.isBrisatiaMusic()) {
            // In that environment the grid's bottom margin is set to the navigation bar height.
            // The cast expects LinearLayout.LayoutParams from the parent layout.
            val params = rvRadioCategory?.layoutParams as LinearLayout.LayoutParams
            params.bottomMargin = UIUtil.getNavigationBarHeight(requireActivity())
            rvRadioCategory?.layoutParams = params
        }

        rvRadioCategory?.adapter = adapter
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()
        // The view model is told first, then a unique radio view event is sent each time the
        // fragment becomes visible.
        viewModel.onFragmentVisible()
        AppEvents.onRadioViewUnique()
    }

    override fun onFragmentNotVisible() {
        super.onFragmentNotVisible()
        // Pairs with onFragmentVisible so the view model knows when the screen is hidden.
        viewModel.onFragmentNotVisible()
    }

    override fun onTabDoubleClick() {
        // While loading, the tap does nothing. Otherwise one pop is requested per back stack
        // entry, counted once when the loop starts. With 3 entries, for example, 3 pops are
        // queued, returning to the root fragment.
        if (!isLoading()) {
            for (i in 1..parentFragmentManager.backStackEntryCount) {
                parentFragmentManager.popBackStack()
            }
        }
    }
}
