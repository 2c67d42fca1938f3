/*
 * Runs an EPUB reader screen on Readium. createAll parses the downloaded book, turns its table of
 * contents into depth-tagged link lists for chapter navigation, loads bookmarks and starts reading
 * back the saved pause. loadPublication then opens the file through the Streamer created in
 * createAll and places an EpubNavigatorFragment, built with the active theme colours, font size
 * and pause locator, as a child fragment. After that, a collector on the navigator's current
 * locator drives page tracking: it updates the bookmark button, saves the pause locally and
 * remotely, and refreshes page labels. Callbacks from the option bars and dialogs are handled on
 * coroutines launched from this fragment.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.commitNow
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.dialog.ReaderBookmarkListDialog
import br.com.brisatia.ubookapp.dialog.ReaderChapterListDialog
import br.com.brisatia.ubookapp.dialog.ReaderSettingsDialog
import br.com.brisatia.ubookapp.enums.ReaderThemeEnum
import br.com.brisatia.ubookapp.ui.activity.ReaderActivity
import br.com.brisatia.ubookapp.utils.ParcelableUtil
import br.com.brisatia.ubookapp.utils.TypeUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils
import com.cioccarellia.kite.Kite
import com.google.gson.Gson
import com.brisatia.domain.Download
import com.brisatia.domain.EbookChapter
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.LocalPause
import com.brisatia.domain.Product
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.io.FileHelper
import com.brisatia.repository.BookmarkRepository
import com.brisatia.repository.PauseRepository
import com.brisatia.systemservice.BookmarkSystemService
import com.brisatia.systemservice.PauseSystemService
import com.brisatia.time.DateTime
import com.brisatia.util.Logger
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.readium.r2.navigator.IR2Activity
import org.readium.r2.navigator.Navigator
import org.readium.r2.navigator.R2BasicWebView
import org.readium.r2.navigator.VisualNavigator
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.navigator.epub.EpubPreferences
import org.readium.r2.navigator.pager.R2EpubPageFragment
import org.readium.r2.navigator.pager.R2PagerAdapter
import org.readium.r2.navigator.pager.R2ViewPager
import org.readium.r2.navigator.util.EdgeTapNavigation
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.asset.FileAsset
import org.readium.r2.shared.publication.services.isRestricted
import org.readium.r2.shared.publication.services.protectionError
import org.readium.r2.shared.publication.services.positions
import org.readium.r2.streamer.Streamer
import org.readium.r2.streamer.parser.epub.EpubParser

/**
 * The listener interfaces let the top and bottom option bars, the bookmark, chapter and settings
 * dialogs, and the Readium navigator call back into this fragment. Calls to launch with no
 * receiver use this fragment as the CoroutineScope.
 */
