/*
 * Shows the bookmarks saved for one catalog id in a vertical list inside an untitled dialog, and
 * reports a tapped or deleted bookmark to a registered listener. newInstance stores the catalog id
 * and engine string in the arguments. onCreateView inflates the layout, and onViewCreated reads
 * the arguments, sets up the list and adapter, then calls loadBookmarkList. That call queries
 * BookmarkRepository and switches between the list and the error view. Item taps hand the bookmark
 * at that position to the listener and dismiss. Delete taps first ask for confirmation, then
 * report the bookmark and reload on the main dispatcher.
 */
package br.com.brisatia.ubookapp.dialog

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.ReaderBookmarkListDialogAdapter
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.brisatia.domain.LocalBookmark
import com.brisatia.repository.BookmarkRepository
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class ReaderBookmarkListDialog : DialogFragment(), CoroutineScope, ReaderBookmarkListDialogAdapter.OnItemClickListener {

    /**
     * Coroutines launched from this fragment run on the main dispatcher, so the reload after a
     * delete may change views directly.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    private var list: RecyclerView? = null
    private var errorView: View? = null
    private var adapter: ReaderBookmarkListDialogAdapter? = null
    private var catalogId: Long = 0
    private var productEngine: String? = null
    /**
     * Holds the latest repository result; loadBookmarkList gives the adapter this same list, so
     * adapter positions index it directly in both click handlers.
     */
    private var bookmarkList: ArrayList<LocalBookmark>? = null
    /**
     * Without a listener, item taps do nothing and delete taps show no confirmation.
     */
    private var listener: ReaderBookmarkListDialogListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The dialog window is created without a title bar, so only the inflated layout shows.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = RecyclerView.VERTICAL
        // Missing arguments fall back to catalog id 0 and an empty engine string.
        catalogId = arguments?.getLong(EXTRA_PARAM_CATALOG_ID) ?: 0
        productEngine = arguments?.getString(EXTRA_PARAM_PRODUCT_ENGINE) ?: ""
        errorView = view.findViewById(R.id.errorView)
        list = view.findViewById<View>(R.id.list) as RecyclerView
        list?.apply {
            this.setBackgroundColor(Color.BLACK)
            this.layoutManager = layoutManager
            // A zero change duration makes item change animations finish at once instead of
            // fading.
            this.itemAnimator = DefaultItemAnimator().apply { this.changeDuration = 0 }
            this.setHasFixedSize(true)
            addItemDecoration(HorizontalDividerItemDecoration.Builder(this@ReaderBookmarkListDialog.context)
                    .color(Kite.color.get(R.color.grey_800))
                    .build())
        }
        // The adapter is created before any data is loaded; loadBookmarkList later gives it the
        // list and notifies it.
        adapter = ReaderBookmarkListDialogAdapter(bookmarkList).apply { listener = this@ReaderBookmarkListDialog }
        list?.adapter = adapter
        loadBookmarkList()
    }

    /**
     * Runs from onViewCreated and again after each confirmed delete. A null result leaves the
     * current views as they are. An empty result shows the error view and hides the list.
     * Otherwise the adapter gets the new list and redraws every row.
     */
    fun loadBookmarkList() {
        bookmarkList = BookmarkRepository
                .findAllByCatalogIdOrderByBookmarkedAt(catalogId, false)
        if (bookmarkList == null) return
        if (bookmarkList!!.size == 0) {
            errorView?.visibility = View.VISIBLE
            list?.visibility = View.GONE
            return
        }
        if (adapter != null) {
            list?.visibility = View.VISIBLE
            errorView?.visibility = View.GONE
            adapter?.bookmarkList = bookmarkList
            adapter?.notifyDataSetChanged()
        } else {
            errorView?.visibility = View.VISIBLE
            list?.visibility = View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_reader_bookmark_list, container, false)
    }

    fun setListener(listener: ReaderBookmarkListDialogListener?) {
        this.listener = listener
    }

    override fun onItemClick(view: View, position: Int) {
        if (listener != null && bookmarkList != null) {
            // The position comes from the adapter, which shows this same list, so it points at the
            // tapped bookmark.
            val bookmark = bookmarkList!![position]
            listener?.onReaderBookmarkListSelectedBookmark(bookmark)
            dismiss()
        }
    }

    override fun onDeleteItemClick(view: View, position: Int) {
        // The listener is captured now, so the confirmation callback reports to the listener that
        // was set when delete was tapped.
        val listener = listener ?: return
        UIUtil.showDoubleChoiceAlert(context, Kite.string.get(R.string.dialog_message_remove_bookmark),
                Kite.string.get(R.string.dialog_title), Kite.string.get(R.string.dialog_yes_button), Kite.string.get(R.string.dialog_no_button), {
            if (bookmarkList != null) {
                val bookmark = bookmarkList!![position]
                listener.onReaderBookmarkListDeleteBookmark(bookmark)
                // Refresh the list on the main dispatcher after the deletion was reported
                launch { loadBookmarkList() }
            }
        })
    }

    /**
     * Implemented by the host. The dialog removes nothing itself; it only reports the bookmark and
     * then re-reads the repository.
     */
    interface ReaderBookmarkListDialogListener {
        fun onReaderBookmarkListSelectedBookmark(bookmark: LocalBookmark)
        fun onReaderBookmarkListDeleteBookmark(bookmark: LocalBookmark)
    }

    companion object {
        const val EXTRA_PARAM_CATALOG_ID = "catalogId"
        const val EXTRA_PARAM_PRODUCT_ENGINE = "productEngine"

        fun newInstance(catalogId: Long, productEngine: String?): ReaderBookmarkListDialog {
            val bundle = Bundle()
            bundle.putLong(EXTRA_PARAM_CATALOG_ID, catalogId)
            // Stored with putSerializable and read back with getString; a String value satisfies
            // both.
            bundle.putSerializable(EXTRA_PARAM_PRODUCT_ENGINE, productEngine)
            val dialog = ReaderBookmarkListDialog()
            dialog.arguments = bundle
            return dialog
        }
    }
}
