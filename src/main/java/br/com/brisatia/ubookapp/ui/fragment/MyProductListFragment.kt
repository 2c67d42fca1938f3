/*
 * Shows the user's own products of one content type, with a search field, a filter button,
 * pull-to-refresh, a remote-loading panel and, for customers with licenses, a shortcut to the
 * permanent library. newInstance stores the content type in the arguments, and onGetArguments
 * turns it into catalog-type entries in the inherited filterCatalogType list. onViewCreated finds
 * each optional view, wires its listeners and then calls setupTheme, which tints views that must
 * already have been looked up. The overridden loading and locking hooks first call the base
 * version and then update only the views this fragment owns.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.helper.SearchItemHelper
import com.brisatia.repository.SearchItemRepository
import com.brisatia.util.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The fragment is its own pull-to-refresh listener; onViewCreated registers it with the
 * SwipeRefreshLayout.
 */
open class MyProductListFragment : MyProductListBaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Raw content type from the arguments, also exposed as tabName; it stays null until
     * onGetArguments runs.
     */
    private var contentType: String? = null

    private var optionsContainer: View? = null
    private var shadowEffect: View? = null
    private var remoteLoadingContainer: View? = null
    private var btClear: ImageButton? = null
    protected var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var tvRemoteLoadingMessage: TextView? = null
    private var edSearchTerms: AutoCompleteTextView? = null
    private var btFilter: ImageButton? = null
    private var pbRemoteLoading: ProgressBar? = null

    private var btnProductLibrary: View? = null
    private var seeLibraryLayout: ConstraintLayout? = null
    private var exchangeProductGradientLayout: ConstraintLayout? = null
    private var libraryImg: ImageView? = null
    private var libraryButtonText: TextView? = null

    /**
     * Recomputed on each read: 4 columns on tablets, 2 on phones.
     */
    protected val columns: Int
        get() = if (Application.instance.appData.isTablet) 4 else 2

    /**
     * Reads the live text of the search field on every access, so it always reflects what is typed
     * at that moment.
     */
    override val searchTerms: String
        get() = edSearchTerms?.text.toString()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(R.string.tab_featured)

        optionsContainer = view.findViewById(R.id.optionsContainer)

        // Every view lookup here may return null when the layout lacks that view, so each one is
        // guarded before use.
        if (optionsContainer != null) {
            // Gives the rounded filter shape the toolbar background colour; setupTheme later
            // applies a MULTIPLY filter on top of this background.
            val toolbarBackgroundColor = Kite.color[currentTheme.toolbarBackgroundColor]
            val shapeRounder = Kite.drawable[R.drawable.shape_background_rounded_filter]
            val roundedDrawable = DrawableCompat.wrap(shapeRounder)
            DrawableCompat.setTint(roundedDrawable, toolbarBackgroundColor)
            optionsContainer!!.background = shapeRounder
        }

        shadowEffect = view.findViewById(R.id.shadowEffect)
        remoteLoadingContainer = view.findViewById(R.id.remoteLoadingContainer)

        if (remoteLoadingContainer != null) {
            remoteLoadingContainer!!.setBackgroundColor(Kite.color[Application.instance.appData.currentTheme.containerBackgroundColor])
        }

        btClear = view.findViewById(R.id.btClear)

        if (btClear != null) {
            // Clearing the text fires afterTextChanged below, which hides this button again and
            // re-runs the local refresh.
            btClear!!.setOnClickListener {
                if (edSearchTerms != null) {
                    edSearchTerms?.setText("")
                    UIUtil.hideKeyboard(activity)
                    edSearchTerms?.clearFocus()
                }
            }
            // Starts hidden; the text watcher shows it once the field holds any text.
            btClear!!.visibility = View.GONE
        }

        edSearchTerms = view.findViewById(R.id.edSearchTerms)

        if (edSearchTerms != null) {
            // Only the IME search action is consumed; for any other action the listener returns
            // false so default handling goes on.
            edSearchTerms?.setOnEditorActionListener { v, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The list is refreshed from local data first; the history write below runs in
                    // the background and does not delay it.
                    refreshLocalOnly()

                    // Store the submitted term in the search history
                    launch(Dispatchers.IO) {
                        SearchItemRepository.insert(
                                SearchItemHelper.createWithData("my-product",
                                        v.text.toString())
                        )
                    }

                    UIUtil.hideKeyboard(activity)

                    // Moving focus to the options container takes it out of the search field after
                    // the keyboard is hidden.
                    optionsContainer?.requestFocus()

                    return@setOnEditorActionListener true
                }
                false
            }

            edSearchTerms!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable) {
                    // Any text shows the clear button; emptied text hides it and refreshes locally
                    // with empty terms, so deleting the last character has the same effect as
                    // pressing clear.
                    if (s.isNotEmpty()) {
                        btClear?.visibility = View.VISIBLE
                    } else {
                        btClear?.visibility = View.GONE
                        refreshLocalOnly()
                    }
                }
            })
        }

        btFilter = view.findViewById(R.id.btFilter)

        if (btFilter != null) {
            btFilter!!.setOnClickListener { showFilterDialog() }
        }

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)

        if (swipeRefreshLayout != null) {
            // Pulling down calls onRefresh, which runs a full refresh rather than the local-only
            // one used by search.
            swipeRefreshLayout?.setOnRefreshListener(this)
            swipeRefreshLayout?.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark)
        }

        tvRemoteLoadingMessage = view.findViewById(R.id.tvRemoteLoadingMessage)

        if (tvRemoteLoadingMessage != null) {
            tvRemoteLoadingMessage!!.setTextColor(Kite.color[Application.instance.appData.currentTheme.toolbarDisabledTextColor])
        }

        pbRemoteLoading = view.findViewById(R.id.pbRemoteLoading)

        // MULTIPLY tints the indeterminate spinner with the loading colour chosen by
        // getLoadingViewProgressBarColor.
        pbRemoteLoading?.indeterminateDrawable?.setColorFilter(PorterDuffColorFilter(Kite.color[getLoadingViewProgressBarColor()], PorterDuff.Mode.MULTIPLY))

        seeLibraryLayout = view.findViewById(R.id.seeLibrary)

        // The library views are only looked up in this branch, so without licenses they stay null
        // and the whole block stays hidden.
        if (ApplicationCore.shared().customer.hasLicenses) {
            seeLibraryLayout?.visibility = View.VISIBLE

            exchangeProductGradientLayout = view.findViewById(R.id.exchangeProductGradientLayout)
            exchangeProductGradientLayout?.background = context?.let { AppCompatResources.getDrawable(it, R.drawable.exchange_product_layout_background) }

            libraryImg = view.findViewById(R.id.icon)
            libraryImg?.setBackgroundResource(R.drawable.ic_account_option_purchase_history)

            libraryButtonText = view.findViewById(R.id.buttonText)
            libraryButtonText?.text = Kite.string[R.string.go_to_permanent_library_button_title]

            btnProductLibrary = view.findViewById(R.id.gradientButton)
            btnProductLibrary?.setOnClickListener {
                AppUtil.goToPurchaseHistoryActivity(context)
            }

        } else {
            seeLibraryLayout?.visibility = View.GONE
        }

        // Must run after all the lookups above, because it tints the views they assigned.
        setupTheme()
    }

    private fun setupTheme() {
        // Skipped when the fragment has no context, so no Kite colours are resolved then.
        if (context != null) {

            val optionsContainerBackground = optionsContainer?.background
            optionsContainerBackground?.setColorFilter(PorterDuffColorFilter(Kite.color[currentTheme.myProductsFilterBackgroundColor], PorterDuff.Mode.MULTIPLY))

            val searchTermsEditTextColor: Int = Kite.color[currentTheme.myProductsSerchTermsEditTextColor]

            edSearchTerms?.setTextColor(searchTermsEditTextColor)
            edSearchTerms?.setHintTextColor(searchTermsEditTextColor)
            btClear?.setColorFilter(Kite.color[Application.instance.appData.currentTheme.myProductsFilterButtonColor])
            btFilter?.drawable?.setColorFilter(PorterDuffColorFilter(Kite.color[currentTheme.myProductsFilterButtonColor], PorterDuff.Mode.MULTIPLY))

            // SRC_IN replaces the shadow's colour with the theme colour while keeping its alpha
            // shape, unlike the MULTIPLY blends used above.
            shadowEffect?.background?.setColorFilter((PorterDuffColorFilter(Kite.color[currentTheme.myProductsShadowEffectColor], PorterDuff.Mode.SRC_IN)))
        }
    }

    override fun onRefresh() {
        Logger.d("[MyProductListFragment : onRefresh]")
        refresh()
    }

    /**
     * Posting to the Main dispatcher lets this be called from any thread, but the buttons change
     * state only once the main thread runs the block.
     */
    override fun lockControls(lock: Boolean) {
        super.lockControls(lock)

        launch(Dispatchers.Main) {
            btFilter?.isEnabled = !lock
            btClear?.isEnabled = !lock
            optionsContainer?.isEnabled = !lock
        }
    }

    override fun hideExtraLoadingControls() {
        super.hideExtraLoadingControls()

        // Stops the pull-to-refresh spinner once the base class hides its own loading controls.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout?.isRefreshing = false
        }
    }

    override fun showRemoteLoadingView(show: Boolean) {
        super.showRemoteLoadingView(show)

        // Shows or hides the remote-loading panel together with whatever the base implementation
        // toggles.
        if (remoteLoadingContainer != null) {
            remoteLoadingContainer?.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)

        // A missing argument becomes an empty string, which falls to the else branch: an error is
        // logged and filterCatalogType is left empty.
        contentType = arguments.getString(ARG_CONTENT_TYPE, "")

        // Cleared first so that processing arguments again does not add the same catalog types
        // twice.
        filterCatalogType?.clear()

        // One content type can map to several catalog types: for example "newsstand" adds
        // magazine, newspaper, ebook-magazine and ebook-newspaper, while "audiobook" adds only
        // "book".
        when (contentType) {
            "audiobook" -> filterCatalogType?.add("book")
            "podcast" -> filterCatalogType?.add("podcast")
            "ebook" -> filterCatalogType?.add("ebook")
            "abridgment" -> {
                filterCatalogType?.add("abridgment")
                filterCatalogType?.add("ebook-abridgment")
            }
            "newsstand" -> {
                filterCatalogType?.add("magazine")
                filterCatalogType?.add("newspaper")
                filterCatalogType?.add("ebook-magazine")
                filterCatalogType?.add("ebook-newspaper")
            }
            "uplay" -> filterCatalogType?.add("uplay")
            else -> Logger.e("[MyProductListFragment: onGetArguments] Invalid product content type")
        }
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_my_product_list
    }

    override val tabName: String? get() {
        return contentType
    }

    /**
     * Always "Favorite", whatever the content type of the list.
     */
    override val myProductAccessSource: String get() {
        return "Favorite"
    }

    companion object {
        private const val ARG_CONTENT_TYPE = "contentType"

        /**
         * Puts the content type under ARG_CONTENT_TYPE, the key onGetArguments reads it back from.
         */
        fun newInstance(contentType: String): MyProductListFragment {
            val args = Bundle()
            args.putString(ARG_CONTENT_TYPE, contentType)

            val fragment = MyProductListFragment()
            fragment.arguments = args

            return fragment
        }
    }
}
