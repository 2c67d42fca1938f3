/*
 * Shows a downloaded PDF in a viewer that swipes one page at a time and resumes at the page saved
 * as the reading pause. It connects the reader's top and bottom option fragments and the bookmark
 * and chapter dialogs to page navigation. Loading runs on an IO coroutine that reads the pause,
 * then builds the viewer on the main thread; loadComplete and onPageChanged then refresh the page
 * count, bookmark sticker, bottom options and page label. Bookmarks and pauses store the
 * zero-based page index as a string under "pdf-page" in their data map. Consumption start and end
 * positions, shared with the base class, are page indexes; savePlayInfo records them as local
 * events, and onPause saves the pause, play info and settings.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.SeekBar
import android.widget.TextView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.dialog.ReaderBookmarkListDialog
import br.com.brisatia.ubookapp.dialog.ReaderChapterListDialog
import br.com.brisatia.ubookapp.ui.activity.ReaderActivity
import br.com.brisatia.ubookapp.utils.TypeUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import com.brisatia.domain.Download
import com.brisatia.domain.EbookChapter
import com.brisatia.domain.Event
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.LocalPause
import com.brisatia.domain.Product
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.repository.BookmarkRepository
import com.brisatia.repository.EventRepository
import com.brisatia.repository.PauseRepository
import com.brisatia.systemservice.BookmarkSystemService
import com.brisatia.systemservice.PauseSystemService
import com.brisatia.time.DateTime
import com.brisatia.util.Logger

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as the PDF viewer's page, load and error callback and as listener for the option fragments
 * and dialogs; every navigation path (tap zones, seek bar, chapter list, bookmark list) ends in
 * goToPage.
 */
