/*
 * Shows a product's bookmarks as a list and lets the user jump to one, edit it or delete it. The
 * product comes from the fragment arguments, and each load runs on a background dispatcher: it
 * syncs bookmarks with the service, reads them from local storage, loads the chapters, then
 * rebuilds the adapter on the main thread. listData and chapters are shared by the loader, the
 * adapter and the menu handlers. Tapping a row posts a sticky selection event and closes the host
 * activity. A successful result from the edit form triggers a fresh load.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.PlayerBookmarkListAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.event.EventBookmarkSelection
import br.com.brisatia.ubookapp.ui.activity.PlayerBookmarkFormActivity
import com.cioccarellia.kite.Kite
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.enumerator.FormMethodEnum
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.repository.BookmarkRepository
import com.brisatia.repository.ProductChapterRepository
import com.brisatia.systemservice.BookmarkSystemService
import com.brisatia.systemservice.ProductSystemService
import com.brisatia.util.Logger
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class PlayerBookmarkListFragment : BaseFragment() {

    private var list: RecyclerView? = null
    private var adapter: PlayerBookmarkListAdapter? = null
    /**
     * Starts as an empty list in createAll, and each load replaces it with the repository result;
     * deleteBookmark removes items from it in place.
     */
    private var listData: ArrayList<LocalBookmark>? = null
    /**
     * Null until onLoadNewData assigns it; openMenu searches it for the chapter whose chapterId
     * matches the bookmark.
     */
    private var chapters: ArrayList<ProductChapter>? = null
    private var product: Product? = null
    private var resultLauncher: ActivityResultLauncher<Intent>? = null

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)

        // On API 33 and above the typed getParcelable is used; older versions cast the untyped
        // result, so product is null when the stored value is not a Product.
        product = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments.getParcelable("product", Product::class.java)
        } else {
            arguments.getParcelable<Parcelable>("product") as? Product
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(Kite.string.get(R.string.title_activity_player_bookmark_list))
        showToolbarBackButton(true)

        showLoadingView()

        validateLoadData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered in onCreate because activity result launchers must be registered before the
        // fragment starts; only RESULT_OK from the form triggers a reload.
        resultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    // A reload already in progress is not started a second time.
                    if (remoteDataLoadState == LoadStateEnum.LOADING) {
                        return@registerForActivityResult
                    }

                    // The state is reset before loadData is called, so the returned edit is loaded
                    // again.
                    remoteDataLoadState = LoadStateEnum.NOT_LOADED
                    loadData()
                }
            }
    }

    override fun needLoadNewData(): Boolean {
        return true
    }

    override fun onLoadNewData() {
        super.onLoadNewData()

        showLoadingView()

        // The sync with the service happens before the local read, so the list shows the bookmarks
        // as they are after the update.
        launch(Dispatchers.IO) {
            BookmarkSystemService.updateAll(
                product!!.catalogId,
                product!!.catalogType,
                CustomerHelper.getToken())

            listData = BookmarkRepository.findAllByCatalogIdOrderByBookmarkedAt(
                product!!.catalogId,
                false)

            product?.also { product ->
                chapters = ProductChapterRepository.findAllByCatalogIdOrderBySequence(
                    product.catalogId,
                    product.chapterOrder == "sequence-asc")

                // If nothing is stored locally, the chapters are fetched from the service, using
                // the order from SharedDataHelper, and appended to the list the repository
                // returned.
                if (chapters!!.size == 0) {
                    val chapterData = ProductSystemService.getChapters(
                        product.catalogId,
                        SharedDataHelper.getProductChapterOrder(this@PlayerBookmarkListFragment.product),
                        true)

                    chapters!!.addAll(chapterData.list)
                }
            }

            // A new adapter is built from the freshly assigned lists; the old adapter still holds
            // the lists that were replaced.
            launch(Dispatchers.Main) {
                createAdapter()

                remoteDataLoadState = LoadStateEnum.LOADED

                checkForEmptyListData()
            }
        }
    }

    internal fun checkForEmptyListData() {
        adapter?.notifyDataSetChanged()

        // An error view is shown when there are no bookmarks or no chapters; the context check
        // keeps a detached fragment from showing it.
        if (listData == null || listData!!.size <= 0 || chapters!!.size <= 0) {
            if (context != null) {
                showErrorView(Kite.string.get(R.string.error_bookmark_list_empty))
            }

            return
        }

        showContentView()
    }

    override fun createAll(view: View) {
        super.createAll(view)

        listData = arrayListOf()

        createList(view)
        createAdapter()
    }

    private fun createList(view: View?) {
        view?.also {
            list = view.findViewById<RecyclerView>(R.id.rvBookmarkList)
            list?.layoutManager = LinearLayoutManager(context)

            if (context != null) {
                list?.addItemDecoration(
                    HorizontalDividerItemDecoration.Builder(requireContext())
                        .colorResId(Application.instance.appData.currentTheme.listDividerColor)
                        .build())
            }
        }
    }

    internal fun createAdapter() {
        // The adapter receives the current list references, so it must be rebuilt whenever
        // listData or chapters is reassigned.
        adapter = PlayerBookmarkListAdapter(listData, chapters)
        adapter?.setListener(object : PlayerBookmarkListAdapter.BookmarkListListener {
            override fun onItemClick(v: View, position: Int) {
                listData?.also {
                    val selectedBookmark = it[position]

                    // Sticky, so a subscriber that registers after this fragment's activity
                    // finishes still receives the chosen chapter and time.
                    EventBus.getDefault().postSticky(EventBookmarkSelection(selectedBookmark.chapterId, selectedBookmark.time))

                    activity?.finish()
                }
            }

            override fun onOverflowButtonClick(view: View, position: Int) {
                openMenu(position)
            }
        })

        list?.adapter = adapter
    }

    private fun openMenu(position: Int) {
        // position indexes listData directly, so it relies on the adapter keeping the same order
        // as the list.
        val bookmark = listData!![position]
        val menuItems = arrayOf(
            Kite.string.get(R.string.bookmark_options_update),
            Kite.string.get(R.string.bookmark_options_remove))

        AlertDialog.Builder(activity).apply {
            setItems(menuItems) { dialog, item ->
                when (item) {
                    // Indices follow menuItems: 0 is update and 1 is remove.
                    0 -> {
                        val chapterSelected: ProductChapter? = chapters?.firstOrNull { chapter ->
                            chapter.chapterId == bookmark.chapterId
                        }

                        // If no loaded chapter matches the bookmark's chapterId, the form is not
                        // opened.
                        chapterSelected?.also {
                            resultLauncher?.launch(PlayerBookmarkFormActivity.newIntent(
                                requireContext(),
                                FormMethodEnum.UPDATE,
                                product!!,
                                it,
                                bookmark
                            ))
                        }
                    }
                    1 -> {
                        deleteBookmark(bookmark)
                    }
                }
            }
        }.create().show()
    }

    private fun deleteBookmark(bookmark: LocalBookmark) {
        // Only the first bookmark with a matching id is removed, and this happens before the
        // service call, so the row disappears immediately.
        for (i in 0 until listData!!.size) {
            val obj = listData!![i]

            if (obj.id == bookmark.id) {
                listData!!.removeAt(i)
                break
            }
        }

        adapter?.notifyDataSetChanged()

        launch(Dispatchers.IO) {
            val response = BookmarkSystemService.remove(bookmark)

            // The local record is deleted only when the service reports success; otherwise it
            // stays stored and can reappear on the next load.
            if (response.response.success) {
                BookmarkRepository.removeById(bookmark.id)
            }

            launch(Dispatchers.Main) {
                Logger.d("Bookmark removed with success")
                // This runs whether or not the removal succeeded, so deleting the last bookmark
                // switches the screen to the error view.
                checkForEmptyListData()
            }
        }
    }

    override fun getScreenNameForAnalytics(): String {
        return "Marcações"
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_player_bookmark_list
    }

    companion object {

        /**
         * The product is stored under "product", the same key onGetArguments reads it from.
         */
        fun newInstance(product: Product) : PlayerBookmarkListFragment {
            val fragment = PlayerBookmarkListFragment()
            val arguments = Bundle()

            arguments.putParcelable("product", product)
            fragment.arguments = arguments

            return fragment
        }
    }
}
