/*
 * Shows a downloaded EPUB in the Telnetro reading-system view. It opens the file, loads the
 * publication in the background, and connects the engine's listeners to page tracking, bookmarks,
 * themes and the saved reading position. createAll must call initTelnetro before anything reads
 * readerView, because every readerView access goes through the view field. Timeline events update
 * currentPageIndex, totalNumberOfPages and the consumption range, and once both timeline events
 * have arrived the saved pause is restored a single time. Bookmarks are kept in bookmarkList and
 * drawn as annotations in one layer, and viewAnnotationList mirrors those annotations by locator.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.os.Parcelable
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.SeekBar
import android.widget.TextView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.telnetro.ParcelFileDescriptorRandomAccessDataSource
import br.com.brisatia.ubookapp.telnetro.ReaderFileFormat
import br.com.brisatia.ubookapp.dialog.ReaderBookmarkListDialog
import br.com.brisatia.ubookapp.dialog.ReaderChapterListDialog
import br.com.brisatia.ubookapp.dialog.ReaderSettingsDialog
import br.com.brisatia.ubookapp.enums.ReaderThemeEnum
import br.com.brisatia.ubookapp.ui.activity.ReaderActivity
import br.com.brisatia.ubookapp.utils.TypeUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils
import com.cioccarellia.kite.Kite
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.core.publication.base.ContentDocumentLayout
import com.telnetro.readingsystem.base.TelnetroReadingSystemView
import com.telnetro.readingsystem.base.FetchNavigationItemReferencesOptions
import com.telnetro.readingsystem.base.MouseEngineEventData
import com.telnetro.readingsystem.base.NavigationIntentEngineEventData
import com.telnetro.readingsystem.base.PageProgressionTimeline
import com.telnetro.readingsystem.base.PublicationStyleFontDefaults
import com.telnetro.readingsystem.base.PublicationStyleFontSet
import com.telnetro.readingsystem.base.PublicationStyleOptions
import com.telnetro.readingsystem.base.PublicationStyleOptionsDefaultFontFamily
import com.telnetro.readingsystem.base.PublicationStylePalette
import com.telnetro.readingsystem.base.ReaderDocumentEventState
import com.telnetro.readingsystem.base.ReaderPublication
import com.telnetro.readingsystem.base.ReaderView
import com.telnetro.readingsystem.base.ReaderViewAnnotation
import com.telnetro.readingsystem.base.ReaderViewAnnotationLayer
import com.telnetro.readingsystem.base.ReaderViewAnnotationLayerOptions
import com.telnetro.readingsystem.base.ReaderViewAnnotationOptions
import com.telnetro.readingsystem.base.ReaderViewOptions
import com.telnetro.readingsystem.base.ReadingSystemEngine
import com.telnetro.readingsystem.base.Renderer
import com.telnetro.readingsystem.listener.OnAnnotationIntersectsVisibleRangeChangedListener
import com.telnetro.readingsystem.listener.OnMouseEventListener
import com.telnetro.readingsystem.listener.OnNavigationIntentEventListener
import com.telnetro.readingsystem.listener.OnPageProgressionTimelineEventListener
import com.telnetro.readingsystem.listener.OnReadingPositionChangedListener
import com.telnetro.readingsystem.renderer.FlipBookRendererOptions
import com.telnetro.readingsystem.renderer.StackRendererOptions
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.brisatia.domain.Download
import com.brisatia.domain.EbookChapter
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.LocalPause
import com.brisatia.domain.Product
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.repository.BookmarkRepository
import com.brisatia.repository.PauseRepository
import com.brisatia.systemservice.BookmarkSystemService
import com.brisatia.systemservice.PauseSystemService
import com.brisatia.time.DateTime
import com.brisatia.util.Logger
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Receives callbacks from the top and bottom option bars and from the bookmark list, chapter list
 * and settings dialogs. Each callback becomes engine navigation, bookmark storage or a style
 * change. Most handlers wrap their work in launch so it runs in the fragment's own coroutine
 * scope, and storage work moves to Dispatchers.IO.
 */
