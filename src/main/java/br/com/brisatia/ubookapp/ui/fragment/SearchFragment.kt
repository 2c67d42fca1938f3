/*
 * Shows search results as two horizontal carousels, one for audiobooks and one for ebooks, for the
 * query kept in the inherited `query` field. prepareToLoadData stores a new query, checks its
 * length and hands off to validateLoadData. onLoadNewData fetches grouped results on the IO
 * dispatcher, then on the main thread fills the two lists the adapters were built from and reveals
 * only the sections that have items. remoteDataLoadState is shared with the base class: a search
 * is refused while it is LOADING, and each path through onLoadNewData ends by setting it to LOADED
 * or NOT_LOADED.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.ProductCarouselAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ProductListStyleEnum
import br.com.brisatia.ubookapp.enums.ResponseSourceEnum
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.systemservice.SearchSystemService
import com.brisatia.util.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchFragment : SearchBaseFragment() {

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_search
    }


    override fun needLoadNewData(): Boolean {
        return true
    }

    private var btSearch: ImageButton? = null

    private var containerToEbooks: RelativeLayout? = null
    private var containerToAudiobooks: RelativeLayout? = null

    /**
     * Filled in place by onLoadNewData and emptied by clearSearchData; the adapters are created
     * from these lists in createAll and notified after each fill.
     */
    internal var audiobookList = ArrayList<Product>()
    internal var ebookList = ArrayList<Product>()

    private var rvAudio: RecyclerView? = null
    internal var adapterForAudiobooks: ProductCarouselAdapter? = null

    private var rvRead: RecyclerView? = null
    internal var adapterForEbooks: ProductCarouselAdapter? = null


    override fun createAll(view: View) {
        super.createAll(view)

        UIUtil.setActivityStatusBarColor(activity, getViewBackgroundColor())

        btSearch = view.findViewById(R.id.btSearch)

        rvAudio = view.findViewById(R.id.rvAudio)
        // A horizontal grid with a span count of 1 gives a single scrolling row, so each carousel
        // is one line of covers.
        rvAudio?.layoutManager = GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false)
        rvAudio?.itemAnimator = DefaultItemAnimator()
        // A zero change duration stops notifyDataSetChanged refreshes from cross-fading items.
        rvAudio?.itemAnimator?.changeDuration = 0
        rvAudio?.setHasFixedSize(true)

        rvRead = view.findViewById(R.id.rvRead)
        rvRead?.layoutManager = GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false)
        rvRead?.itemAnimator = DefaultItemAnimator()
        rvRead?.itemAnimator?.changeDuration = 0
        rvRead?.setHasFixedSize(true)

        val btViewMoreToListen: Button = view.findViewById(R.id.btViewMoreToListen)
        // Theme colors are looked up through Kite and converted to Int before being applied as
        // text colors.
        btViewMoreToListen.setTextColor(Kite.color[Application.instance.appData.currentTheme.searchButtonSeeMoreTextColor].toInt())

        val btViewMoreToRead: Button = view.findViewById(R.id.btViewMoreToRead)
        btViewMoreToRead.setTextColor(Kite.color[Application.instance.appData.currentTheme.searchButtonSeeMoreTextColor].toInt())

        val tvToListen = view.findViewById<TextView>(R.id.tvToListen)
        tvToListen.setTextColor(Kite.color[Application.instance.appData.currentTheme.textColor].toInt())

        val tvToRead = view.findViewById<TextView>(R.id.tvToRead)
        tvToRead.setTextColor(Kite.color[Application.instance.appData.currentTheme.textColor].toInt())

        containerToAudiobooks = view.findViewById(R.id.containerToAudiobooks)
        containerToEbooks = view.findViewById(R.id.containerToEbooks)

        // Both adapters take the same style and media-type-icon setting. Each gets its click
        // listener before it is attached to its RecyclerView further down.
        adapterForAudiobooks = ProductCarouselAdapter(requireContext(), audiobookList, "default", EnvironmentUtil.showMediaTypeicon())
        adapterForEbooks = ProductCarouselAdapter(requireContext(), ebookList, "default", EnvironmentUtil.showMediaTypeicon())

        adapterForAudiobooks?.listener = object : ProductCarouselAdapter.ProductCarouselListener {
            override fun onItemClick(view: View, product: Product) {
                // Each item click logs the query and opens the product. The reference objects get
                // an empty string when query is null.
                AppEvents.onSearchResultClick(query)
                AppUtil.processProductAction(context, product, ReferenceAction("search-results", query
                        ?: ""), ReferenceScreen("search", getScreenNameForAnalytics()), ReferenceSearch(query
                        ?: ""), null)
            }

            // These carousels only react to item clicks, so the other callbacks are left empty.
            override fun onCancelClick(view: View, product: Product, listId: Long) {}

            override fun onDownloadClick(view: View, product: Product, listId: Long) {}

            override fun onAddToMyProductListClick(view: View, product: Product, listId: Long) {}

            override fun onDeleteClick(view: View, product: Product) {}
        }

        adapterForEbooks?.listener = object : ProductCarouselAdapter.ProductCarouselListener {
            override fun onItemClick(view: View, product: Product) {
                AppEvents.onSearchResultClick(query)
                AppUtil.processProductAction(context, product, ReferenceAction("search-results", query
                        ?: ""), ReferenceScreen("search", getScreenNameForAnalytics()), ReferenceSearch(query
                        ?: ""), null)
            }

            override fun onCancelClick(view: View, product: Product, listId: Long) {}

            override fun onDownloadClick(view: View, product: Product, listId: Long) {}

            override fun onAddToMyProductListClick(view: View, product: Product, listId: Long) {}

            override fun onDeleteClick(view: View, product: Product) {}
        }

        rvAudio?.adapter = adapterForAudiobooks
        rvRead?.adapter = adapterForEbooks

        // Does nothing while query is null. Otherwise it opens the full list for the same query,
        // limited to the "audiobook" type and shown in LIST style.
        btViewMoreToListen.setOnClickListener {
            query?.let { query ->
                AppEvents.onSearchResultClick(query)
                AppUtil.goToProductListFragmentFromSearch(requireContext(), query, "audiobook", ProductListStyleEnum.LIST,
                        ReferenceAction("search-results", query), ReferenceScreen("search", getScreenNameForAnalytics()), ReferenceSearch(query), null)
            }
        }

        btViewMoreToRead.setOnClickListener {
            query?.let { query ->
                AppEvents.onSearchResultClick(query)
                AppUtil.goToProductListFragmentFromSearch(requireContext(), query, "ebook", ProductListStyleEnum.LIST,
                        ReferenceAction("search-results", query), ReferenceScreen("search", getScreenNameForAnalytics()), ReferenceSearch(query), null)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(R.string.title_search)
        showToolbarBackButton(true)
    }

    override fun prepareToLoadData(data: String?, newSearch: Boolean) {
        // A search in flight blocks new ones, which are only logged. Otherwise the state is reset
        // to NOT_LOADED before validateLoadData runs.
        if (remoteDataLoadState != LoadStateEnum.LOADING) {
            remoteDataLoadState = LoadStateEnum.NOT_LOADED
            Logger.d("[SearchFragment : prepareToLoadData] Executed new search")
            query = data
            UIUtil.hideKeyboard(activity)

            // For example, "ab" has length 2 and fails canSearch, so the minimum-size error shows
            // and no request is made. "abc" passes.
            if (canSearch()) {
                validateLoadData()
            } else {
                showErrorView(Kite.string[R.string.error_search_query_minimum_size])
            }
        } else {
            Logger.d("[SearchFragment : prepareToLoadData] Can't execute new search")
        }
    }

    override fun onLoadNewData() {

        // Also handles a null query. The state goes back to NOT_LOADED so a later search is not
        // blocked.
        if (TextUtils.isEmpty(query)) {
            showErrorView(Kite.string[R.string.error_search_query_minimum_size])
            remoteDataLoadState = LoadStateEnum.NOT_LOADED
            return
        }

        // Old results are cleared and both sections hidden before the request. This keeps items
        // from a previous query from showing next to new ones, and a section stays hidden unless
        // the new results fill it.
        lockControls(true)
        showLoadingView()
        clearSearchData()
        hideViewsToListen()
        hideViewsToRead()

        AppEvents.onSearch(query)

        // The network call runs on the IO dispatcher. Its results are applied on Main because the
        // views and adapters may only be touched on the UI thread.
        launch(Dispatchers.IO) {

            val data = SearchSystemService.grouped(query, 10)

            withContext(Dispatchers.Main) {

                // A null view means the fragment's view went away while the request ran. Nothing
                // is updated, and the state is reset so a later search can start.
                if (view == null) {
                    remoteDataLoadState = LoadStateEnum.NOT_LOADED
                    return@withContext
                }

                if (data.response.success) {

                    audiobookList.addAll(data.audiobookList)
                    ebookList.addAll(data.ebookList)

                    // A section with zero results stays hidden from the earlier hide calls. For
                    // example, 3 audiobooks and 0 ebooks shows only the listening carousel.
                    if (audiobookList.size > 0) {
                        showViewsToListen()
                        adapterForAudiobooks?.notifyDataSetChanged()
                    }

                    if (ebookList.size > 0) {
                        showViewsToRead()
                        adapterForEbooks?.notifyDataSetChanged()
                    }

                    // The content view is shown even when both lists are empty, in which case both
                    // sections stay hidden.
                    showContentView()
                    lockControls(false)
                    remoteDataLoadState = LoadStateEnum.LOADED

                } else {

                    // The text comes from ResponseUtils for the SEARCH source. A failure with no
                    // server message is treated as a network problem and shown in the network
                    // view. Otherwise the error view is used.
                    var message = ResponseUtils.getResponseMessage(data.response, ResponseSourceEnum.SEARCH)

                    if (TextUtils.isEmpty(data.response.message)) {
                        showNetworkView(message)
                    } else {
                        showErrorView(message)
                    }

                    lockControls(false)
                    remoteDataLoadState = LoadStateEnum.NOT_LOADED
                }
            }
        }

    }


    /**
     * Both retry buttons rerun validateLoadData with the query that is already stored, without
     * re-checking its length.
     */
    override fun onBtErrorClick() {
        super.onBtErrorClick()
        validateLoadData()
    }

    override fun onBtNetworkErrorClick() {
        super.onBtNetworkErrorClick()
        validateLoadData()
    }

    private fun canSearch(): Boolean {
        // Rejects a null query and any query shorter than 3 characters.
        return query != null && query!!.length >= 3
    }

    private fun clearSearchData() {
        this.audiobookList.clear()
        this.ebookList.clear()
    }


    /**
     * Each show/hide helper toggles a section's header container together with its carousel, so a
     * title never appears without its row.
     */
    internal fun showViewsToListen() {
        containerToAudiobooks?.visibility = View.VISIBLE
        rvAudio?.visibility = View.VISIBLE
    }

    internal fun showViewsToRead() {
        rvRead?.visibility = View.VISIBLE
        containerToEbooks?.visibility = View.VISIBLE
    }

    private fun hideViewsToListen() {
        containerToAudiobooks?.visibility = View.GONE
        rvAudio?.visibility = View.GONE
    }

    private fun hideViewsToRead() {
        containerToEbooks?.visibility = View.GONE
        rvRead?.visibility = View.GONE
    }

    companion object {
        /**
         * Puts the query, even when null, into the fragment's arguments under the "query" key.
         */
        fun newInstance(query: String?): SearchFragment {
            val fragment = SearchFragment()
            val args = Bundle().apply {
                putString("query", query)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
