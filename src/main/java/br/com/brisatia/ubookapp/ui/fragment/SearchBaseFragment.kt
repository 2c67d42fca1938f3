/*
 * Base for search screens. It styles and wires a search field, hands each submitted term to the
 * subclass's prepareToLoadData, and records the term in search history. The initial term comes
 * from the "query" argument read in onGetArguments. onViewCreated either shows a minimum-size
 * error and opens the keyboard, or fills the field and starts loading at once. Pressing the
 * keyboard's search action loads again and saves the term on Dispatchers.IO. Subclasses supply the
 * loading and may lock the field while it runs.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatAutoCompleteTextView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.OnSingleClickListener
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.helper.SearchItemHelper
import com.brisatia.repository.SearchItemRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class SearchBaseFragment : BackStackFragment() {

    private var queryContainer: View? = null
    protected var edQuery: AppCompatAutoCompleteTextView? = null
    private var btSearch: ImageButton? = null
    protected var btClear: ImageButton? = null
    private var btBack: ImageButton? = null

    /**
     * Null when no "query" argument was given. The local val in the editor-action lambda shadows
     * this field, so a submitted term does not update it.
     */
    protected var query: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // TextUtils.isEmpty treats both null and "" as empty, so a missing argument takes the
        // error path.
        if (TextUtils.isEmpty(query)) {
            showErrorView(Kite.string.get(R.string.error_search_query_minimum_size))
            showKeyboard()
        } else {
            if (edQuery != null) {
                edQuery!!.setText(query)

                showLoadingView()
                // newSearch is true here, as it is for terms submitted from the keyboard.
                prepareToLoadData(edQuery!!.text.toString(), true)
            }
        }

        // Tapping outside the search field hides the keyboard
        view.setOnClickListener { UIUtil.hideKeyboard(requireActivity()) }
    }

    /**
     * A missing "query" key yields null.
     */
    override fun onGetArguments(bundle: Bundle) {
        super.onGetArguments(bundle)
        query = bundle.getString("query")
    }

    override fun createAll(view: View) {
        super.createAll(view)
        edQuery = view.findViewById(R.id.edQuery)
        queryContainer = view.findViewById(R.id.queryContainer)
        btSearch = view.findViewById(R.id.btSearch)
        btClear = view.findViewById(R.id.btClear)
        btBack = view.findViewById(R.id.btSearchToolbarBack)

        btBack?.setColorFilter(Kite.color.get(Application.getInstance().appData.currentTheme.toolbarLogoColor))

        btSearch?.drawable?.setColorFilter(PorterDuffColorFilter(Kite.color.get(Application.getInstance().appData.currentTheme.searchTextColor), PorterDuff.Mode.SRC_IN))

        // mutate() gives this button its own drawable state, so the tint does not spread to other
        // views that use the same drawable resource.
        btClear?.drawable?.mutate()
            ?.setColorFilter(
                PorterDuffColorFilter(
                    Kite.color.get(Application.getInstance().appData.currentTheme.searchTextColor),
                    PorterDuff.Mode.SRC_IN
                )
            )



        queryContainer?.background?.setColorFilter(PorterDuffColorFilter(Kite.color.get(Application.getInstance().appData.currentTheme.searchBackgroundColor), PorterDuff.Mode.SRC_IN))

        if (edQuery != null) {

            edQuery!!.setTextColor(Kite.color.get(Application.getInstance().appData.currentTheme.searchTextColor))
            edQuery!!.setHintTextColor(Kite.color.get(Application.getInstance().appData.currentTheme.searchTextColor))

            // Suggestions start appearing after the first typed character.
            edQuery!!.threshold = 1
            // Only IME_ACTION_SEARCH is handled. Returning true consumes the action, while false
            // leaves other actions to default handling.
            edQuery!!.setOnEditorActionListener { v, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    val query = edQuery!!.text.toString()

                    if (query == "@brisatia-config#") {
                        // Hidden query that opens the test screen
                        AppUtil.goToTestActivity(context)
                    } else {
                        // Loading is started on the calling thread before the history insert is
                        // launched on Dispatchers.IO, so the history write does not delay the
                        // load.
                        prepareToLoadData(query, true)
                        launch(Dispatchers.IO) {
                            searchQueryTask(v)
                        }
                    }
                    return@setOnEditorActionListener true
                }
                false
            }

            // Shows the clear button only while the field has text. For example, typing "a" shows
            // it and deleting back to "" hides it.
            edQuery!!.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {

                    btClear?.visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }
            })

            // The watcher is already registered, so this clears the field and also sets the clear
            // button to GONE at startup.
            edQuery!!.setText("")
        }

        btClear?.setOnClickListener { edQuery?.setText("") }

        btBack?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                UIUtil.hideKeyboard(requireActivity())
                onBackPressed()
            }
        })
    }

    /**
     * Passing true disables the field, so no new term can be submitted until unlocked.
     */
    protected fun lockControls(lock: Boolean) {
        if (edQuery != null) {
            edQuery!!.isEnabled = !lock
        }
    }

    private fun showKeyboard() {
        if (edQuery != null) {

            edQuery!!.requestFocus()
            // The keyboard request is deferred by 200 ms after requestFocus, and the context check
            // skips it if the field no longer has one.
            edQuery!!.postDelayed({
                if (edQuery!!.context != null) {
                    val imm = edQuery!!.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(edQuery, 0)
                }
            }, 200)
        }
    }

    /**
     * Stores the submitted term in the search history, under this screen's type ("search" or
     * "news-search"), as the my-products search does. Runs on Dispatchers.IO.
     */
    private fun searchQueryTask(v: TextView) {
        SearchItemRepository.insert(
                SearchItemHelper.createWithData(getScreenTypeForAnalytics() ?: "search",
                        v.text.toString())
        )
    }

    override fun getScreenNameForAnalytics(): String? {
        return "Busca"
    }

    /**
     * Used as the history type in searchQueryTask. A subclass returning null still falls back to
     * "search" there.
     */
    override fun getScreenTypeForAnalytics(): String? {
        return "search"
    }

    /**
     * Called with the field's text both on first display and on each keyboard search. newSearch is
     * true in both cases shown here.
     */
    abstract fun prepareToLoadData(data: String?, newSearch: Boolean)
}