class ReaderTelnetroFragment : ReaderBaseFragment(), ReaderTopOptionsFragment.ReaderTopOptionsFragmentListener, ReaderBottomOptionsFragment.ReaderBottomOptionsFragmentListener,
    ReaderBookmarkListDialog.ReaderBookmarkListDialogListener, ReaderChapterListDialog.ReaderChapterListDialogListener, ReaderSettingsDialog.ReaderSettingsDialogListener {

    override fun getFragmentLayout(): Int { return R.layout.fragment_reader_epub_telnetro }
    override fun getScreenNameForAnalytics(): String { return "Reader - EPub" }
    override fun getReaderOptionsBottomHeight(): Float { return Kite.dimension.get(R.dimen.reader_options_bottom_fragment_height) }

    /**
     * The background, text and accent lists are indexed in parallel: index 0 serves THEME_1, 1
     * serves THEME_2 and 2 serves THEME_3. The palettes, updateTheme and
     * setCurrentPageColorIndicator all rely on this, so each list must keep three entries in that
     * order.
     */
    private val lightBackgroundColors = mutableListOf("#ffffff", "#F9F0D8", "#000000") //White, Yellow and Black
    private val darkBackgroundColors = mutableListOf("#cccccc", "#ecd187", "#767676") //Light grey, Yellow and Grey
    private val lightTextColors = mutableListOf("#000000", "#56472F", "#AAAAAA") //Black, Brown and Grey
    private val darkTextColors = mutableListOf("#000000", "#56472F", "#AAAAAA") //Black, Brown and Grey
    private val accentColors = mutableListOf("#12042e", "#7a5b48", "#d48872")

    /**
     * The two timeline callbacks in initTelnetro set these flags. checkLoadPause restores the
     * saved position only after both are true, that is, after the timeline has been recalculated
     * and has reported a visible range.
     */
    private var stepOnPageProgressionTimelineRecalculated = false
    private var stepOnPageProgressionTimelineVisibleRangeChanged = false
    /**
     * Guards loadPause so it runs at most once per fragment instance, even though both timeline
     * callbacks keep firing and keep calling checkLoadPause.
     */
    private var loadedPause = false
    private var readerPublication: ReaderPublication? = null
    /**
     * Every read goes through telnetroReadingSystemView!!, so this getter and the three below
     * throw NullPointerException until initTelnetro has assigned the view. They are evaluated
     * again on each access, so each one returns the engine's current options rather than a
     * snapshot.
     */
    internal val readingSystemEngine: ReadingSystemEngine get() = telnetroReadingSystemView!!.readingSystemEngine
    internal val readerView: ReaderView get() = this.readingSystemEngine.getReaderView()
    internal val currentViewOptions: ReaderViewOptions get() = this.readerView.options
    internal val currentStyleOptions: PublicationStyleOptions get() = this.currentViewOptions.publicationStyleOptions
    /**
     * Holds the latest timeline from either timeline callback. goToPageFromIndex does nothing
     * while it is null.
     */
    private var pageProgressionTimeline: PageProgressionTimeline? = null
    private var totalNumberOfPages = 0
    private var telnetroReadingSystemView: TelnetroReadingSystemView? = null
    private var tvCurrentPage: TextView? = null
    private var sbBrightness: SeekBar? = null
    private var annotationLayer: ReaderViewAnnotationLayer? = null
    /**
     * Id of the bookmark whose annotation intersects the visible range, parsed from the
     * annotation's customData. A value of 0 means none, and updateBookmarkOnCurrentPage resets it
     * to 0 whenever isBookmarked is false.
     */
    var currentBookmarkId: Long = 0
    var isBookmarked = false
    var currentProgress: Float = 0f
    var currentChapterName = ""
    var currentPageIndex = 0
    var isSeekBarVisible = false
    /**
     * When true, the next updateTimelineData sets both consumption positions to the new progress
     * and clears the flag. This starts a fresh consumption range after a publication load, a pause
     * restore or a seek.
     */
    var resetConsumption = false
    /**
     * Mirrors the annotations this fragment created in annotationLayer, so
     * removeBookmarkFromAnnotationLayer can find an annotation by its locator and destroy it.
     */
    private val viewAnnotationList = ArrayList<ReaderViewAnnotation>()

    companion object {
        val EXTRA_PARAM_PRODUCT = "product"
        private const val EXTRA_PARAM_DOWNLOAD = "download"
        private const val EXTRA_PARAM_LIST_ID = "list-id"
        val EXTRA_PARAM_PREVIEW_MODE = "preview-mode"
        // Packs the four inputs into the arguments Bundle under the EXTRA_PARAM keys.
        // onGetArguments reads the product and the preview flag back from it.
        fun newInstance(product: Product, download: Download, listId: Long, previewMode: Boolean): ReaderTelnetroFragment {
            val fragment = ReaderTelnetroFragment()
            val args = Bundle()
            args.putParcelable(EXTRA_PARAM_PRODUCT, product)
            args.putParcelable(EXTRA_PARAM_DOWNLOAD, download)
            args.putLong(EXTRA_PARAM_LIST_ID, listId)
            args.putBoolean(EXTRA_PARAM_PREVIEW_MODE, previewMode)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The order of steps matters. tvCurrentPage is looked up before clearCurrentPage, initTelnetro
     * assigns the view before any readerView access, and bookmarkList is loaded before
     * createAnnotationLayers draws it. Theme and font size come from the stored reader settings,
     * and both the settings and the theme are force-unwrapped.
     */
    override fun createAll(view: View) {
        super.createAll(view)

        UIUtil.setActivityAsFullScreen(activity)
        this.tvCurrentPage = view.findViewById<TextView>(R.id.tvCurrentPage)
        this.clearCurrentPage()
        initTelnetro(view)
        // The file path is derived from the catalog id and previewMode.
        val path: String = EnvironmentHelper.getEpubDownloadFilePath(product.catalogId, previewMode)
        val uri: Uri = Uri.fromFile(File(path))
        try {
            val contentResolver = this.context?.contentResolver
            // The file is opened read-only. If there is no context, or no descriptor is returned,
            // no publication is loaded and no error is raised.
            val parcelFileDescriptor: ParcelFileDescriptor? = contentResolver?.openFileDescriptor(uri, "r")
            if (parcelFileDescriptor != null) {
                val randomAccessDataSource: RandomAccessDataSource =
                    ParcelFileDescriptorRandomAccessDataSource(parcelFileDescriptor)
                // loadPublication returns right after launching its coroutine, so failures during
                // the background load are not caught by this try.
                this.loadPublication(randomAccessDataSource, ReaderFileFormat.EPUB) //This will load the publication asynchronously.
            }
        } catch (e: Exception) {
            // Any failure while opening or wrapping the file is rethrown as a plain Exception
            // naming the path. This ends createAll before the brightness bar, theme, font and
            // bookmarks are set up.
            throw Exception("[ReaderTelnetroFragment : createAll] Failed to open epub: $path")
        }
        sbBrightness = view.findViewById(R.id.sbBrightness)
        // The brightness bar's track and thumb are both tinted with the white color resource
        // through PorterDuff color filters, so each keeps its own shape.
        sbBrightness?.progressDrawable?.colorFilter = PorterDuffColorFilter(Kite.color.get(R.color.white)!!, PorterDuff.Mode.SRC_ATOP)
        sbBrightness?.thumb?.colorFilter = PorterDuffColorFilter(Kite.color.get(R.color.white)!!, PorterDuff.Mode.SRC_IN)
        updateTheme(Application.instance.appData.readerSettings!!.theme!!)
        updateFontSize(Application.instance.appData.readerSettings!!.getFontSizeByEngine())
        //Set Font family
        this.setDefaultFontFamily(null)
        bookmarkList = loadBookmarkList(product)
        // Must come after the bookmarkList assignment above, because the new layer is drawn from
        // that list.
        createAnnotationLayers()
    }

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        // API 33 and above use the typed getParcelable, and older versions cast the untyped
        // result. Either way, a missing or wrongly typed product throws NullPointerException
        // through !!.
        product = if(Build.VERSION.SDK_INT >= 33) arguments.getParcelable(EXTRA_PARAM_PRODUCT, Product::class.java)!! else (arguments.getParcelable<Parcelable>(EXTRA_PARAM_PRODUCT) as? Product)!!
        previewMode = arguments.getBoolean(EXTRA_PARAM_PREVIEW_MODE)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Hides the reader options without animation when the screen starts. The isAdded check
        // skips this if the fragment is detached before the coroutine runs.
        launch {
            if(isAdded) showReaderOptions(context, visible = false, animated = false)

        }
    }
    override fun onReaderBottomOptionsBtShowBookmarkListClick() {
        launch {
            val dialog = ReaderBookmarkListDialog.newInstance(product.catalogId, product.engine)
            dialog.setListener(this@ReaderTelnetroFragment)
            dialog.show(parentFragmentManager, "")
        }
    }

    override fun onReaderBottomOptionGoToSeekedPage(currentSeekedPage: Int) {
        savePlayInfo() //Save the consumption before the range is reset
        // The flag is set after saving so that the next timeline update starts a new consumption
        // range at the target page. For example, jumping from 40% to 75% leaves start and end both
        // at 75.
        resetConsumption = true
        goToPageFromIndex(currentSeekedPage)
    }

    override fun onReaderBottomOptionsBtShowChapterListClick() {
        launch {
            showChapterListDialog(this@ReaderTelnetroFragment)
        }
    }

    override fun onReaderSettingsFontSizeChanged(fontSize: Int) {
        updateFontSize(fontSize)
    }

    override fun onReaderSettingsThemeChanged(theme: ReaderThemeEnum) {
        updateTheme(theme)
    }

    /**
     * Delegates to applyFontSize inside the fragment's coroutine scope.
     */
    private fun updateFontSize(fontSize: Int) {
        launch {
            applyFontSize(fontSize, this@ReaderTelnetroFragment)
        }
    }

    /**
     * Builds a font set whose only setting is the fallback family, with no font faces or
     * selectors. A null argument produces no font set at all. Only the fontSet field changes,
     * because everything else is copied from the current options.
     */
    private fun setDefaultFontFamily(defaultFontFamily: PublicationStyleOptionsDefaultFontFamily?){
        val globalFontSet = if (defaultFontFamily != null) {
            PublicationStyleFontSet(
                defaults = PublicationStyleFontDefaults(
                    fallback = defaultFontFamily.value,
                ),
                fontFaces = emptyList(),
                selectors = emptyList(),
            )
        } else {
            null
        }

        // Reader view options are replaced as a whole, so the current view and style options are
        // copied with this one change. Assigning a new options object from scratch would drop the
        // palette and the other settings.
        this.readerView.options = currentViewOptions.copy(publicationStyleOptions = currentStyleOptions.copy(fontSet = globalFontSet))
    }

    /**
     * Each theme sets the engine palette, the page-number label colors, the view background and
     * the loading message's text color, all from the same index of the color lists. Nothing
     * happens if the fragment has no activity when the coroutine runs.
     */
    private fun updateTheme(readerTheme: ReaderThemeEnum){

        launch {
            if(activity != null){
                when(readerTheme){
                    ReaderThemeEnum.THEME_1 -> { //White
                        readerView.options = currentViewOptions.copy(publicationStyleOptions = currentStyleOptions.copy(palette = normalPalette))
                        setCurrentPageColorIndicator(ReaderThemeEnum.THEME_1)
                        telnetroReadingSystemView?.setBackgroundColor(Color.parseColor(lightBackgroundColors[0]))
                        // The loading placeholder is HTML, and the theme's text color is inlined
                        // into its div so the message uses the same color as the page label.
                        readerView.setContentOnLoading("<div style=\"color: ${darkTextColors[0]};\">${Kite.string.get(R.string.reader_loading_message)}</div>")
                    }
                    ReaderThemeEnum.THEME_2 -> { //Yellow
                        readerView.options = currentViewOptions.copy(publicationStyleOptions = currentStyleOptions.copy(palette = sepiaPalette))
                        setCurrentPageColorIndicator(ReaderThemeEnum.THEME_2)
                        telnetroReadingSystemView?.setBackgroundColor(Color.parseColor(lightBackgroundColors[1]))
                        readerView.setContentOnLoading("<div style=\"color: ${darkTextColors[1]};\">${Kite.string.get(R.string.reader_loading_message)}</div>")
                    }
                    ReaderThemeEnum.THEME_3 -> { //Black
                        readerView.options = currentViewOptions.copy(publicationStyleOptions = currentStyleOptions.copy(palette = darkPalette))
                        setCurrentPageColorIndicator(ReaderThemeEnum.THEME_3)
                        telnetroReadingSystemView?.setBackgroundColor(Color.parseColor(lightBackgroundColors[2]))
                        readerView.setContentOnLoading("<div style=\"color: ${darkTextColors[2]};\">${Kite.string.get(R.string.reader_loading_message)}</div>")
                    }
                }
            }
        }
    }

    /**
     * Built again on every access from index 0 of each color list. sepiaPalette and darkPalette
     * below use indexes 1 and 2.
     */
    private val normalPalette: PublicationStylePalette
        get() = PublicationStylePalette(
            accent = accentColors[0],
            backgroundLight = lightBackgroundColors[0],
            backgroundDark = darkBackgroundColors[0],
            foregroundLight = lightTextColors[0],
            foregroundDark = darkTextColors[0],
        )

    private val sepiaPalette: PublicationStylePalette
        get() = PublicationStylePalette(
            accent = accentColors[1],
            backgroundLight = lightBackgroundColors[1],
            backgroundDark = darkBackgroundColors[1],
            foregroundLight = lightTextColors[1],
            foregroundDark = darkTextColors[1],
        )

    private val darkPalette: PublicationStylePalette
        get() = PublicationStylePalette(
            accent = accentColors[2],
            backgroundLight = lightBackgroundColors[2],
            backgroundDark = darkBackgroundColors[2],
            foregroundLight = lightTextColors[2],
            foregroundDark = darkTextColors[2],
        )

    /**
     * Colors the page-number label to match the reader, using the theme's background behind the
     * theme's text color. tvCurrentPage may be null before createAll has looked it up, and then
     * nothing changes.
     */
    private fun setCurrentPageColorIndicator(theme: ReaderThemeEnum){
        when(theme){
            ReaderThemeEnum.THEME_1 -> {//White
                tvCurrentPage?.setBackgroundColor(Color.parseColor(lightBackgroundColors[0]))
                tvCurrentPage?.setTextColor(Color.parseColor(darkTextColors[0]))
            }
            ReaderThemeEnum.THEME_2 -> { //Yellow
                tvCurrentPage?.setBackgroundColor(Color.parseColor(lightBackgroundColors[1]))
                tvCurrentPage?.setTextColor(Color.parseColor(darkTextColors[1]))
            }
            ReaderThemeEnum.THEME_3 -> { //Black
                tvCurrentPage?.setBackgroundColor(Color.parseColor(lightBackgroundColors[2]))
                tvCurrentPage?.setTextColor(Color.parseColor(darkTextColors[2]))
            }
        }
    }

    override fun onReaderTopOptionsBtCloseClick() {
        launch {
            close()
        }
    }

    override fun onReaderTopOptionsBtShowEbookSettingsClick() {
        launch {
            showSettingDialog(this@ReaderTelnetroFragment, product.engine)
        }
    }

    override fun onReaderTopOptionsBtShareClick() {
        launch {
            Utils.share(context, product)
        }
    }

    /**
     * Asks for confirmation first. Only when the user answers yes does it show the progress dialog
     * and run addBookmarkInBackground on the IO dispatcher.
     */
    override fun onReaderTopOptionsBtAddBookmarkClick() {
        Logger.d("[ReaderTelnetroFragment : onReaderTopOptionsBtAddBookmarkClick]")
        UIUtil.showDoubleChoiceAlert(context,
            Kite.string.get(R.string.dialog_message_add_bookmark),
            Kite.string.get(R.string.dialog_title),
            Kite.string.get(R.string.dialog_yes_button),
            Kite.string.get(R.string.dialog_no_button),
            {
                UIUtil.showProgressDialog(context, Kite.string.get(R.string.dialog_title), Kite.string.get(R.string.dialog_progress_processing), false)
                launch(Dispatchers.IO) {
                    addBookmarkInBackground(this@ReaderTelnetroFragment)
                }
            })
    }

    override fun onReaderTopOptionsBtRemoveBookmarkClick() {
        Logger.d("[ReaderTelnetroFragment : onReaderTopOptionsBtRemoveBookmarkClick]")
        UIUtil.showDoubleChoiceAlert(context,
            Kite.string.get(R.string.dialog_message_remove_bookmark_from_page),
            Kite.string.get(R.string.dialog_title),
            Kite.string.get(R.string.dialog_yes_button),
            Kite.string.get(R.string.dialog_no_button),
            {
                UIUtil.showProgressDialog(context, Kite.string.get(R.string.dialog_title), Kite.string.get(R.string.dialog_progress_processing), false)
                launch(Dispatchers.IO) {
                    removeBookmarkInBackground(this@ReaderTelnetroFragment)
                }
            })
    }

    override fun onReaderTopOptionsBtChangeBrightnessClick(view: View) {
        showSeekBarToChangeBrightness()
    }

    override fun onReaderBookmarkListSelectedBookmark(bookmark: LocalBookmark) {
        Logger.d("[ReaderTelnetroFragment : onReaderBookmarkListSelectedBookmark]")
        launch {
            selectBookmark(bookmark, this@ReaderTelnetroFragment)
        }
    }

    override fun onReaderBookmarkListDeleteBookmark(bookmark: LocalBookmark) {

        Logger.d("[ReaderTelnetroFragment : onReaderBookmarkListDeleteBookmark]")
        UIUtil.showProgressDialog(context, Kite.string.get(R.string.dialog_title), Kite.string.get(R.string.dialog_progress_processing), false)
        launch (Dispatchers.IO){
            // The bookmark may already be missing from bookmarkList, for example after an earlier
            // delete. In that case only the bookmark state is refreshed and the progress dialog is
            // closed.
            if(!bookmarkList.any { bookmarkItem -> bookmarkItem.id == bookmark.id }) { //Check if it isn't already deleted
                withContext(Dispatchers.Main) {
                    refreshBookmarkStateOnMainThread(this@ReaderTelnetroFragment)
                    UIUtil.hideProgressDialog()
                }
                return@launch
            }
            // The remote copy is removed first. If that fails, nothing local changes, so the
            // bookmark, its annotation and its list entry all remain.
            if(!BookmarkSystemService.remove(bookmark).response.success) { //Remove from remote database
                Logger.d("[ReaderTelnetroFragment : onReaderBookmarkListDeleteBookmark] Falha ao deletar o Bookmark remoto")
                withContext(Dispatchers.Main) {
                    refreshBookmarkStateOnMainThread(this@ReaderTelnetroFragment)
                    UIUtil.hideProgressDialog()
                }
            } else {
                //Remove the bookmark's annotation from the reader
                bookmark.data?.let { data ->
                    val loc: String = TypeUtil.getStringFromObject(data["epub-telnetro-page"], "")
                    // The annotation is found through the serialized locator stored under
                    // epub-telnetro-page. A bookmark without that entry has no annotation to
                    // remove.
                    if(loc.isNotEmpty()){
                        val locator: SimpleLocatorData = jacksonObjectMapper().readValue(loc)
                        withContext(Dispatchers.Main) {
                            // Annotation changes run on Dispatchers.Main, while the repository
                            // calls stay on IO.
                            removeLocatorOnMainThread(this@ReaderTelnetroFragment, locator)
                        }
                    }
                }
                BookmarkRepository.removeById(bookmark.id) //Remove from local database
                // Reloaded after the local delete so that bookmarkList matches storage before the
                // UI is refreshed.
                bookmarkList = loadBookmarkList(product) //Update bookmarks list
                isBookmarked = false
                withContext(Dispatchers.Main) {
                    refreshBookmarkStateOnMainThread(this@ReaderTelnetroFragment)
                    UIUtil.hideProgressDialog()
                }
                Logger.d("[ReaderTelnetroFragment : onReaderBookmarkListDeleteBookmark] Bookmark deletado com sucesso")
            }
        }
    }

    /**
     * Syncs the top bar with isBookmarked. When no bookmark is visible, it also forgets
     * currentBookmarkId.
     */
    override fun updateBookmarkOnCurrentPage() {
        if(isBookmarked) showBookmarkSticker(true)
        else {
            showBookmarkSticker(false)
            currentBookmarkId = 0
        }
    }

    /**
     * The add and remove buttons are always switched as opposites. Nothing changes unless the
     * activity is a ReaderActivity that has a top options fragment.
     */
    override fun showBookmarkSticker(show: Boolean) {
        launch {
            (activity as? ReaderActivity)?.let { activityItem ->
                activityItem.readerTopOptionsFragment?.let { topOptionsFragment ->
                    if(show) {
                        topOptionsFragment.showBtAddBookmark(false)
                        topOptionsFragment.showBtRemoveBookmark(true)
                    } else {
                        topOptionsFragment.showBtAddBookmark(true)
                        topOptionsFragment.showBtRemoveBookmark(false)
                    }
                }
            }
        }
    }

    /**
     * Pushes the total page count and current index into the bottom bar. It then shows the chapter
     * button only when chapterList has entries, and disables it in preview mode. Because
     * fetchReaderNavigation fills chapterList asynchronously, calls made before that may hide the
     * button.
     */
    private fun updateReaderOptionsPageInformation() {
        val activityItem = activity
        if(activityItem is ReaderActivity) {
            activityItem.readerBottomOptionsFragment?.let { bottomFragment ->
                bottomFragment.setTotalPages(totalNumberOfPages)
                bottomFragment.setCurrentPageIndex(currentPageIndex)
                bottomFragment.showSeekBarToChangeChapter()
                bottomFragment.updatePageInformation()
                if(chapterList.isNotEmpty()) {
                    bottomFragment.showChapterListButton(true)
                    if (previewMode) bottomFragment.disableChapterListButton()
                }else bottomFragment.showChapterListButton(false)
            }
        }
    }

    /**
     * Shows the brightness bar with a fade-in and positions it from the stored settings. A
     * brightness of 0.45 gives progress 45, and a brightness that was never set starts at 100. A
     * new listener is attached every time the bar is shown.
     */
    override fun showSeekBarToChangeBrightness() {
        launch {
            sbBrightness?.let { seekBarItem ->
                seekBarItem.visibility = View.VISIBLE
                isSeekBarVisible = true
                seekBarItem.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in))
                val current = (Application.instance.appData.readerSettings!!.brightness * 100).toInt()
                if (Application.instance.appData.readerSettings!!.hasSetBrightness) {
                    seekBarItem.progress = current
                } else {
                    seekBarItem.progress = 100
                }
                seekBarItem.setOnSeekBarChangeListener(BrightnessSeekBarListener(this@ReaderTelnetroFragment))
            }
        }
    }

    /**
     * Destroying any previous layer first means repeated calls do not stack layers. The new layer
     * then gets a multiply blend style and the visibility listener, and each stored bookmark with
     * a locator is drawn into it.
     */
    private fun createAnnotationLayers() {

        Logger.d("[ReaderTelnetroFragment : createAnnotationLayers]")
        this@ReaderTelnetroFragment.annotationLayer?.let { readerView.destroyAnnotationLayer(it) } //Destroy if the current annotationLayer already exists
        annotationLayer = this@ReaderTelnetroFragment.readerView.createAnnotationLayer() //Create again. This function will always create a new bookmark annotationLayer

        annotationLayer!!.options = ReaderViewAnnotationLayerOptions(null, mapOf("mix-blend-mode" to "multiply"), false, 0)

        // Fires for each annotation as it enters or leaves the visible range. isBookmarked is
        // reset first, so it ends true only if this annotation is visible. The annotation's
        // customData, which holds the bookmark id, becomes currentBookmarkId, or 0 if customData
        // is null.
        annotationLayer!!.addOnAnnotationIntersectsVisibleRangeChangedListener(object : OnAnnotationIntersectsVisibleRangeChangedListener {
            override fun onAnnotationIntersectsVisibleRangeChanged(annotation: ReaderViewAnnotation) {
                Logger.d("[ReaderTelnetroFragment : onAnnotationIntersectsVisibleRangeChanged] Bookmark: ${annotation.customData} | Visible: ${annotation.intersectsVisibleRange}")
                isBookmarked = false
                if(annotation.intersectsVisibleRange) {
                    isBookmarked = true
                    currentBookmarkId = if(annotation.customData != null) annotation.customData.toString().toLong() else 0L
                }
                updateBookmarkOnCurrentPage()
            }
        })

        for(bookmarkItem: LocalBookmark in bookmarkList) { //Draw the bookmarksList in the new annotationLayer
            bookmarkItem.data?.let { data ->
                val loc: String = TypeUtil.getStringFromObject(data["epub-telnetro-page"], "")
                if(loc.isNotEmpty()){
                    val locator: SimpleLocatorData = jacksonObjectMapper().readValue(loc)
                    // Removing before adding keeps one annotation per locator in
                    // viewAnnotationList when the same locator is drawn again.
                    removeBookmarkFromAnnotationLayer(locator)
                    addBookmarkToAnnotationLayer(locator, bookmarkItem.id.toString())
                }
            }
        }
    }

    /**
     * Matches by locator equality and removes only the first match from both the layer and
     * viewAnnotationList. If nothing matches, it does nothing.
     */
    internal fun removeBookmarkFromAnnotationLayer(locator: SimpleLocatorData) {
        Logger.d("[ReaderTelnetroFragment : removeBookmarkFromAnnotationLayer]")
        val viewAnnotation = viewAnnotationList.firstOrNull { obj -> obj.locator == locator }
        viewAnnotation?.let {
            annotationLayer?.destroyAnnotation(it)
            viewAnnotationList.remove(it)
            Logger.d("[ReaderTelnetroFragment : removeBookmarkFromAnnotationLayer] Removed")
        }
    }

    /**
     * Adds nothing if the layer does not exist yet or if the engine returns no annotation for the
     * locator. customData carries the bookmark id as a string, which the visibility listener later
     * parses back to a Long.
     */
    internal fun addBookmarkToAnnotationLayer(locator: SimpleLocatorData, customData: String) {
        Logger.d("[ReaderTelnetroFragment : addBookmarkToAnnotationLayer]")
        annotationLayer?.let { layer ->
            val viewAnnotation: ReaderViewAnnotation? = layer.createAnnotation(locator)
            viewAnnotation?.let { annotation ->
                val annotationStyle = mapOf("background-color" to "#e398cc")
                annotation.setOptions(ReaderViewAnnotationOptions(rangeStyle = annotationStyle))
                annotation.customData = customData
                viewAnnotationList.add(annotation)
                Logger.d("[ReaderTelnetroFragment : addBookmarkToAnnotationLayer] Added")
            }
        }
    }

    /**
     * Acts only while isSeekBarVisible is true. The fade-out is started and the bar is set to GONE
     * in the same step.
     */
    override fun hideSeekBar() {
        Logger.d("[ReaderTelnetroFragment : hideSeekBar]")
        launch {
            sbBrightness?.let { seekBarItem ->
                if(isSeekBarVisible) {
                    isSeekBarVisible = false
                    seekBarItem.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out))
                    seekBarItem.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Skipped in preview mode. On IO, it reads the engine's reading position and saves it only if
     * that position has at least one selector. It saves to PauseRepository first and then through
     * PauseSystemService, and a remote failure is only logged.
     */
    override fun savePause() {
        if(previewMode) {
            Logger.e("[ReaderTelnetroFragment : savePause] Cannot save Pause on preview mode.")
            return
        }
        Logger.d("[ReaderTelnetroFragment : savePause]")
        launch(Dispatchers.IO) {
            // All the work below sits inside one try whose catch drops any Throwable, so no
            // failure in reading, serializing or saving reaches the caller or the log.
            try {
                val locator: SimpleLocatorData? =  readerView.readingPosition
                if(locator != null && locator.selectors.isNotEmpty()) {
                    val data = HashMap<String, String>()
                    val loc = jacksonObjectMapper().writeValueAsString(locator)
                    // Both the page index and the serialized Telnetro locator are stored. Only the
                    // "epub-telnetro-page" entry is read back when restoring.
                    data["epub-page"] = "$currentPageIndex"
                    data["epub-telnetro-page"] = loc
                    val localPause = LocalPause(
                        0L,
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
                        data,
                        DateTime.getCurrentDateTime()
                    )
                    PauseRepository.add(localPause) //Save local
                    Logger.i("[ReaderTelnetroFragment : savePause] Pause local salvo com sucesso")
                    val response = PauseSystemService.save(localPause) //Save remote
                    when {
                        response.response.success -> Logger.i("[ReaderTelnetroFragment : savePause] Pause remoto salvo com sucesso")
                        else -> Logger.i("[ReaderTelnetroFragment : savePause] Falha ao salvar o pause remoto")
                    }
                }
            } catch (throwable: Throwable){}
        }
    }

    /**
     * Saves the reading position, the consumption range and the reader settings each time the
     * fragment pauses. The first two return early in preview mode.
     */
    override fun onPause() {
        super.onPause()
        savePause()
        savePlayInfo()
        saveReaderSettings()
    }

    /**
     * Reached only through checkLoadPause. resetConsumption is set before navigating so the
     * restored page starts a new consumption range. A pause with an id of 0 or less counts as
     * none, and a pause without a stored locator is ignored.
     */
    private fun loadPause() {
        Logger.d("[ReaderTelnetroFragment : loadPause]")
        launch(Dispatchers.IO) {
            resetConsumption = true
            val pause: LocalPause = PauseRepository.findByCatalogId(product.catalogId)
            if(pause.id > 0) {
                val loc: String = TypeUtil.getStringFromObject(pause.data["epub-telnetro-page"], "")
                if(loc.isNotEmpty()){
                    val locator: SimpleLocatorData = jacksonObjectMapper().readValue(loc)
                    goToPageFromLocator(locator)
                    Logger.i("[ReaderTelnetroFragment : loadPause] Pause carregado com sucesso")
                } else Logger.i("[ReaderTelnetroFragment : loadPause] Pause está vazio")
            } else Logger.i("[ReaderTelnetroFragment : loadPause] Não existe pause")
        }
    }

    /**
     * Together with goToPrevious, this turns pages for the side touch zones in
     * handleMouseEngineData.
     */
    private fun goToNext() {
        launch {
            readerView.next()
        }
    }

    private fun goToPrevious() {
        launch {
            readerView.previous()
        }
    }

    /**
     * Starts closing in a coroutine and returns false immediately, without waiting for close to
     * finish.
     */
    override fun onBackPressed(): Boolean {
        launch {
            close()
        }
        return false
    }

    override fun onReaderChooseChapterListDialogListenerClicked(chapter: EbookChapter) {
        Logger.d("[ReaderTelnetroFragment : onReaderChooseChapterListDialogListenerClicked]")
        launch {
            goToChosenChapter(chapter, this@ReaderTelnetroFragment)
        }
    }

    /**
     * Does nothing in preview mode. Otherwise it runs savePlayInfoInBackground on the IO
     * dispatcher and returns immediately.
     */
    internal fun savePlayInfo() {
        Logger.d("[ReaderTelnetroFragment : savePlayInfo]")
        if(previewMode) {
            Logger.d("[ReaderTelnetroFragment : savePlayInfo] Cannot save consumption on preview mode.")
        } else {
            launch(Dispatchers.IO) {
                savePlayInfoInBackground(this@ReaderTelnetroFragment)
            }
        }
    }

    override fun updateCurrentPage() {
        super.updateCurrentPage()
        Logger.d("[ReaderTelnetroFragment : updateCurrentPage]")
        // The label shows a 1-based page number, so index 0 appears as 1. It is left unchanged
        // while the reader options are visible.
        if(!readerOptionsVisible) tvCurrentPage?.text = (currentPageIndex + 1).toString() //Update the label of the current page
    }

    override fun clearCurrentPage() {
        tvCurrentPage?.text = ""
    }

    /**
     * Must run before any readerView access. It registers listeners for selection, the timeline,
     * clicks, reading position and navigation intents on the engine's reader view.
     */
    private fun initTelnetro(view: View) {
        Logger.d("[ReaderTelnetroFragment : initTelnetro]")
        telnetroReadingSystemView = view.findViewById<TelnetroReadingSystemView>(R.id.telnetroReadingSystemView) //Select the telnetroReadingSystemView

        //Add listener to selection
        this.readerView.addOnSelectionChangedListener(selectionChangedIgnorer)
        this.readerView.addOnPageProgressionTimelineEventListener(object : OnPageProgressionTimelineEventListener {
            override fun onPageProgressionTimelineRecalculating(progress: Double) {}
            // Stores the timeline, marks the first restore condition, refreshes the page data and
            // then tries the one-time pause restore.
            override fun onPageProgressionTimelineRecalculated(timeline: PageProgressionTimeline) {
                Logger.d("[ReaderTelnetroFragment : onPageProgressionTimelineRecalculated]")
                pageProgressionTimeline = timeline
                stepOnPageProgressionTimelineRecalculated = true
                updateTimelineData()
                checkLoadPause()
            }
            override fun onPageProgressionTimelineVisibleRangeChanged(timeline: PageProgressionTimeline) {
                Logger.d("[ReaderTelnetroFragment : onPageProgressionTimelineVisibleRangeChanged]")
                pageProgressionTimeline = timeline
                stepOnPageProgressionTimelineVisibleRangeChanged = true
                updateTimelineData()
                checkLoadPause()
            }
        })

        //Add listener to touch
        this.readerView.addOnMouseEventListener(object : OnMouseEventListener {
            override fun onClick(event: MouseEngineEventData) {
                // Only clicks that the document left unprocessed go to the touch zones, so clicks
                // already handled inside the document do not also turn pages or toggle options.
                if(event.readerDocumentEventState == ReaderDocumentEventState.NOT_PROCESSED) {
                    handleMouseEngineData(event)
                }
            }
        })

        //Add listener to fetch the current nav item when the reading position changes
        this.readerView.addOnReadingPositionChangedListener(object : OnReadingPositionChangedListener {
            override fun onReadingPositionChanged(readingPosition: SimpleLocatorData) {
                // The chapter name is cleared before the asynchronous lookup. The lookup is
                // skipped until onPublicationLoaded has set readerPublication.
                currentChapterName = ""
                readerPublication?.let { publication ->
                    readingPosition?.let { loc ->
                        publication.getContentLocation(loc).fetchNavigationItemReferences(
                            FetchNavigationItemReferencesOptions(includeNestedReferences = true),
                            navigationReferencesCallback(this@ReaderTelnetroFragment),
                            navigationReferencesErrorCallback
                        )
                    }
                }
            }
        })

        //Add listener to handle interactive content navigation
        this.readerView.addOnNavigationIntentEventListener(object : OnNavigationIntentEventListener {
            override fun onNavigationIntent(navigationIntentEvent: NavigationIntentEngineEventData) {
                // Internal targets are handled inside the reader. Any other target first shows a
                // dialog asking the user to confirm leaving the app, with the locator's source
                // URL, and continues only through confirmLeavingApp.
                when(navigationIntentEvent.internalNavigation){
                    true -> launch {
                        handleInternalNavigationIntent(this@ReaderTelnetroFragment, navigationIntentEvent)
                    }
                    else -> {
                        context?.let { contextItem ->
                            UIUtil.showDoubleChoiceAlertMessage(contextItem,
                                                                Kite.string.get(R.string.dialog_message_please_press_continue, navigationIntentEvent.locator.sourceUrl),
                                                                Kite.string.get(R.string.dialog_title_leaving_app),
                                                                Kite.string.get(R.string.dialog_button_continue),
                                                                Kite.string.get(R.string.dialog_button_back), { confirmLeavingApp(this@ReaderTelnetroFragment, navigationIntentEvent) })
                        }
                    }
                }
            }
        })
    }

    /**
     * Called from both timeline callbacks. loadedPause is set before loadPause runs, so later
     * events cannot start a second restore.
     */
    private fun checkLoadPause() {
        if(stepOnPageProgressionTimelineRecalculated && stepOnPageProgressionTimelineVisibleRangeChanged && !loadedPause) {
            loadedPause = true
            loadPause()
        }
    }

    private fun handleMouseEngineData(event: MouseEngineEventData) {
        Logger.d("[ReaderTelnetroFragment : handleMouseEngineData]")
        // Splits the width into a left 30% zone, a middle 40% zone and a right 30% zone. With a
        // 400 dp width, from is 120 and bounds is 120 + 160 = 280. So clientX 100 goes back, 300
        // goes forward and 200 toggles the options. clientX is compared with these dp values as
        // given.
        val screenWidthInDp = UIUtil.getScreenWidthInDp()
        val expectedZoneWFrom = (screenWidthInDp * 30)/100
        val expectedZoneWTo = (screenWidthInDp * 40)/100
        val expectedZoneWBounds = expectedZoneWFrom + expectedZoneWTo

        when {
            event.clientX <= expectedZoneWFrom -> { //Left zone
                this.goToPrevious()
            }
            event.clientX >= expectedZoneWBounds -> { //Right zone
                this.goToNext()
            }
            else -> {
                // The middle zone toggles the options, refreshes the bottom bar's page data and
                // hides the brightness bar if it is open.
                this.showReaderOptions(activity, !readerOptionsVisible, true) //Hide or show the options menu
                this.updateReaderOptionsPageInformation()
                if(isSeekBarVisible) hideSeekBar()
            }
        }
    }

    /**
     * The integer arithmetic happens before the conversion, so the result is a whole percent. For
     * example, index 2 of 7 pages gives 3 * 100 / 7 = 42. The result is then clamped to 0..100.
     */
    private fun getProgress(): Float {
        var percentage: Float = ((currentPageIndex + 1) * 100 / totalNumberOfPages).toFloat()
        if (percentage > 100.0f) { percentage = 100.0f }
        else if (percentage < 0.0f) { percentage = 0.0f }
        return percentage
    }

    /**
     * Runs on every timeline callback. The current page is the last page of the visible range, and
     * the previous index is kept if there is no range. For example, progress 50 after a reset sets
     * both start and end to 50, and a later progress of 60 moves only end to 60.
     */
    private fun updateTimelineData() {
        Logger.d("[ReaderTelnetroFragment : updateTimelineData]")
        this.pageProgressionTimeline?.let { timeline ->
            currentPageIndex = timeline.visibleTimelineRange?.end?.pageIndex ?: currentPageIndex
            totalNumberOfPages = timeline.totalNumberOfPages
            currentProgress = getProgress()
            //Update consumption
            Logger.d("[ReaderTelnetroFragment : updateTimelineData] Before consumption data: $consumptionStartPosition of $consumptionEndPosition")
            if(resetConsumption) {
                resetConsumption = false
                consumptionStartPosition = currentProgress.toInt()
                consumptionEndPosition = currentProgress.toInt()
            }
            else consumptionEndPosition = currentProgress.toInt()
            Logger.d("[ReaderTelnetroFragment : updateTimelineData] New consumption data: $consumptionStartPosition of $consumptionEndPosition")
            //Update UI
            this@ReaderTelnetroFragment.updateCurrentPage()
            this@ReaderTelnetroFragment.updateReaderOptionsPageInformation()
            this@ReaderTelnetroFragment.updateBookmarkOnCurrentPage()
        }
    }

    //##################################### PUBLICATION LOAD #####################################
    private fun setRenderers(publication: ReaderPublication) {
        // Landscape uses a flip-book renderer and portrait uses a stack renderer, selected by the
        // media queries. Both are reflowable only if the publication's default layout is
        // REFLOWABLE.
        Logger.d("[ReaderTelnetroFragment : setRenderers]")
        val reflowable: Boolean = publication.sourcePublication.defaultLayout === ContentDocumentLayout.REFLOWABLE
        val flipbookRenderer = Renderer.FlipBook(FlipBookRendererOptions(reflowable = reflowable))
        this.readerView.addRenderer(flipbookRenderer, "(orientation: landscape)")
        val scrollRenderer = Renderer.Stack(StackRendererOptions(reflowable = reflowable))
        this.readerView.addRenderer(scrollRenderer, "(orientation: portrait)")
    }

    /**
     * Returns right after launching, and loadPublicationInBackground does the work on the IO
     * dispatcher.
     */
    private fun loadPublication(dataSource: RandomAccessDataSource, fileFormat: ReaderFileFormat) {
        Logger.d("[ReaderTelnetroFragment : loadPublication]")
        launch(Dispatchers.IO) {
            loadPublicationInBackground(fileFormat, this@ReaderTelnetroFragment, dataSource)
        }
    }

    /**
     * Renderers are added before the spine is set as the reader documents. resetConsumption makes
     * the first timeline update start the consumption range at the start page. readerPublication
     * is assigned only here, which enables chapter lookups on position changes and lets
     * fetchReaderNavigation run.
     */
    internal fun onPublicationLoaded(publication: ReaderPublication) {
        Logger.d("[ReaderTelnetroFragment : onPublicationLoaded]")
        setRenderers(publication)
        this.readerView.readerDocuments = publication.spine
        resetConsumption = true
        launch {
            readerView.goToStart()
        }
        readerPublication = publication
        fetchReaderNavigation()
    }

    internal fun onPublicationLoadError(errorMessage: String) {
        Logger.e("[ReaderTelnetroFragment : onPublicationLoadError] Error while load publication: $errorMessage")
    }

    /**
     * Rebuilds chapterList from the direct children of each navigation collection, in order, and
     * does not add deeper nested items. Each chapter keeps its locator serialized with Jackson,
     * the same form that bookmarks and pauses store under epub-telnetro-page.
     */
    private fun fetchReaderNavigation() {
        Logger.d("[ReaderTelnetroFragment : fetchReaderNavigation]")
        readerPublication?.let { publication ->
            publication.fetchPublicationNavigation( { publicationNavigation ->
                chapterList = arrayListOf()
                for (collection in publicationNavigation.navigationCollections) {
                    for (item in collection.children) {
                        val pageLocation = jacksonObjectMapper().writeValueAsString(item.locator)
                        val ebookChapter = EbookChapter(item.textContent, item.id, pageLocation)
                        chapterList.add(ebookChapter)
                    }
                }
            }, fetchNavigationErrorCallback)
        }
    }
    //########################################## GO TO #############################################
    private fun goToPageFromIndex(pageIndex: Int) {
        // Without a timeline, the seek does nothing. The locator is fetched asynchronously, and
        // the page change is then launched in the fragment's scope.
        pageProgressionTimeline?.let { timeline ->
            timeline.fetchLocatorFromPageIndex(pageIndex, { locator ->
                launch {
                    goToLocatorFromIndex(this@ReaderTelnetroFragment, locator) //Access the main thread in order to change the page
                }
            }, goToPageIndexErrorCallback)
        }
    }

    /**
     * loadPause calls this from an IO coroutine, but goTo runs in a coroutine launched on the
     * fragment's own scope.
     */
    internal fun goToPageFromLocator(locator: SimpleLocatorData) {
        launch {
            readerView.goTo(locator)
        }
    }
}
