/*
 * Gives each reader step one entry point, overloaded by reader type: a call such as
 * addBookmarkInBackground picks ReaderReadium2Fragment's own method or a ReaderTelnetroFragment
 * step object or extension, chosen at compile time by the fragment's static type. Step objects
 * like AddBookmarkInsert or SelectedBookmarkLoader are built anew for each call and run once, so
 * no state carries over between calls. Each entry is suspend only when what it wraps is, so
 * callers await those from a coroutine and call the rest directly.
 */
package br.com.brisatia.ubookapp.ui.fragment

import com.brisatia.domain.EbookChapter
import com.brisatia.enumerator.ContentConsumptionSourceEnum
import br.com.brisatia.ubookapp.telnetro.ReaderFileFormat
import br.com.brisatia.ubookapp.ui.fragment.recordTelnetroPlayInfo
import br.com.brisatia.ubookapp.ui.fragment.applyTelnetroFontSize
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.readingsystem.base.NavigationIntentEngineEventData
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.LocalPause
import com.telnetro.core.locator.SimpleLocatorData
import org.readium.r2.shared.publication.Locator

/**
 * The reader screens' steps as their click handlers and coroutines call them: each takes the
 * fragment and runs that fragment's own step (the bookmark, pause and play-info work lives in
 * the files beside this one).
 */

internal suspend fun addBookmarkInBackground(fragment: ReaderReadium2Fragment) = fragment.addBookmark()

internal suspend fun addBookmarkInBackground(fragment: ReaderTelnetroFragment) = AddBookmarkInsert(fragment).run()

internal suspend fun removeBookmarkInBackground(fragment: ReaderReadium2Fragment) = fragment.removeBookmarkAndReload()

internal suspend fun removeBookmarkInBackground(fragment: ReaderTelnetroFragment) = fragment.removeCurrentBookmark()

internal suspend fun savePlayInfoInBackground(fragment: ReaderReadium2Fragment) = fragment.recordPlayInfo()

/**
 * Unlike the ReaderReadium2Fragment overload this is not suspend, so it runs straight away on
 * whatever thread calls it.
 */
internal fun savePlayInfoInBackground(fragment: ReaderTelnetroFragment) = fragment.recordTelnetroPlayInfo()

internal fun selectBookmark(bookmark: LocalBookmark, fragment: ReaderReadium2Fragment) = fragment.selectBookmark(bookmark)

internal suspend fun selectBookmark(bookmark: LocalBookmark, fragment: ReaderTelnetroFragment) =
    SelectedBookmarkLoader(bookmark, fragment).run()

internal fun refreshBookmarksOnMain(fragment: ReaderReadium2Fragment) = fragment.refreshBookmarkUi()

internal suspend fun removeLocatorOnMainThread(fragment: ReaderTelnetroFragment, locator: SimpleLocatorData) =
    DeleteBookmarkRemoveFromLayer(fragment, locator).run()

internal suspend fun refreshBookmarkStateOnMainThread(fragment: ReaderTelnetroFragment) =
    DeleteBookmarkUpdatePage(fragment).run()

internal fun onNavigatorStarted(fragment: ReaderReadium2Fragment) = fragment.onPublicationLoaded()

internal suspend fun applyPauseOnMain(pause: LocalPause?, fragment: ReaderReadium2Fragment) =
    fragment.restorePauseLocator(pause)

internal suspend fun ReaderReadium2Fragment.onToggleLocatorChanged(locator: Locator) = checkLocatorLocations(locator)

internal suspend fun goToChosenChapter(chapter: EbookChapter, fragment: ReaderTelnetroFragment) =
    ChooseChapterGoToPage(chapter, fragment).run()

internal suspend fun goToLocatorFromIndex(fragment: ReaderTelnetroFragment, locator: SimpleLocatorData) =
    fragment.goToLocator(locator)

internal fun loadPublicationInBackground(format: ReaderFileFormat?, fragment: ReaderTelnetroFragment, source: RandomAccessDataSource) =
    fragment.loadPublication(format, source)

internal suspend fun handleInternalNavigationIntent(fragment: ReaderTelnetroFragment, navigationIntentEvent: NavigationIntentEngineEventData) =
    fragment.navigationIntentGoTo(navigationIntentEvent)

/**
 * externalLinkOpener returns a function and the trailing () calls it at once, so the confirmation
 * happens now instead of being handed back.
 */
internal fun confirmLeavingApp(fragment: ReaderTelnetroFragment, navigationIntentEvent: NavigationIntentEngineEventData) =
    externalLinkOpener(fragment, navigationIntentEvent)()

/**
 * Unlike confirmLeavingApp, the function from chapterNameUpdater is returned uncalled, so the
 * caller decides when it runs.
 */
internal fun navigationReferencesCallback(fragment: ReaderTelnetroFragment) = chapterNameUpdater(fragment)

/**
 * A shared property, so every reader gets the same callback object, not one made per fragment.
 */
internal val navigationReferencesErrorCallback = readingPositionErrorLogger

internal val fetchNavigationErrorCallback = readerNavigationErrorIgnorer

internal val goToPageIndexErrorCallback = readerGoToErrorIgnorer

/**
 * The lambda only clears isSeekBarVisible; when BrightnessSeekBarListener calls it is up to that
 * class.
 */
internal fun createBrightnessSeekListener(fragment: ReaderReadium2Fragment) =
    BrightnessSeekBarListener(fragment) { fragment.isSeekBarVisible = false }

/** The ebook readers' "content-consumption-source-id", the same one the Telnetro reader sends. */
internal fun contentConsumptionSourceId() = ContentConsumptionSourceEnum.CATALOG_ITEM

/**
 * Holds the same value as contentConsumptionSourceId(), as a property; both must change together
 * or the readers would report different sources.
 */
internal object consumptionSourceId {
    val ebook = ContentConsumptionSourceEnum.CATALOG_ITEM
}

internal fun applyFontSize(fontSize: Int, fragment: ReaderTelnetroFragment) = fragment.applyTelnetroFontSize(fontSize)