class ReaderReadium2Fragment : ReaderBaseFragment(), IR2Activity, CoroutineScope,
    ReaderTopOptionsFragment.ReaderTopOptionsFragmentListener,
    ReaderBottomOptionsFragment.ReaderBottomOptionsFragmentListener,
    ReaderBookmarkListDialog.ReaderBookmarkListDialogListener,
    ReaderChapterListDialog.ReaderChapterListDialogListener,
    ReaderSettingsDialog.ReaderSettingsDialogListener,
    EpubNavigatorFragment.Listener {

    /**
     * Assigned in loadPublication right after the navigator fragment is committed.
     * addChangeChapterListener, onReaderSettingsFontSizeChanged and setCurrentResources read it
     * without a check, so they throw if they run before a publication has opened.
     */
    internal lateinit var navigatorFragment: EpubNavigatorFragment
    /**
     * The same instance as navigatorFragment, typed as a Navigator. addChangePagerListener checks
     * whether it is initialized; savePause, toggleActionBar and getCurrentChapterName read it
     * directly.
     */
    lateinit var navigator: Navigator

    private lateinit var streamer: Streamer
    /**
     * Pre-order list of (depth, link) pairs with depth 0 at the top level. It is filled from the
     * reading order when the publication has no table of contents.
     */
    private var tableOfContents: List<Pair<Int, Link>>? = null
    /**
     * Reading-order items at depth 0, each followed by its nested children. getCurrentChapterName
     * walks this list.
     */
    private var readingOrder: List<Pair<Int, Link>>? = null
    private var title: String? = null
    override lateinit var publication: Publication
    override lateinit var resourcePager: R2ViewPager
    override lateinit var publicationPath: String
    override lateinit var publicationIdentifier: String
    override lateinit var publicationFileName: String
    override lateinit var preferences: SharedPreferences

    /**
     * Set from the navigator locator on each emission. updateBookmarkOnCurrentPage compares it
     * with a bookmark's "epub-href" value.
     */
    var currentHREF = ""
    override val bookId: Long
        get() = product.catalogId
    var currentProgress: Float = 0.toFloat()
    private var userHasPausedBefore = false
    /**
     * Zero-based page index, equal to the locator position minus one. For example, position 5
     * gives index 4, which the page label shows as "5".
     */
    private var currentPageIndex: Int = 0
    /**
     * Passed as the initial location when the navigator factory is built in loadPublication, so it
     * must be set before that call to take effect.
     */
    var pauseLocator: Locator? = null
    /**
     * Computed by blocking on publication.positions() in createAll.
     */
    internal lateinit var positions: List<Locator>

    /**
     * Rebuilt by setInitialPreferences whenever the theme or font size changes. The navigator
     * factory uses it, and onReaderSettingsFontSizeChanged submits it to the live navigator.
     */
    internal lateinit var initialPreferences: EpubPreferences

    /**
     * backgroundsColors, textColors and appearanceValues are parallel lists. Index 0 serves
     * THEME_1, index 1 serves THEME_2 and index 2 serves THEME_3 in setActiveTheme, updateTheme
     * and setCurrentPageColorIndicator.
     */
    val backgroundsColors = mutableListOf("#ffffff", "#F9F0D8", "#000000")
    val textColors = mutableListOf("#000000", "#56472F", "#AAAAAA")
    val appearanceValues = listOf("readium-default-on", "readium-sepia-on", "readium-night-on")
    /**
     * Holds the (background, text) colour strings. It starts at the index 2 pair until
     * setActiveTheme picks another one.
     */
    private var activeTheme: Pair<String, String> = Pair(backgroundsColors[2], textColors[2])
    /**
     * Font scale given to EpubPreferences. updateFontSize divides the stored setting by 10, so 10
     * gives 1.0 and 14 gives 1.4.
     */
    private var activeFontSize: Double = 1.0
    /**
     * Table-of-contents rows plus their descendants, built in createAll. goToHREFAndPageNumber
     * searches it by href to jump to a chapter.
     */
    val flatLinks: MutableList<Pair<Int, Link>> = ArrayList()
    private var tvCurrentPage: TextView? = null

    /**
     * Lets hideSeekBar run the fade-out only when the brightness bar is actually showing.
     */
    var isSeekBarVisible = false
    private var sbBrightness: SeekBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * Runs synchronously. The publication must be assigned before the TOC, reading-order and
     * chapter builders run, because they all read it.
     */
    override fun createAll(view: View) {
        super.createAll(view)
        UIUtil.setActivityAsFullScreen(activity)
        tvCurrentPage = view.findViewById(R.id.tvCurrentPage)
        // Starts with an empty page label and with the add-bookmark button visible rather than the
        // remove button.
        clearCurrentPage()
        showBookmarkSticker(false)
        // The file path depends on previewMode, so a preview and a full download of the same
        // catalog id resolve to different files.
        publicationPath = EnvironmentHelper.getEpubDownloadFilePath(product.catalogId, previewMode)
        publicationFileName = FileHelper.getFilename(publicationPath)

        val parser = EpubParser()
        val pub = parser.parse(publicationPath, product.title)

        // The non-null assertion makes createAll throw when the EPUB cannot be parsed.
        publication = pub!!.publication
        tableOfContents = getTableOfContents()
        readingOrder = getReadingOrder()
        // Must come after tableOfContents is assigned, since the chapter list is derived from it.
        chapterList = getChapterListFromTableOfContent()

        streamer = Streamer(this.requireContext())
        // runBlocking waits on the calling thread until the suspending positions computation
        // finishes.
        positions = runBlocking { publication.positions() }
        // Falls back to the title when the metadata has no identifier.
        publicationIdentifier = publication.metadata.identifier ?: publication.metadata.title

        // Appends each top-level row followed by its recursively collected children, keeping the
        // depth values.
        tableOfContents?.forEach { tocRow ->
            val depth = tocRow.first
            val t = tocRow.second
            val links = childrenOf(Pair(depth, t))
            flatLinks.add(Pair(depth, t))
            flatLinks.addAll(links)
        }

        sbBrightness = view.findViewById(R.id.sbBrightness)
        // Tints the track with SRC_ATOP and the thumb with SRC_IN, both using the white colour
        // resource.
        sbBrightness?.progressDrawable?.colorFilter = PorterDuffColorFilter(Kite.color[R.color.white], PorterDuff.Mode.SRC_ATOP)
        sbBrightness?.thumb?.colorFilter = PorterDuffColorFilter(Kite.color[R.color.white], PorterDuff.Mode.SRC_IN)

        // Bookmarks are loaded synchronously before loadPause starts its IO coroutine, so
        // bookmarkList is filled by the time the saved position is applied.
        bookmarkList = loadBookmarkList(product)
        loadPause()
        initialBrightness()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The coroutine can run after the fragment has been detached, so isAdded is checked before
        // the options are hidden without animation.
        launch(Dispatchers.Main) {
            if (isAdded) {
                showReaderOptions(context, visible = false, animated = false)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // savePause writes the current locator and loadPause reads the stored pause back and
        // applies it. Each one runs in its own IO coroutine.
        savePause()
        loadPause()

        // Re-registers the scroll listener and sets initialized to true, so the next scroll-state
        // change registers a fresh locator collector.
        launch {
            addChangeChapterListener()
            initialized = true
        }
    }

    /**
     * Any change in scroll state on the pager calls addChangePagerListener. That method only
     * registers a collector while the initialized flag is true.
     */
    private fun addChangeChapterListener() {
        navigatorFragment.resourcePager.addOnPageChangeListener(object: ViewPager.SimpleOnPageChangeListener(){
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                addChangePagerListener()
            }
        })
    }

    /**
     * One-shot gate. While it is true, the next addChangePagerListener call registers a collector
     * and then sets it to false, so later calls do nothing until it is reset.
     */
    var initialized = true
    /**
     * The collector is tied to viewLifecycleOwner.lifecycleScope and stops when the view is
     * destroyed. currentHREF and currentPageIndex are set before updateBookmarkOnCurrentPage runs,
     * because that method compares bookmarks against those two values.
     */
    fun addChangePagerListener() {
        if(::navigator.isInitialized && initialized) {
            val scope = viewLifecycleOwner.lifecycleScope
            navigator.currentLocator.onEach {
                this@ReaderReadium2Fragment.currentHREF = navigator.currentLocator.value.href
                // The non-null assertion throws if the locator carries no position. Position 1
                // gives index 0.
                currentPageIndex = navigator.currentLocator.value.locations.position!! - 1
                updateBookmarkOnCurrentPage()
                savePause()
                updateReaderOptionsPageInformation()
                updateCurrentPage()

                Application.getInstance().appData.readerSettings?.theme?.let { theme ->
                    this.updateTheme(theme)
                }
            }.launchIn(scope)
            initialized = false
        }
    }

    /**
     * Suspends while the Streamer opens the file. createAll must have run first, because it
     * creates the streamer. On success, the publication replaces the one parsed in createAll and
     * the navigator fragment is created.
     */
    suspend fun loadPublication() {
        val containerUrl = File(EnvironmentHelper.getEpubDownloadFilePath(product.catalogId, previewMode))
        val asset = FileAsset(containerUrl)
        val EPUBNAVIGATORFRAGMENT_TAG = getString(R.string.epub_navigator_tag)

        // Theme and font size are applied before the factory is built, because the factory
        // captures initialPreferences at creation time.
        Application.getInstance().appData.readerSettings?.theme?.let { theme ->
            setActiveTheme(theme)
        }

        // The non-null assertion requires reader settings to be present. updateFontSize also
        // rebuilds initialPreferences, so that value is initialized even when no theme is stored.
        val position = Application.getInstance().appData.readerSettings?.getFontSizeByEngine()
        updateFontSize(position!!)

        streamer.open(
            asset = asset,
            allowUserInteraction = true,
            sender = this
        ).onFailure {
        }.onSuccess { publication ->
            // Restricted publications are not opened
            if (publication.isRestricted) {
                publication.protectionError
            } else {
                this.publication = publication
                // The fragment factory must be set before commitNow, so that the
                // EpubNavigatorFragment is constructed with this publication, the pause locator,
                // this listener and the current preferences.
                childFragmentManager.fragmentFactory =
                        EpubNavigatorFragment.createFactory(
                            publication,
                            null,
                            pauseLocator,
                            this,
                            initialPreferences = initialPreferences
                        )

                // commitNow adds the fragment synchronously, which is why findFragmentByTag can
                // return it on the next line.
                childFragmentManager.commitNow {
                    add(R.id.fragment_reader_container, EpubNavigatorFragment::class.java, Bundle(), EPUBNAVIGATORFRAGMENT_TAG)
                }

                navigator = childFragmentManager.findFragmentByTag(EPUBNAVIGATORFRAGMENT_TAG) as Navigator
                navigatorFragment = (navigator as EpubNavigatorFragment)
                resourcePager = navigatorFragment.resourcePager

                // launchWhenStarted holds off onNavigatorStarted until the navigator fragment's
                // lifecycle reaches STARTED.
                navigatorFragment.lifecycleScope.launchWhenStarted {
                    onNavigatorStarted(this@ReaderReadium2Fragment)
                }
            }
        }
    }

    /**
     * Maps the theme to a colour-pair index. Any other enum value keeps the previous pair. The
     * preferences are rebuilt in every case.
     */
    fun setActiveTheme(theme: ReaderThemeEnum) {
        when (theme) {
            ReaderThemeEnum.THEME_1 -> activeTheme = Pair(backgroundsColors[0], textColors[0])
            ReaderThemeEnum.THEME_2 -> activeTheme = Pair(backgroundsColors[1], textColors[1])
            ReaderThemeEnum.THEME_3 -> activeTheme = Pair(backgroundsColors[2], textColors[2])
            else -> {}
        }
        this.setInitialPreferences()
    }

    private fun setInitialPreferences() {
        // Color.parseColor turns each stored colour string into an ARGB int and throws
        // IllegalArgumentException on a malformed string. The result is wrapped in Readium's
        // preference Color type.
        initialPreferences = EpubPreferences(
            backgroundColor = org.readium.r2.navigator.preferences.Color(Color.parseColor((activeTheme.first))),
            textColor = org.readium.r2.navigator.preferences.Color(Color.parseColor(activeTheme.second)),
            fontSize = activeFontSize
        )
    }

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        // The product is required and the assertion throws if it is missing. Bundle.getBoolean
        // returns false when the preview key is absent.
        product = ParcelableUtil.get<Product>(arguments, EXTRA_PARAM_PRODUCT)!!
        previewMode = arguments.getBoolean(EXTRA_PARAM_PREVIEW_MODE)
    }

    override fun onReaderTopOptionsBtCloseClick() {
        launch(Dispatchers.Main) {
            userHasPausedBefore = false
            close()
        }
    }

    override fun onReaderTopOptionsBtShowEbookSettingsClick() {
        launch(Dispatchers.Main) {
            showSettingDialog(this@ReaderReadium2Fragment, product.engine)
        }
    }

    override fun onReaderTopOptionsBtShareClick() {
        launch(Dispatchers.Main) {
            Utils.share(this@ReaderReadium2Fragment.context, product)
        }
    }

    override fun onReaderTopOptionsBtAddBookmarkClick() {
        Logger.d("[ReaderReadium2Fragment : onReaderTopOptionsBtAddBookmarkClick]")
        // The yes action shows a progress dialog and then adds the bookmark on the IO dispatcher.
        // The no action passes no callback.
        UIUtil.showDoubleChoiceAlert(context,
                Kite.string[R.string.dialog_message_add_bookmark],
                Kite.string[R.string.dialog_title],
                Kite.string[R.string.dialog_yes_button],
                Kite.string[R.string.dialog_no_button],
                {
                    UIUtil.showProgressDialog(this@ReaderReadium2Fragment.context, Kite.string[R.string.dialog_title],
                            Kite.string[R.string.dialog_progress_processing], false)

                    launch(Dispatchers.IO) {
                        addBookmarkInBackground(this@ReaderReadium2Fragment)
                    }
                })
    }

    override fun onReaderTopOptionsBtRemoveBookmarkClick() {
        Logger.d("[ReaderReadium2Fragment : onReaderTopOptionsBtRemoveBookmarkClick]")
        // Same confirm, then progress, then IO flow as adding a bookmark, but it calls
        // removeBookmarkInBackground.
        UIUtil.showDoubleChoiceAlert(context, Kite.string[R.string.dialog_title],
                Kite.string[R.string.dialog_message_remove_bookmark_from_page],
                Kite.string[R.string.dialog_yes_button],
                Kite.string[R.string.dialog_no_button],
                {
                    UIUtil.showProgressDialog(this@ReaderReadium2Fragment.context, Kite.string[R.string.dialog_title],
                            Kite.string[R.string.dialog_progress_processing], false)
                    launch(Dispatchers.IO) {
                        removeBookmarkInBackground(this@ReaderReadium2Fragment)
                    }
                })
    }

    override fun onReaderTopOptionsBtChangeBrightnessClick(view: View) {
        showSeekBarToChangeBrightness()
    }

    override fun onReaderBottomOptionsBtShowBookmarkListClick() {
        launch(Dispatchers.Main) {
            // bookmarkList is reloaded before the dialog is shown, so the list reflects recent
            // additions and deletions.
            val dialog = ReaderBookmarkListDialog.newInstance(product.catalogId, product.engine)
            dialog.setListener(this@ReaderReadium2Fragment)
            bookmarkList = loadBookmarkList(product)
            dialog.show(parentFragmentManager, "")
        }
    }

    /**
     * When show is true, the remove button appears and the add button is hidden; when false, the
     * reverse. Nothing happens if the host is not a ReaderActivity or its top options fragment is
     * null.
     */
    override fun showBookmarkSticker(show: Boolean) {
        launch(Dispatchers.Main) {
            if (activity is ReaderActivity) {
                val readerTopOptionsFragment = (activity as ReaderActivity).readerTopOptionsFragment

                if (readerTopOptionsFragment == null) {
                    return@launch
                }

                if (show) {
                    readerTopOptionsFragment.showBtAddBookmark(false)
                    readerTopOptionsFragment.showBtRemoveBookmark(true)
                } else {
                    readerTopOptionsFragment.showBtAddBookmark(true)
                    readerTopOptionsFragment.showBtRemoveBookmark(false)
                }
            }
        }
    }

    /**
     * Seeking to a page from the bottom bar has no effect in this reader.
     */
    override fun onReaderBottomOptionGoToSeekedPage(currentSeekedPage: Int) {}

    override fun onReaderBottomOptionsBtShowChapterListClick() {
        launch(Dispatchers.Main) {
            showChapterListDialog(this@ReaderReadium2Fragment)
        }
    }

    override fun onReaderBookmarkListSelectedBookmark(bookmark: LocalBookmark) {
        Logger.d("[ReaderReadium2Fragment : onReaderBookmarkListSelectedBookmark]")
        launch(Dispatchers.Main) {
            selectBookmark(bookmark, this@ReaderReadium2Fragment)
        }
    }

    override fun onReaderBookmarkListDeleteBookmark(bookmark: LocalBookmark) {
        Logger.d("[ReaderReadium2Fragment : onReaderBookmarkListDeleteBookmark]")
        UIUtil.showProgressDialog(context, Kite.string[R.string.dialog_title],
                Kite.string[R.string.dialog_progress_processing], false)

        // Scans bookmarkList for the matching id. The remote delete comes first, and the local
        // record is removed only if the remote call reports success. The list is reloaded and the
        // UI refreshed on Main either way. The loop stops after the first match.
        launch(Dispatchers.IO) {
            for (mbook in bookmarkList) {
                if (mbook.id == bookmark.id) {
                    val answer = BookmarkSystemService.remove(bookmark)

                    if (answer.response.success) {
                        BookmarkRepository.removeById(bookmark.id)
                        Logger.d("[ReaderReadium2Fragment : onReaderBookmarkListDeleteBookmark] Bookmark deletado com sucesso")
                    } else {
                        Logger.d("[ReaderReadium2Fragment : onReaderBookmarkListDeleteBookmark] Falha ao deletar o Bookmark remoto")
                    }

                    bookmarkList = loadBookmarkList(product)

                    withContext(Dispatchers.Main) {
                        refreshBookmarksOnMain(this@ReaderReadium2Fragment)
                    }
                    break
                }
            }
        }
    }

    override fun onReaderChooseChapterListDialogListenerClicked(chapter: EbookChapter) {
        Logger.d("[ReaderReadium2Fragment : onReaderChooseChapterListDialogListenerClicked]")
        launch(Dispatchers.Main) {
            // Play info is saved and the consumption positions are reset to 0 before jumping.
            // chapterPos holds the chapter href taken from the table of contents.
            savePlayInfo()
            consumptionStartPosition = 0
            consumptionEndPosition = 0
            goToHREFAndPageNumber(chapter.chapterPos)
        }
    }

    override fun onReaderSettingsFontSizeChanged(fontSize: Int) {
        // Rebuilds initialPreferences with the new scale and pushes it to the running navigator so
        // open pages reflow.
        this.updateFontSize(fontSize)
        navigatorFragment.submitPreferences(initialPreferences)
    }

    override fun onReaderSettingsThemeChanged(theme: ReaderThemeEnum) {
        // A theme change goes through updateTheme, which restyles the web views of loaded pages
        // instead of submitting new preferences.
        updateTheme(theme)
    }

    /**
     * Flattens the table of contents in pre-order. For example, a Part 1 with chapters A and B
     * yields (0, Part 1), (1, A), (1, B).
     */
    private fun getTableOfContents(): List<Pair<Int, Link>> {
        val tableOfContent = publication.tableOfContents
        val page = ArrayList<Pair<Int, Link>>()
        tableOfContent.forEach { parentLink ->
            val links = getTableOfContentsChildrenOf(Pair(0, parentLink))
            page.add(Pair(0, parentLink))
            page.addAll(links)
        }

        // If the table of contents is empty, then uses the reading order
        if (page.isEmpty()) {
            publication.readingOrder.forEach { parentLink ->
                val links = getTableOfContentsChildrenOf(Pair(0, parentLink))
                page.add(Pair(0, parentLink))
                page.addAll(links)
            }
        }

        return page
    }

    /**
     * Recursive walk that tags each child one level deeper than its parent and follows it with its
     * own descendants.
     */
    private fun getTableOfContentsChildrenOf(parent: Pair<Int, Link>): List<Pair<Int, Link>> {
        val childDepth: Int = parent.first + 1
        val childLinks = ArrayList<Pair<Int, Link>>()
        parent.second.children.forEach { link ->
            childLinks.add(Pair(childDepth, link))
            childLinks.addAll(getTableOfContentsChildrenOf(Pair(childDepth, link)))
        }
        return childLinks
    }

    /**
     * Uses the same pre-order, depth-tagged walk as getTableOfContentsChildrenOf. createAll uses
     * it to build flatLinks.
     */
    private fun childrenOf(parent: Pair<Int, Link>): List<Pair<Int, Link>> {
        val childDepth: Int = parent.first + 1
        val childLinks = ArrayList<Pair<Int, Link>>()
        parent.second.children.forEach { link ->
            childLinks.add(Pair(childDepth, link))
            childLinks.addAll(childrenOf(Pair(childDepth, link)))
        }
        return childLinks
    }

    /**
     * Lists reading-order items at depth 0, each followed by its nested children at increasing
     * depth.
     */
    private fun getReadingOrder(): List<Pair<Int, Link>> {
        val page = ArrayList<Pair<Int, Link>>()
        publication.readingOrder.forEach { parentLink ->
            val links = getTableOfContentsChildrenOf(Pair(0, parentLink))
            page.add(Pair(0, parentLink))
            page.addAll(links)
        }

        return page
    }

    /**
     * Makes one chapter per TOC row with the row's depth and href. A missing title becomes an
     * empty string.
     */
    private fun getChapterListFromTableOfContent(): ArrayList<EbookChapter> {
        val chapterList = ArrayList<EbookChapter>()
        val tableOfContents = tableOfContents
        if (tableOfContents != null) {
            for (chapter in tableOfContents) {
                val chapterName = if (chapter.second.title != null) chapter.second.title!! else ""
                val chap = EbookChapter(chapterName, chapter.first, chapter.second.href)
                chapterList.add(chap)
            }
        }

        return chapterList
    }

    override fun clearCurrentPage() {
        tvCurrentPage?.text = ""
    }

    override fun updateCurrentPage() {
        super.updateCurrentPage()
        Logger.d("[ReaderReadium2Fragment : updateCurrentPage]")
        // The label stays blank while the reader options are visible. Otherwise it shows index +
        // 1, and index 0 also leaves it blank, so page 1 has no label.
        if (readerOptionsVisible) {
            tvCurrentPage?.text = ""
        } else {
            if (currentPageIndex > 0) {
                if (tvCurrentPage != null) {
                    tvCurrentPage?.text = (currentPageIndex + 1).toString()
                }
            } else {
                tvCurrentPage?.text = ""
            }
        }
    }

    /**
     * Returns early until loadPublication has set resourcePager. Only page fragments the adapter
     * has already created are restyled. Any exception is logged, and the finally block still
     * recolours the page label.
     */
    fun updateTheme(theme: ReaderThemeEnum) {
        if(!this::resourcePager.isInitialized) {
            return
        }

        launch(Dispatchers.Main) {
            withContext(Dispatchers.Main) {
                try {
                    val adapter = this@ReaderReadium2Fragment.resourcePager.adapter
                    val nb = adapter!!.count
                    var currentFragment: R2EpubPageFragment

                    for (i in 0 until nb) {
                        // Looks up the page fragment by the adapter's item id. Slots that have no
                        // R2EpubPageFragment yet are skipped.
                        currentFragment = (this@ReaderReadium2Fragment.resourcePager.adapter as R2PagerAdapter).mFragments.get(
                            (this@ReaderReadium2Fragment.resourcePager.adapter as R2PagerAdapter).getItemId(i)
                        ) as? R2EpubPageFragment ?: continue

                        // JavaScript must be on for setCss to apply the theme style in the web
                        // view; a page without one is skipped.
                        val wv = currentFragment.webView ?: continue
                        wv.settings.javaScriptEnabled = true

                        when (theme) {
                            //se tema Branco
                            ReaderThemeEnum.THEME_1 -> {
                                wv.setCss(theme.cssProperty)
                                wv.setBackgroundColor(Color.parseColor(backgroundsColors[0]))
                            }

                            //se tema Bege
                            ReaderThemeEnum.THEME_2 -> {
                                wv.setCss(theme.cssProperty)
                                wv.setBackgroundColor(Color.parseColor(backgroundsColors[1]))
                            }

                            //se tema Preto
                            ReaderThemeEnum.THEME_3 -> {
                                wv.setCss(theme.cssProperty)
                                wv.setBackgroundColor(Color.parseColor(backgroundsColors[2]))
                            }

                            else -> {}
                        }
                    }
                }
                catch (e: java.lang.Exception) {
                    Logger.e("[ReaderReadium2Fragment : updateTheme] " + e.message)
                }
                finally {
                    setCurrentPageColorIndicator(theme)
                }
            }
        }
    }

    /**
     * Gives the page label the background and text colour pair at the theme's index. Other enum
     * values leave it unchanged.
     */
    fun setCurrentPageColorIndicator(themeEnum: ReaderThemeEnum) {
        when (themeEnum) {
            //se tema Branco
            ReaderThemeEnum.THEME_1 -> {
                tvCurrentPage?.setBackgroundColor(Color.parseColor(backgroundsColors[0]))
                tvCurrentPage?.setTextColor(Color.parseColor(textColors[0]))
            }

            //se tema Bege
            ReaderThemeEnum.THEME_2 -> {
                tvCurrentPage?.setBackgroundColor(Color.parseColor(backgroundsColors[1]))
                tvCurrentPage?.setTextColor(Color.parseColor(textColors[1]))
            }

            //se tema Preto
            ReaderThemeEnum.THEME_3 -> {
                tvCurrentPage?.setBackgroundColor(Color.parseColor(backgroundsColors[2]))
                tvCurrentPage?.setTextColor(Color.parseColor(textColors[2]))
            }

            else -> {}
        }
    }

    fun updateFontSize(fontSize: Int) {
        // Converts the stored setting to a scale by dividing by 10, for example 12 to 1.2, and
        // rebuilds the preferences with it.
        activeFontSize = (fontSize.toDouble()/10)
        setInitialPreferences()
    }

    /**
     * Sets one CSS property on every page fragment the adapter has already created. The webView
     * assertion throws if such a page has no web view.
     */
    fun r2UpdateViewCSS(name: String, value: String) {
        val nb = resourcePager.adapter!!.count
        for (i in 0 until nb) {
            val fragment = (resourcePager.adapter as R2PagerAdapter).mFragments[(resourcePager.adapter as R2PagerAdapter)
                .getItemId(i)] as? R2EpubPageFragment
            if (fragment != null) {
                r2ApplyCSS(fragment.webView!!, name, value)
            }
        }
    }

    private fun r2ApplyCSS(view: R2BasicWebView, name: String, value: String) {
        view.setProperty(name, value)
    }

    /**
     * Navigates to the first Pair whose Link has exactly the given href. The return inside the
     * inline forEach ends the whole method. When nothing matches, no navigation happens.
     */
    private fun setCurrentResources(href: String?, resources: List<*>) {
        Logger.d("[ReaderReadium2Fragment : setCurrentResources]")

        resources.forEach { v ->
            when (v) {
                is Pair<*, *> -> {
                    if (v.second is Link && (v.second as Link).href == href) {
                        navigatorFragment.go(v.second as Link)
                        return
                    }
                }
            }
        }
    }

    private fun goToHREFAndPageNumber(href: String) {
        Logger.d("[ReaderReadium2Fragment : goToHREFAndPageNumber]")
        // The jump is launched without being awaited, so the bookmark and theme updates that
        // follow run right after it is queued.
        launch(Dispatchers.Main) {
            setCurrentResources(href, flatLinks)
        }
        updateBookmarkOnCurrentPage()
        Application.getInstance().appData.readerSettings?.theme?.let { theme ->
            this.updateTheme(theme)
        }
    }

    fun savePlayInfo() {
        Logger.d("[ReaderReadium2Fragment : savePlayInfo]")
        // Nothing is saved in preview mode. Otherwise the work runs on the IO dispatcher.
        if (previewMode) {
            Logger.e("[ReaderReadium2Fragment : savePlayInfo] Cannot save consumption on preview mode.")
            return
        }
        launch(Dispatchers.IO) {
            savePlayInfoInBackground(this@ReaderReadium2Fragment)
        }
    }

    /**
     * Walks the reading order and keeps the title of the last TOC entry whose href matches an
     * item. It returns that title once an item's href contains the current locator href. For
     * example, with a.xhtml listed in the TOC and b.xhtml not, being on b returns a's title.
     */
    fun getCurrentChapterName(): String {
        title = tableOfContents?.get(0)?.second?.title

        if(readingOrder != null) {
            for (r in readingOrder!!) {
                // getItemIndexByHREF returns 0 when nothing matches, so the href comparison here
                // guards against taking the first TOC entry's title by mistake.
                if (tableOfContents?.get(getItemIndexByHREF(r.second.href))?.second?.href == r.second.href) {
                    title =
                        tableOfContents?.get(getItemIndexByHREF(r.second.href))?.second?.title
                }
                if (r.second.href.contains(navigator.currentLocator.value.href)) {
                    // Returns the text "Null" when the matching TOC entry has no title, and an
                    // empty string when no reading-order item contains the current href.
                    return title ?: "Null"
                }
            }
        }
        return ""
    }

    /**
     * A bookmark counts as being on this page only when both its "epub-href" equals currentHREF
     * and its "epub-page" number equals currentPageIndex. The first match shows the remove button;
     * with no match, the add button is shown.
     */
    override fun updateBookmarkOnCurrentPage() {
        launch(Dispatchers.Main) {
            for (bookmark in bookmarkList) {
                if (bookmark.data.containsKey("epub-page") && bookmark.data.containsKey("epub-href")) {
                    // The stored page must parse as an integer, otherwise toInt throws. savePause
                    // writes it as position minus 1, which matches currentPageIndex.
                    val bookmarkPage = TypeUtil.getStringFromObject(bookmark.data["epub-page"], "").toInt()
                    val bookmarkChapterHREF = TypeUtil.getStringFromObject(bookmark.data["epub-href"], "")

                    if (bookmarkChapterHREF == currentHREF && bookmarkPage == currentPageIndex) {
                        showBookmarkSticker(true)
                        return@launch
                    }
                }
            }

            showBookmarkSticker(false)
        }
    }

    private fun initialBrightness() {
        // Reader settings must be present. The stored brightness is applied to the window only if
        // the user has set one before.
        if (Application.getInstance().appData.readerSettings?.hasSetBrightness!!) {
            val lp = requireActivity().window.attributes
            lp.screenBrightness = Application.getInstance().appData.readerSettings?.brightness!!
            requireActivity().window.attributes = lp
        }
    }

    override fun showSeekBarToChangeBrightness() {
        launch(Dispatchers.Main) {
            sbBrightness?.let { seekBar ->
                seekBar.visibility = View.VISIBLE
                isSeekBarVisible = true
                seekBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in))

                // The stored brightness is scaled by 100 for the seek bar, so 0.35 becomes 35. The
                // bar starts at 100 when no brightness has been saved.
                val brightInt = (Application.getInstance().appData.readerSettings!!.brightness * 100).toInt()

                if(Application.getInstance().appData.readerSettings!!.hasSetBrightness) {
                    seekBar.progress = brightInt
                } else {
                    seekBar.progress = 100
                }

                seekBar.setOnSeekBarChangeListener(createBrightnessSeekListener(this@ReaderReadium2Fragment))
            }
        }
    }

    override fun savePause() {
        Logger.d("[ReaderReadium2Fragment : savePause]")

        launch(Dispatchers.IO) {
            val locatorExtra = HashMap<String, String>()

            // Stored as position minus 1 to match currentPageIndex. If the locator has no
            // position, the safe call yields null and the string becomes "null".
            locatorExtra["epub-page"] = navigator.currentLocator.value.locations.position?.minus(1).toString()
            locatorExtra["epub-href"] = navigator.currentLocator.value.href
            // The whole current locator is serialized to JSON with Gson, so it can be restored as
            // a Locator later.
            locatorExtra["locator"] = Gson().toJson(navigator.currentLocator.value)

            val pause = PauseRepository.findByCatalogId(product.catalogId)

            val localPause: LocalPause
            // An existing pause (id > 0) keeps its product id, chapterId, time and createdAt.
            // Otherwise a new record is built with zeros for those fields.
            if (pause.id > 0L) {
                localPause = LocalPause(product.id,
                        pause.chapterId,
                        product.catalogId,
                        product.catalogType,
                        pause.time,
                        DateTime.getCurrentDateTime(),
                        CustomerHelper.getToken(),
                        false,
                        "ebook",
                        0L,
                        "not-set",
                        locatorExtra,
                        pause.createdAt
                )
            }
            else {
                localPause = LocalPause(0L,
                        0L,
                        product.catalogId,
                        product.catalogType,
                        0,
                        DateTime.getCurrentDateTime(),
                        CustomerHelper.getToken(),
                        false,
                        "ebook",
                        0L,
                        "not-set",
                        locatorExtra,
                        pause.createdAt
                )
            }

            // The pause is written locally before the remote save. A failed remote save is only
            // logged, and the local copy stays.
            PauseRepository.add(localPause)
            Logger.i("[ReaderReadium2Fragment : savePause] Pause local salvo com sucesso")

            val answer = PauseSystemService.save(localPause)

            if (answer.response.success) {
                Logger.i("[ReaderReadium2Fragment : savePause] Pause remoto salvo com sucesso")
            } else {
                Logger.i("[ReaderReadium2Fragment : savePause] Falha ao salvar o pause remoto")
            }
        }
    }

    private fun loadPause() {
        Logger.d("[ReaderReadium2Fragment : loadPause]")
        // Reads the pause on IO and then applies it on Main through applyPauseOnMain.
        launch(Dispatchers.IO) {
            val pause = PauseRepository.findByCatalogId(product.catalogId)

            withContext(Dispatchers.Main) {
                applyPauseOnMain(pause, this@ReaderReadium2Fragment)
            }
            Logger.i("[ReaderReadium2Fragment : loadPause] Pause carregado com sucesso")
        }
    }

    override fun hideSeekBar() {
        launch(Dispatchers.Main) {
            sbBrightness?.let { seekBar ->
                if(isSeekBarVisible){
                    isSeekBarVisible = false
                    seekBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out))
                    seekBar.visibility = View.GONE
                }
            }
        }
    }

    /**
     * The position, play info and reader settings are saved whenever the fragment pauses.
     */
    override fun onPause() {
        super.onPause()
        savePause()
        savePlayInfo()
        saveReaderSettings()
    }

    fun updateReaderOptionsPageInformation() {
        launch(Dispatchers.Main) {
            if (activity is ReaderActivity) {
                val readerBottomOptions = (activity as ReaderActivity).readerBottomOptionsFragment
                if (readerBottomOptions == null) {
                    return@launch
                }
                readerBottomOptions.setCurrentPageIndex(currentPageIndex)
                readerBottomOptions.hideSeekBarToChangeChapter()
                readerBottomOptions.updatePageInformation()

                // The chapter-list button is shown only when chapters exist, and in preview mode
                // it is shown but disabled.
                if (chapterList.size > 0) {
                    readerBottomOptions.showChapterListButton(true)
                    if (previewMode) {
                        readerBottomOptions.disableChapterListButton()
                    }
                } else {
                    readerBottomOptions.showChapterListButton(false)
                }
            }
        }
    }

    /**
     * Closes the reader on Main and returns false without waiting for the close to finish.
     */
    override fun onBackPressed(): Boolean {
        launch(Dispatchers.Main) {
            userHasPausedBefore = false
            close()
        }
        return false
    }

    /**
     * Returns the theme's background colour. Any other enum value falls back to the base class.
     */
    override fun getReaderCurrentPageColor(themeEnum: ReaderThemeEnum): Int {
        return when(themeEnum) {
            ReaderThemeEnum.THEME_1 -> {
                Color.parseColor(backgroundsColors[0])
            }
            ReaderThemeEnum.THEME_2 -> {
                Color.parseColor(backgroundsColors[1])
            }
            ReaderThemeEnum.THEME_3 -> {
                Color.parseColor(backgroundsColors[2])
            }
            else -> {
                return super.getReaderCurrentPageColor(themeEnum)
            }
        }
    }

    /**
     * Returns the first TOC index whose href ends with the given href, or 0 when nothing matches
     * or the TOC is null.
     */
    private fun getItemIndexByHREF(href: String): Int {
        tableOfContents?.forEachIndexed { index, page -> if (page.second.href.endsWith(href)) return index }
        return 0
    }

    override fun getScreenNameForAnalytics(): String {
        return "Reader - EPub"
    }

    override fun toggleActionBar() {
        launch(Dispatchers.Main) {
            // Flips the option bars with animation and also hides the brightness bar.
            showReaderOptions(
                    context = context,
                    visible = !readerOptionsVisible,
                    animated = true
            )
            hideSeekBar()

            navigator.currentLocator.onEach {
                onToggleLocatorChanged(it)
            }
        }
    }

    override fun onTap(point: PointF): Boolean {
        // EdgeTapNavigation turns the page when the tap lands on a page edge. The tap is always
        // reported as consumed.
        val navigation = EdgeTapNavigation(navigator as VisualNavigator)
        // Taps outside the page-turning edges toggle the reader options
        if (!navigation.onTap(point, requireView())) {
            toggleActionBar()
        }
        return true
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_reader_epub
    }

    companion object {
        val EXTRA_PARAM_PRODUCT = "product"
        private val EXTRA_PARAM_DOWNLOAD = "download"
        private val EXTRA_PARAM_LIST_ID = "list-id"
        val EXTRA_PARAM_PREVIEW_MODE = "preview-mode"

        /**
         * Stores the product, download, list id and preview flag in the arguments bundle under the
         * companion keys.
         */
        fun newInstance(product: Product, download: Download, listId: Long, previewMode: Boolean): ReaderReadium2Fragment {
            val fragment = ReaderReadium2Fragment()
            val bundle = Bundle()
            bundle.putParcelable(EXTRA_PARAM_PRODUCT, product)
            bundle.putParcelable(EXTRA_PARAM_DOWNLOAD, download)
            bundle.putLong(EXTRA_PARAM_LIST_ID, listId)
            bundle.putBoolean(EXTRA_PARAM_PREVIEW_MODE, previewMode)
            fragment.arguments = bundle
            return fragment
        }
    }
}
