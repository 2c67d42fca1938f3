/*
 * Base screen for the ebook reader that other reader fragments extend: it holds the open product,
 * its chapter list, bookmarks and reading positions, and gives empty hook methods that subclasses
 * override. showReaderOptions moves the ReaderActivity's top and bottom option panels in or out
 * and calls the page hooks. It does this only when the host is a ReaderActivity. The chapter and
 * settings dialogs go through childFragmentManager, so they belong to this fragment. Reader
 * settings are saved on the IO dispatcher through the fragment's own coroutine scope. Bookmarks
 * are read from BookmarkRepository.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.Context
import androidx.fragment.app.FragmentActivity
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.dialog.ReaderChapterListDialog
import br.com.brisatia.ubookapp.dialog.ReaderSettingsDialog
import br.com.brisatia.ubookapp.enums.ReaderThemeEnum
import br.com.brisatia.ubookapp.ui.activity.ReaderActivity
import com.cioccarellia.kite.Kite
import com.brisatia.domain.Download
import com.brisatia.domain.EbookChapter
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.Product
import com.brisatia.repository.BookmarkRepository
import com.brisatia.systemservice.CustomerSettingsSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class ReaderBaseFragment : BaseFragment() {

    /**
     * Must be assigned before it is read, or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var product: Product
    protected var listId = 0L
    protected var download: Download? = null

    /**
     * Public and mutable so the host and subclasses can fill it; showChapterListDialog passes
     * whatever this list holds when the dialog is built.
     */
    var chapterList = ArrayList<EbookChapter>()
    var consumptionTotalSize = 100
    var consumptionStartPosition = 0
    var consumptionEndPosition = 0
    var bookmarkList = ArrayList<LocalBookmark>()

    /**
     * Empty defaults; showReaderOptions calls updateCurrentPage when the bottom panel hides and
     * clearCurrentPage when it shows, so subclasses override these to redraw the page indicator.
     */
    protected open fun updateCurrentPage() { }
    protected open fun clearCurrentPage() { }
    open fun updateBookmarkOnCurrentPage() { }
    protected open fun savePause() { }
    protected open fun hideSeekBar() { }
    protected open fun showSeekBarToChangeBrightness() { }
    open fun showBookmarkSticker(bookmarked: Boolean) { }
    /**
     * The base version returns 0 for every theme.
     */
    protected open fun getReaderCurrentPageColor(theme: ReaderThemeEnum): Int { return 0 }

    /**
     * The top panel is hidden by moving it to minus this height, so it sits just above the screen;
     * the bottom panel is moved down by its own height below.
     */
    protected open fun getReaderOptionsTopHeight(): Float { return Kite.dimension.get(R.dimen.reader_options_top_fragment_height) }
    protected open fun getReaderOptionsBottomHeight(): Float { return Kite.dimension.get(R.dimen.reader_options_bottom_fragment_height) }

    protected var readerOptionsVisible = false
    var previewMode = false

    override fun getScreenNameForAnalytics(): String {
        return "Reader"
    }

    override fun getScreenTypeForAnalytics(): String {
        return "reader"
    }

    public fun showChapterListDialog(chapterListDialogListener: ReaderChapterListDialog.ReaderChapterListDialogListener) {
        val chapterListDialogFragment = ReaderChapterListDialog.newInstance(chapterList)
        chapterListDialogFragment.setListener(chapterListDialogListener)
        chapterListDialogFragment.show(childFragmentManager, null)
    }

    // Slides the top and bottom option panels of the reader activity in or out of view
    fun showReaderOptions(context: Context?, visible: Boolean, animated: Boolean) {
        // With any other host, or a null context, nothing moves and readerOptionsVisible keeps its
        // old value.
        if (context is ReaderActivity) {
            if (context.readerTopOptionsFragment != null) {
                if (visible) {
                    context.readerTopOptionsFragment?.view?.let {
                        // The animated path moves the view with ViewPropertyAnimator; otherwise y
                        // is set at once.
                        if (animated) it.animate().y(0f)
                        else it.y = 0f
                    }
                }
                else {
                    context.readerTopOptionsFragment?.view?.let {
                        if (animated) it.animate().y(-getReaderOptionsTopHeight())
                        else it.y = -getReaderOptionsTopHeight()
                    }
                }

                // This is set again after the bottom panel, so the flag follows the request when
                // either panel exists.
                this.readerOptionsVisible = visible
            }

            if (context.readerBottomOptionsFragment != null) {
                // The chapter list button is turned on for both show and hide.
                context.readerBottomOptionsFragment!!.showChapterListButton(true)
                if (visible) {
                    context.readerBottomOptionsFragment?.view?.let {
                        if (animated) it.animate().y(0f)
                        else it.y = 0f

                        // clearCurrentPage runs only when the bottom panel has a view, and in the
                        // animated case it runs while the slide is still playing.
                        clearCurrentPage()
                    }
                }
                else {
                    context.readerBottomOptionsFragment?.view?.let {
                        if (animated) it.animate().y(getReaderOptionsBottomHeight())
                        else it.y = getReaderOptionsBottomHeight()

                        updateCurrentPage()
                    }
                }

                this.readerOptionsVisible = visible
            }
        }
    }

    /**
     * Does nothing when the fragment is detached and activity is null.
     */
    open protected fun close() {
        activity?.finish()
    }

    open protected fun showSettingDialog(readerSettingsDialogListener: ReaderSettingsDialog.ReaderSettingsDialogListener, engineEnum: String) {
        val readerSettingsDialog = ReaderSettingsDialog.newInstance(engineEnum)

        readerSettingsDialog.setListener(readerSettingsDialogListener)
        readerSettingsDialog.show(childFragmentManager, "")
    }

    protected fun saveReaderSettings() {
        // Fire and forget: the save runs off the main thread and its result is not used here.
        launch(Dispatchers.IO) {
            CustomerSettingsSystemService.saveDefaultReaderSettings()
        }
    }

    /**
     * Open so that subclasses can load bookmarks another way; the base version asks the repository
     * by the product's catalogId.
     */
    open fun loadBookmarkList(product: Product): ArrayList<LocalBookmark> {
        return BookmarkRepository.findAllByCatalogIdOrderByBookmarkedAt(product.catalogId, false)
    }

}