class ReaderPDFFragment : ReaderBaseFragment(), OnPageChangeListener, OnLoadCompleteListener,
    OnPageErrorListener, ReaderTopOptionsFragment.ReaderTopOptionsFragmentListener,
    ReaderBottomOptionsFragment.ReaderBottomOptionsFragmentListener,
    ReaderBookmarkListDialog.ReaderBookmarkListDialogListener,
    ReaderChapterListDialog.ReaderChapterListDialogListener {

    /**
     * Only read here, by savePlayInfo, which writes it with toString as the "progress" value, so
     * while it is null that value is the text "null".
     */
    var percentagePage: Double? = null
    var readerPdf: PDFView? = null
    /**
     * Zero-based index of the shown page, set by onPageChanged and goToPage; the label shows it
     * plus one, while bookmarks and pauses store it unchanged.
     */
    var currentPageIndex: Int = 0

    private var sbBrightness: SeekBar? = null
    private var tvCurrentPage: TextView? = null
    /**
     * Stays 0 until loadComplete; savePause uses that to skip saving before the document exists.
     */
    private var totalPages: Int = 0
    /**
     * Lets the brightness button and a center tap toggle or hide the bar without checking view
     * visibility.
     */
    private var isSeekBarVisible: Boolean = false
    /**
     * Kept from onAttach so showBookmarkSticker can reach the hosting ReaderActivity's top options
     * fragment.
     */
    private var activityContext: Context? = null

    /**
     * Percent of screen width for the left tap zone; centerOffset is the width of the middle zone.
     * With a 1080 px width, left ends at 324 and the right zone starts at 324 + 432 = 756.
     */
    private val sideOffset: Int = 30
    private val centerOffset: Int = 40

    override fun getFragmentLayout(): Int =
        R.layout.fragment_reader_pdf

    override fun getScreenNameForAnalytics(): String =
        "Reader - PDF"

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Starts with the reader options hidden; the call runs in a coroutine of the fragment's
        // scope.
        launch { showReaderOptions(activity, false, false) }
    }

    override fun getViewBackgroundColor(): Int =
        Application.instance.appData.currentTheme.containerBackgroundColor

    override fun createAll(view: View) {
        super.createAll(view)

        UIUtil.setActivityAsFullScreen(activity)

        readerPdf = view.findViewById(R.id.pdfView)

        sbBrightness = view.findViewById(R.id.sbBrightness)
        // The track is tinted white with SRC_ATOP and the thumb with SRC_IN, so both draw white
        // over their original shapes.
        sbBrightness?.progressDrawable?.setColorFilter(
            PorterDuffColorFilter(
                Kite.color.get(R.color.white),
                PorterDuff.Mode.SRC_ATOP
            )
        )
        sbBrightness?.thumb?.setColorFilter(
            PorterDuffColorFilter(
                Kite.color.get(R.color.white),
                PorterDuff.Mode.SRC_IN
            )
        )

        tvCurrentPage = view.findViewById(R.id.tvCurrentPage)

        // A fresh empty list means loadTOC, run after the document loads, fills it from nothing.
        chapterList = ArrayList()
        val filePath = EnvironmentHelper.getPdfDownloadFilePath(product.catalogId, false)

        // The viewer is built from the local downloaded file, so the document must already be on
        // disk.
        displayFromFile(File(filePath))

    }

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)

        // The product is required and the non-null assertion throws if it is missing; the download
        // may be absent.
        product = arguments.getParcelable(EXTRA_PARAM_PRODUCT)!!
        download = arguments.getParcelable(EXTRA_PARAM_DOWNLOAD)
        // Reads the preview flag under ReaderTelnetroFragment's key, not this class's private
        // EXTRA_PARAM_PREVIEW_MODE. The arguments only match when both constants hold the same
        // string, as newInstance writes under the local one.
        previewMode = arguments.getBoolean(ReaderTelnetroFragment.EXTRA_PARAM_PREVIEW_MODE)
    }

    private fun displayFromFile(file: File) {
        // loadPause reads the repository, so it runs on IO, while the viewer has to be configured
        // on the main thread below.
        launch(Dispatchers.IO) {
            val pauseAsString = loadPause()
            // No stored pause gives an empty string and page 0; a stored value that is not an
            // integer makes toInt throw.
            val pageNumber = if (pauseAsString.isNotEmpty()) pauseAsString.toInt() else 0

            withContext(Dispatchers.Main) {
                // defaultPage opens at the paused index. Horizontal swiping with pageSnap and
                // pageFling moves one page per gesture, and load starts rendering, after which
                // loadComplete, onPageChanged and onPageError call back into this fragment.
                readerPdf?.fromFile(file)
                    ?.onPageChange(this@ReaderPDFFragment)
                    ?.enableAnnotationRendering(true)
                    ?.onLoad(this@ReaderPDFFragment)
                    ?.pageSnap(true)
                    ?.defaultPage(pageNumber)
                    ?.autoSpacing(true)
                    ?.pageFling(true)
                    ?.swipeHorizontal(true)
                    ?.onPageError(this@ReaderPDFFragment)
                    ?.onTap { e ->
                        handleTapAndSwipe(e!!)
                        // The viewer is always told the tap was not consumed, whatever
                        // handleTapAndSwipe returned.
                        false
                    }
                    ?.load()
            }
        }
    }

    override fun loadComplete(nbPages: Int) {
        // Bookmarks are loaded only once the document is ready, so the sticker check below has a
        // list to compare against.
        bookmarkList = loadBookmarkList(product)

        // The count comes from the viewer itself rather than the nbPages argument.
        totalPages = readerPdf!!.pageCount
        updateBookmarkOnCurrentPage()
        updateReaderOptionsPageInformation()
        loadTOC()
        updateCurrentPage()
    }

    override fun onPageChanged(page: Int, pageCount: Int) {
        // The viewer reports a zero-based page, which is the same index bookmarks and pauses use.
        currentPageIndex = page
        updateCurrentPage()
        updateBookmarkOnCurrentPage()
        updateReaderOptionsPageInformation()
    }

    override fun onPageError(page: Int, t: Throwable) {
        // Page errors are only logged; the viewer keeps showing the other pages.
        Logger.i("[ReaderPDFFragment : onPageError] Erro ao carregar a página")
    }


    /**
     * Called when the user selected a bookmark on the Reader Bookmark List Dialog.
     *
     * @param bookmark Bookmark that was tapped in the list.
     */
    override fun onReaderBookmarkListSelectedBookmark(bookmark: LocalBookmark) {
        // Only bookmarks with a "pdf-page" entry lead anywhere; any other selection is ignored.
        if (bookmark.data != null && bookmark.data.containsKey("pdf-page")) {
            val pageNumberAsString = TypeUtil.getStringFromObject(bookmark.data["pdf-page"], "")
            // The span read so far is recorded before both positions are reset to the target page,
            // so each jump starts a new consumption span.
            savePlayInfo()
            consumptionStartPosition = pageNumberAsString.toInt()
            consumptionEndPosition = pageNumberAsString.toInt()
            goToPage(pageNumberAsString.toInt())
        }
    }

    /**
     * Method called when the user wants to delete a bookmark from the Reader Bookmark List
     * Dialog.
     *
     * This function makes sure the bookmark will be deleted remotely. If it fails, it never
     * deletes from local at all.
     *
     * @param bookmark Bookmark selected to be deleted.
     */
    override fun onReaderBookmarkListDeleteBookmark(bookmark: LocalBookmark) {
        Logger.d("[ReaderPdfFragment : onReaderBookmarkListDeleteBookmark]")

        // The progress dialog is shown on the calling thread before the IO work and hidden on the
        // main thread once the list is reloaded.
        UIUtil.showProgressDialog(
            context,
            Kite.string.get(R.string.dialog_title),
            Kite.string.get(R.string.dialog_progress_processing),
            false
        )

        launch(Dispatchers.IO) {
            var removed = false

            // Only continues when a bookmark with the same id is in the currently loaded list.
            for (c in 0 until bookmarkList.size) {
                if (bookmarkList[c].id == bookmark.id) {
                    removed = true
                    break
                }
            }

            if (removed) {
                // Remove the bookmark remotely; the local copy is only removed when that succeeds.
                val bookmarkResult = BookmarkSystemService.remove(bookmark)
                if (bookmarkResult.response.success) {
                    BookmarkRepository.removeById(bookmark.id)
                    Logger.d("[ReaderPdfFragment : onReaderBookmarkListDeleteBookmark] Bookmark deletado com sucesso")
                } else {
                    Logger.d("[ReaderPdfFragment : onReaderBookmarkListDeleteBookmark] Falha ao deletar o Bookmark remoto")
                }
                // The list is reloaded from the repository whatever the remote result was, so it
                // mirrors what is stored locally.
                bookmarkList = loadBookmarkList(product)

                withContext(Dispatchers.Main) {
                    UIUtil.hideProgressDialog()
                    updateBookmarkOnCurrentPage()
                }
            }
        }
    }

    /**
     * Method called when the user selected a chapter reader from the chapter list.
     *
     * @param chapter Reader chapter that was selected.
     */
    override fun onReaderChooseChapterListDialogListenerClicked(chapter: EbookChapter) {
        // chapterIndex holds the page index taken from the PDF outline by loadTOC, so it is used
        // directly as a page target.
        savePlayInfo()
        // Both positions are reset to the chapter's page before jumping to it.
        consumptionStartPosition = chapter.chapterIndex
        consumptionEndPosition = chapter.chapterIndex
        goToPage(chapter.chapterIndex)
    }

    /**
     * Method called when the user wants to see the bookmark list dialog during reading.
     */
    override fun onReaderBottomOptionsBtShowBookmarkListClick() {
        // The dialog is given the catalog id and engine, and this fragment receives its select and
        // delete callbacks.
        val bookmarkDialog = ReaderBookmarkListDialog.newInstance(product.catalogId, product.engine)
        bookmarkDialog.setListener(this)
        bookmarkDialog.show(parentFragmentManager, "")
    }

    /**
     * Method called when the user seeks for a page.
     *
     * @param currentSeekedPage current seeked page.
     */
    override fun onReaderBottomOptionGoToSeekedPage(currentSeekedPage: Int) {
        savePlayInfo()
        // The seeked page goes through goToPage, which clamps it into the document's range.
        consumptionStartPosition = currentSeekedPage
        consumptionEndPosition = currentSeekedPage
        goToPage(currentSeekedPage)
    }

    /**
     * Method called when the user wants to the chapter list dialog during reading.
     */
    override fun onReaderBottomOptionsBtShowChapterListClick() {
        showChapterListDialog(this)
    }

    /**
     * Method called when the user closes the reader view.
     */
    override fun onReaderTopOptionsBtCloseClick() {
        // close runs on the main dispatcher.
        launch(Dispatchers.Main) { close() }
    }

    /**
     * Method called when the user wants to share a book.
     */
    override fun onReaderTopOptionsBtShareClick() {
        Utils.share(context, product)
    }

    /**
     * Method called when the user wants to bookmark the current page.
     */
    override fun onReaderTopOptionsBtAddBookmarkClick() {
        Logger.d("[ReaderPDFFragment : onReaderTopOptionsBtAddBookmarkClick]")

        UIUtil.showDoubleChoiceAlert(
            context,
            Kite.string.get(R.string.dialog_message_add_bookmark),
            Kite.string.get(R.string.dialog_title),
            Kite.string.get(R.string.dialog_yes_button),
            Kite.string.get(R.string.dialog_no_button),
            {
                UIUtil.showProgressDialog(
                    context,
                    Kite.string.get(R.string.dialog_title),
                    Kite.string.get(R.string.dialog_progress_processing),
                    false
                )
                launch(Dispatchers.IO) {

                    // Prepare data to add bookmark
                    val data = HashMap<String, String>()
                    // The bookmark stores the zero-based index of the page shown when the
                    // confirmation was accepted.
                    data["pdf-page"] = currentPageIndex.toString()

                    val newBookmark = LocalBookmark(
                        product.id, 0, product.catalogId, product.catalogType,
                        0, 0, DateTime.getCurrentDateTime(), CustomerHelper.getToken(), "",
                        0, false, false, "ebook", data,
                        DateTime.getCurrentDateTime(), DateTime.getCurrentDateTime()
                    )

                    // The repository assigns the id, and the row read back by id is what is sent
                    // remotely and added to the list.
                    val newBookmarkId = BookmarkRepository.insert(newBookmark)
                    val bookmark = BookmarkRepository.findById(newBookmarkId)

                    // The remote add's result is not checked; the local bookmark stays either way.
                    BookmarkSystemService.add(bookmark)

                    bookmarkList.add(bookmark)
                    // Reloading replaces the list with the repository's contents, so the sticker
                    // check reflects what is stored.
                    bookmarkList = loadBookmarkList(product)

                    withContext(Dispatchers.Main) {
                        UIUtil.hideProgressDialog()
                        updateBookmarkOnCurrentPage()
                    }

                    Logger.i("[ReaderPDFFragment : onReaderTopOptionsBtAddBookmarkClick] Novo bookmark inserido com sucesso")
                }
            }
        )
    }

    /**
     * Method called when the user wants to remove a bookmark from the current page.
     *
     * The bookmark is removed remotely first; the local copy is only deleted when that succeeds.
     */
    override fun onReaderTopOptionsBtRemoveBookmarkClick() {
        Logger.d("[ReaderPdfFragment : onReaderTopOptionsBtRemoveBookmarkClick]")

        UIUtil.showDoubleChoiceAlert(
            context,
            Kite.string.get(R.string.dialog_message_remove_bookmark_from_page),
            Kite.string.get(R.string.dialog_title),
            Kite.string.get(R.string.dialog_yes_button),
            Kite.string.get(R.string.dialog_no_button),
            {
                UIUtil.showProgressDialog(
                    context,
                    Kite.string.get(R.string.dialog_title),
                    Kite.string.get(R.string.dialog_progress_processing),
                    false
                )
                launch(Dispatchers.IO) {

                    // Stops at the first bookmark on the current page, so if several share that
                    // page only one is removed per confirmation.
                    for (b in bookmarkList) {
                        if (b.data != null && b.data.containsKey("pdf-page") &&
                            TypeUtil.getStringFromObject(b.data["pdf-page"], "").toInt() == currentPageIndex
                        ) {
                            // Remove the bookmark remotely, then locally if that succeeded.
                            val bookmarkResult = BookmarkSystemService.remove(b)
                            if (bookmarkResult.response.success) {
                                BookmarkRepository.removeById(b.id)
                                Logger.d("[ReaderPdfFragment : onReaderTopOptionsBtRemoveBookmarkClick] Bookmark deletado com sucesso")
                            } else {
                                Logger.d("[ReaderPdfFragment : onReaderTopOptionsBtRemoveBookmarkClick] Falha ao deletar o Bookmark")
                            }

                            break
                        }
                    }

                    // Load the bookmarks again.
                    bookmarkList = loadBookmarkList(product)

                    withContext(Dispatchers.Main) {
                        UIUtil.hideProgressDialog()
                        updateBookmarkOnCurrentPage()
                    }
                }
            }
        )
    }

    override fun onReaderTopOptionsBtShowEbookSettingsClick() {
        // Not used on PDF.
    }

    override fun onReaderTopOptionsBtChangeBrightnessClick(view: View) {
        // The same button shows the brightness bar or hides it, depending on the tracked state.
        if (isSeekBarVisible) {
            hideSeekBar()
        } else {
            showSeekBarToChangeBrightness()
        }
    }

    /**
     * Save the current page as the reading pause, locally and remotely.
     */
    override fun savePause() {
        // Preview sessions never store a pause, so the next full open does not resume from a
        // preview.
        if (previewMode) {
            Logger.e("[ReaderPDFFragment : savePause] Cannot save Pause on preview mode.")
            return
        }

        // Nothing to save before the document has loaded.
        if (totalPages <= 0) return

        launch(Dispatchers.IO) {

            // Prepare data to pause.
            val data = HashMap<String, String>()
            data["pdf-page"] = "$currentPageIndex"

            // The lookup result is treated as always present; an id above 0 marks an existing
            // pause. In that case its chapter id, time and creation date are kept, and otherwise
            // the ids are 0.
            val actualPauseFindById = PauseRepository.findByCatalogId(product.catalogId)
            val pause: LocalPause
            pause = if (actualPauseFindById.id > 0) {
                LocalPause(
                    product.id, actualPauseFindById.chapterId, product.catalogId,
                    product.catalogType, actualPauseFindById.time,
                    DateTime.getCurrentDateTime(), CustomerHelper.getToken(),
                    false, "ebook", 0, "not-set", data, actualPauseFindById.createdAt
                )
            } else {
                LocalPause(
                    0, 0, product.catalogId, product.catalogType, 0,
                    DateTime.getCurrentDateTime(), CustomerHelper.getToken(), false,
                    "ebook", 0, "not-set", data, actualPauseFindById.createdAt
                )
            }

            // The local pause is written first and kept even when the remote save below fails.
            PauseRepository.add(pause)
            Logger.i("[ReaderPDFFragment : savePause] Pause local salvo com sucesso")

            // Save the pause remotely as well.
            val pauseAddResult = PauseSystemService.save(pause)
            if (pauseAddResult.response.success) {
                Logger.i("[ReaderPDFFragment : savePause] Pause remoto salvo com sucesso")
            } else {
                Logger.i("[ReaderPDFFragment : savePause] Falha ao salvar o pause remoto")
            }
        }
    }

    private fun updateReaderOptionsPageInformation() {
        // Does nothing when the host is not a ReaderActivity or its bottom options fragment is not
        // created yet.
        val activity = activity as? ReaderActivity
        if (activity != null) {
            val readerBottomOptionsFragmentInstance = activity.readerBottomOptionsFragment

            if (readerBottomOptionsFragmentInstance != null) {
                // The bottom options receive the total and current index, then redraw their seek
                // bar and page text.
                readerBottomOptionsFragmentInstance.totalPages = totalPages
                readerBottomOptionsFragmentInstance.currentPageIndex = currentPageIndex
                readerBottomOptionsFragmentInstance.showSeekBarToChangeChapter()
                readerBottomOptionsFragmentInstance.updatePageInformation()

                // Keep the furthest page reached as the consumption end.
                if (currentPageIndex > consumptionEndPosition) {
                    consumptionEndPosition = currentPageIndex
                }

                // Maximum page number is the total pages.
                consumptionTotalSize = totalPages

                // The chapter button appears only when the PDF has an outline; in preview mode it
                // is shown but disabled.
                if (chapterList.isNotEmpty()) {

                    readerBottomOptionsFragmentInstance.showChapterListButton(true)

                    if (previewMode) {
                        readerBottomOptionsFragmentInstance.disableChapterListButton()
                    }
                } else {
                    readerBottomOptionsFragmentInstance.showChapterListButton(false)
                }
            }
        }
    }

    override fun updateBookmarkOnCurrentPage() {
        // The sticker shows when any bookmark's stored page equals the current index; a
        // non-numeric stored page makes toInt throw.
        for (b in bookmarkList) {
            if (b.data != null && b.data.containsKey("pdf-page") &&
                TypeUtil.getStringFromObject(b.data["pdf-page"], "").toInt() == currentPageIndex
            ) {
                showBookmarkSticker(true)
                return
            }
        }

        showBookmarkSticker(false)
    }

    override fun clearCurrentPage() {
        // Empties the page label.
        tvCurrentPage?.text = ""
    }

    /**
     * savePause and savePlayInfo only launch coroutines, so their writes finish after onPause has
     * returned.
     */
    override fun onPause() {
        super.onPause()
        savePause()
        savePlayInfo()
        saveReaderSettings()
    }

    override fun onBackPressed(): Boolean {
        // close is launched on the main dispatcher and false is returned right away.
        launch(Dispatchers.Main) { close() }
        return false
    }

    private fun loadPause(): String {
        Logger.d("[ReaderPDFFragment : loadPause]")

        // A missing pause, or one without "pdf-page", leaves the result empty.
        val pause = PauseRepository.findByCatalogId(product.catalogId)
        var pageNumberAsString = ""

        // Get current page index
        if (pause != null && pause.data != null && pause.data.containsKey("pdf-page")) {
            pageNumberAsString = TypeUtil.getStringFromObject(pause.data["pdf-page"], "")
            // Resuming sets both positions to the paused page, so the next consumption span starts
            // where reading left off.
            consumptionStartPosition = pageNumberAsString.toInt()
            consumptionEndPosition = pageNumberAsString.toInt()
        }
        Logger.i("[ReaderPDFFragment : loadPause] Pause carregado com sucesso")
        // The empty string is what displayFromFile turns into page 0.
        return pageNumberAsString
    }

    override fun hideSeekBar() {
        if (sbBrightness != null) {
            // The fade-out starts and the bar is set to GONE at once.
            val anim_fade_out = AnimationUtils.loadAnimation(context, R.anim.fade_out)

            sbBrightness?.startAnimation(anim_fade_out)
            sbBrightness?.visibility = View.GONE
            isSeekBarVisible = false
        }
    }

    override fun showSeekBarToChangeBrightness() {
        if (sbBrightness != null) {
            sbBrightness?.visibility = View.VISIBLE
            isSeekBarVisible = true

            val animFadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in)
            sbBrightness?.startAnimation(animFadeIn)

            // Brightness is kept as a 0 to 1 fraction and the bar runs 0 to 100, so 0.45 becomes
            // 45; without a saved value the bar starts at 100.
            val progressValue = (Application.instance.appData.readerSettings!!.brightness * 100).toInt()
            if (Application.instance.appData.readerSettings != null) {
                if (Application.instance.appData.readerSettings!!.hasSetBrightness) {
                    sbBrightness?.progress = progressValue
                } else {
                    sbBrightness?.progress = 100
                }
            }

            // A new listener is set each time the bar is shown, replacing the previous one.
            sbBrightness?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                // Holds the last reported progress; onStopTrackingTouch reads seekBar.progress
                // instead.
                private var progress: Int = 0

                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    this.progress = progress
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    val window = activity?.window

                    val layout = window?.attributes

                    // A bar at 60 gives 0.6; writing the attributes back to the window is what
                    // applies it.
                    val brightnessValue = seekBar.progress / 100f
                    layout?.screenBrightness = brightnessValue

                    window?.attributes = layout

                    // The value and the hasSetBrightness flag are saved so the next time the bar
                    // opens it starts at this level.
                    Application.instance.appData.readerSettings?.brightness = brightnessValue
                    Application.instance.appData.readerSettings?.hasSetBrightness = true

                    seekBar.startAnimation(
                        AnimationUtils.loadAnimation(
                            context, R.anim.fade_out
                        )
                    )
                    seekBar.visibility = View.GONE

                    isSeekBarVisible = false
                }
            })
        }
    }

    private fun loadTOC() {
        if (readerPdf != null) {
            // Only the top-level outline entries are read; nested child entries are not walked.
            for (bookmark in readerPdf!!.tableOfContents) {
                // The outline page index is a Long and is narrowed to Int to be used as the
                // chapter's page.
                val chapter = EbookChapter(bookmark.title, bookmark.pageIdx.toInt(), "")
                chapterList.add(chapter)
            }
        }
    }

    override fun showBookmarkSticker(show: Boolean) {
        // Nothing happens when the fragment is not attached to a ReaderActivity.
        if (activityContext is ReaderActivity) {
            val topOptionsFragment = (activityContext as ReaderActivity).readerTopOptionsFragment
            if (topOptionsFragment != null) {

                // The ebook settings button is hidden each time, since the PDF reader has no such
                // settings.
                topOptionsFragment.hideBtShowReaderSettings()

                if (show) {
                    topOptionsFragment.showBtAddBookmark(false)
                    topOptionsFragment.showBtRemoveBookmark(true)
                } else {
                    topOptionsFragment.showBtAddBookmark(true)
                    topOptionsFragment.showBtRemoveBookmark(false)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        activityContext = context
    }

    override fun updateCurrentPage() {
        // While the reader options are visible the label is left as it is.
        if (readerOptionsVisible) return

        // The label is one-based: index 0 shows "1".
        tvCurrentPage?.text = (currentPageIndex + 1).toString()
    }

    private fun goToNext() {
        goToPage(this.currentPageIndex + 1)
    }

    private fun goToPrevious() {
        goToPage(this.currentPageIndex - 1)
    }

    /**
     * Clamps the target, so with 10 pages 12 becomes 9 and -1 becomes 0; before the document loads
     * totalPages is 0 and any target becomes -1.
     */
    private fun goToPage(GoToPage: Int) {
        var nextPage = GoToPage

        if (nextPage >= totalPages) {
            nextPage = totalPages - 1
        } else if (nextPage < 1) {
            nextPage = 0
        }

        // Keep the furthest page reached as the consumption end.
        if (nextPage > consumptionEndPosition) {
            consumptionEndPosition = nextPage
        }

        // After the jump, the label, bottom options and bookmark sticker are refreshed for the new
        // index.
        readerPdf?.jumpTo(nextPage)
        updateCurrentPage()
        updateReaderOptionsPageInformation()
        updateBookmarkOnCurrentPage()
    }

    internal fun handleTapAndSwipe(e: MotionEvent): Boolean {
        // Only the down action counts and returns true; every other action returns false.
        if (e.action == MotionEvent.ACTION_DOWN) {
            val range = e.x
            val screenWidth = UIUtil.getScreenWidth().toFloat()
            val leftSide = sideOffset * screenWidth / 100f
            val center = screenWidth * centerOffset / 100f

            // Both boundaries are inclusive: x equal to leftSide goes back, and x equal to
            // leftSide + center goes forward.
            if (range <= leftSide) {
                goToPrevious()
            } else if (range >= leftSide + center) {
                goToNext()
            } else {
                // A middle tap toggles the options, refreshes their page data and hides the
                // brightness bar if it is open.
                showReaderOptions(activity, !readerOptionsVisible, true)
                updateReaderOptionsPageInformation()

                if (isSeekBarVisible) {
                    hideSeekBar()
                }
            }

            return true
        }

        return false
    }

    private fun savePlayInfo() {
        Logger.d("[ReaderPDFFragment : savePlayInfo]")

        // Preview sessions record no elapsed or consumption events.
        if (previewMode) {
            Logger.e("[ReaderPDFFragment : savePlayInfo] Cannot save consumption on preview mode.")
            return
        }

        launch(Dispatchers.IO) {
            // The elapsed event carries the catalog id, a timestamp in seconds, percentagePage as
            // progress and the customer token.
            val data = HashMap<String, String>()
            data["catalog-id"] = product.catalogId.toString()
            data["event-at"] = DateTime.getCurrentTimestampInSecondsAsString()
            data["progress"] = percentagePage.toString()
            data["token"] = TypeUtil.getSafeString(CustomerHelper.getToken())
            data["source"] = "android"

            val playEvent = Event(0, "elapsed", data, false, DateTime.getCurrentDateTime())
            // Both events are only inserted into the local event repository here.
            EventRepository.insert(playEvent)

            val consumptionData = HashMap<String, String>()
            consumptionData["token"] = CustomerHelper.getToken()
            consumptionData["active-subscription-id"] = CustomerHelper.getSubscriptionId().toString()
            // consumptionSourceId comes from the base class; its ebook value identifies this
            // source.
            consumptionData["content-consumption-source-id"] = consumptionSourceId.ebook.toString()
            consumptionData["source-id"] = product.catalogId.toString()
            consumptionData["source-chapter-id"] = "0"
            consumptionData["unique-id"] = UUID.randomUUID().toString()
            // This timestamp is in milliseconds, while the elapsed event above uses seconds.
            consumptionData["event-at"] = DateTime.getCurrentTimestampInMillisecondsAsString()
            // The positions are page indexes and total-size is the page count: opening at page 3,
            // reading to page 7 of 120 sends 3, 7 and 120.
            consumptionData["start-position"] = this@ReaderPDFFragment.consumptionStartPosition.toString()
            consumptionData["end-position"] = this@ReaderPDFFragment.consumptionEndPosition.toString()
            consumptionData["total-size"] = this@ReaderPDFFragment.consumptionTotalSize.toString()
            consumptionData["chapter-file"] = ""
            consumptionData["chapter-revision"] = "0"

            if (previewMode) {
                consumptionData["is-preview"] = "yes"
            } else {
                consumptionData["is-preview"] = "no"
            }

            EventRepository.insert(Event(0, "consumption", consumptionData, false, DateTime.getCurrentDateTime()))

            Logger.i("[ReaderPDFFragment : savePlayInfo] Play info adicionado com sucesso")
            Logger.d("[ReaderPDFFragment : savePlayInfo] Elapsed: $playEvent")
            Logger.d("[ReaderPDFFragment : savePlayInfo] Consumption: $consumptionData")
        }
    }

    companion object {

        const val EXTRA_PARAM_PRODUCT = "product"
        const val EXTRA_PARAM_DOWNLOAD = "download"
        /**
         * newInstance writes the list id into the arguments, but onGetArguments does not read it.
         */
        private const val EXTRA_PARAM_LIST_ID = "list-id"
        /**
         * newInstance writes under this key, while onGetArguments reads with
         * ReaderTelnetroFragment's constant.
         */
        private const val EXTRA_PARAM_PREVIEW_MODE = "preview-mode"

        /**
         * Packs the product, optional download, list id and preview flag into the arguments bundle
         * that onGetArguments later reads.
         */
        fun newInstance(
            bookObj: Product,
            download: Download?,
            listId: Long,
            previewMode: Boolean
        ): ReaderPDFFragment {
            val bookFragment = ReaderPDFFragment()

            val bundle = Bundle()
            bundle.putParcelable(EXTRA_PARAM_PRODUCT, bookObj)
            bundle.putParcelable(EXTRA_PARAM_DOWNLOAD, download)
            bundle.putLong(EXTRA_PARAM_LIST_ID, listId)
            bundle.putBoolean(EXTRA_PARAM_PREVIEW_MODE, previewMode)
            bookFragment.arguments = bundle

            return bookFragment
        }
    }
}
