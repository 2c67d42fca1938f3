/*
 * Drives the reader end to end on the host runner. Each test logs in, opens a product's details,
 * taps read and follows the ReaderActivity that starts, then clicks the reader's buttons and
 * checks the fragments, dialogs, bookmark repository and download files. Catalog 301 is the free
 * EPUB and 303 the free PDF. Every click is followed by pass, so the main looper and background
 * work settle before the next view or dialog lookup. The last three tests first re-initialise
 * ApplicationCore, which makes the reader host ReaderTelnetroFragment instead of
 * ReaderReadium2Fragment, and they find dialogs through the activity's whole fragment tree.
 */
package br.com.brisatia.ubookapp.reading

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.dialog.ReaderBookmarkListDialog
import br.com.brisatia.ubookapp.dialog.ReaderChapterListDialog
import br.com.brisatia.ubookapp.dialog.ReaderSettingsDialog
import br.com.brisatia.ubookapp.reading.UserSteps.app
import br.com.brisatia.ubookapp.reading.UserSteps.fragment
import br.com.brisatia.ubookapp.reading.UserSteps.fragments
import br.com.brisatia.ubookapp.reading.UserSteps.pass
import br.com.brisatia.ubookapp.reading.UserSteps.readFromDetails
import br.com.brisatia.ubookapp.reading.UserSteps.startLoggedIn
import br.com.brisatia.ubookapp.reading.UserSteps.texts
import br.com.brisatia.ubookapp.reading.UserSteps.withText
import br.com.brisatia.ubookapp.ui.activity.ReaderActivity
import br.com.brisatia.ubookapp.ui.fragment.ReaderPDFFragment
import br.com.brisatia.ubookapp.ui.fragment.ReaderReadium2Fragment
import br.com.brisatia.ubookapp.ui.fragment.ReaderTelnetroFragment
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.InitializationData
import com.github.barteksc.pdfviewer.PDFView
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.repository.BookmarkRepository
import host.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(HostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReadingJobsTest {
    /**
     * Logs in and opens catalog 301 from its details. The cast fails the test if anything other
     * than the reader starts, and fragment throws if no ReaderReadium2Fragment is attached.
     */
    private fun openEpub(): Pair<ReaderActivity, ReaderReadium2Fragment> {
        startLoggedIn()
        val reader = readFromDetails(301).get() as ReaderActivity
        return reader to fragment(reader)
    }

    /**
     * Searches both the EPUB fragment's child and parent managers, so a dialog shown through
     * either one is found. last picks the most recently added instance of T, and it throws
     * NoSuchElementException when there is none.
     */
    private inline fun <reified T : DialogFragment> dialog(fragment: ReaderReadium2Fragment): T =
        (fragment.childFragmentManager.fragments + fragment.parentFragmentManager.fragments).filterIsInstance<T>().last()

    @Test
    fun aFreeEpubFromItsDetailsDownloadsAndOpensInTheReaderAtItsFirstChapter() {
        val (_, epub) = openEpub()

        // The download must have left a non-empty file at the EPUB path by the time the reader is
        // open.
        assertTrue(File(EnvironmentHelper.getEpubDownloadFilePath(301, false)).length() > 0)
        // A first open starts at chapter1.xhtml, and the chapter name comes from that same
        // position.
        assertTrue(epub.navigator.currentLocator.value.href.endsWith("chapter1.xhtml"))
        assertEquals("Chapter 1. The Light", epub.getCurrentChapterName())
    }

    @Test
    fun theContentsListTheBooksChaptersAndATapGoesThere() {
        val (reader, epub) = openEpub()

        reader.findViewById<View>(R.id.btShowChapterList).performClick()
        // Gives the chapter list dialog time to be shown before the helper searches for it.
        pass(500)
        val contents = dialog<ReaderChapterListDialog>(epub).requireDialog()
        // texts walks the views depth-first, so the titles come in list order. Exactly these three
        // strings means no other visible text is in the dialog.
        assertEquals(listOf("Chapter 1. The Light", "Chapter 2. The Storm", "Chapter 3. The Morning"), texts(contents.window!!.decorView))
        // Position 1 is the second chapter. findViewHolderForAdapterPosition returns null when the
        // row is not laid out, and the !! turns that into a failure.
        contents.findViewById<RecyclerView>(R.id.list).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Navigation finishes asynchronously, so the wait is longer before the locator is read.
        pass(1000)

        assertTrue(epub.navigator.currentLocator.value.href.endsWith("chapter2.xhtml"))
        assertEquals("Chapter 2. The Storm", epub.getCurrentChapterName())
    }

    /** Adds a bookmark with the reader's button (confirming it) and opens the bookmark list. */
    private fun addBookmarkAndOpenTheList(reader: ReaderActivity) {
        // The add button first shows a confirmation dialog. It is the latest dialog, and its yes
        // button is found by the exact localized text.
        reader.findViewById<View>(R.id.btAddBookmark).performClick()
        pass(300)
        withText(ShadowDialog.getLatestDialog().window!!.decorView, UserSteps.text(R.string.dialog_yes_button))!!.performClick()
        // Gives the bookmark time to be saved before the list is opened and reads it.
        pass(1000)
        reader.findViewById<View>(R.id.btShowBookmarkList).performClick()
        pass(500)
    }

    @Test
    fun aBookmarkAddedInTheReaderIsListed() {
        val (reader, epub) = openEpub()

        addBookmarkAndOpenTheList(reader)

        // A listed bookmark begins with its chapter's title. The message shows the whole list if
        // the check fails.
        val listed = texts(dialog<ReaderBookmarkListDialog>(epub).requireDialog().window!!.decorView)
        assertTrue(listed.toString(), listed.any { it.startsWith("Chapter 1. The Light") })
        // Exactly one bookmark is stored for catalog 301, so the single confirmation saved it
        // once.
        assertEquals(1, BookmarkRepository.findAllByCatalogIdOrderByBookmarkedAt(301, false).size)
    }

    @Test
    fun theSettingsDialogChangesTheFontSize() {
        val (reader, epub) = openEpub()
        // The stored size before the click. readerSettings must already be set once the reader is
        // open.
        val before = Application.instance.appData.readerSettings!!.epubFontSize

        reader.findViewById<View>(R.id.btShowReaderSettings).performClick()
        pass(500)
        dialog<ReaderSettingsDialog>(epub).requireDialog().findViewById<View>(R.id.btFontSizeUp).performClick()
        pass(300)

        // One tap on the up button raises the stored size by exactly one.
        assertEquals(before + 1, Application.instance.appData.readerSettings!!.epubFontSize)
        // The engine's font size is the stored size divided by ten. For example, a stored 10
        // becomes 11 after the tap and 1.1 here. The 0.001 delta absorbs floating-point error.
        assertEquals((before + 1) / 10.0, epub.initialPreferences.fontSize!!, 0.001)
    }

    @Test
    fun aFreePdfFromItsDetailsOpensWithItsPageCountAndLeavesNoDialogWhenClosed() {
        startLoggedIn()
        val reader = readFromDetails(303).get() as ReaderActivity

        // Called only so that it throws when no ReaderPDFFragment is attached, which proves the
        // PDF path was taken.
        fragment<ReaderPDFFragment>(reader)
        assertEquals(3, reader.findViewById<PDFView>(R.id.pdfView).pageCount)
        // The seek bar is zero-based over the three pages, so its max is 2. The page label starts
        // at 1.
        assertEquals(2, reader.findViewById<SeekBar>(R.id.sbChangeProgress).max)
        assertEquals("1", reader.findViewById<TextView>(R.id.tvPageInformation).text.toString())
        assertTrue(File(EnvironmentHelper.getPdfDownloadFilePath(303, false)).length() > 0)
        // Going back must close the reader and leave no dialog showing.
        reader.onBackPressed()
        pass(500)
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    /** The app in the environment whose reader is the reading-system view. */
    private fun startInTheReadingSystemEnvironment() {
        startLoggedIn()
        // Re-initialises the shared core with the app's package name and files directory, keeping
        // the core's current device data. Running it after startLoggedIn makes the next reader
        // opened from details use the reading-system fragment.
        ApplicationCore.shared().initialize(InitializationData(app.packageName, "brisatia", app.filesDir.absolutePath, 0, false),
            ApplicationCore.shared().deviceData)
    }

    /** Opens the reader's contents and taps the chapter at that position. */
    private fun goToChapter(reader: ReaderActivity, position: Int): List<String> {
        reader.findViewById<View>(R.id.btShowChapterList).performClick()
        pass(500)
        // Looks through the activity's whole fragment tree, because the dialog helper needs a
        // ReaderReadium2Fragment and this reader has none. The titles are read before the tap so
        // the caller can check them.
        val contents = fragments(reader.supportFragmentManager).filterIsInstance<ReaderChapterListDialog>().last().requireDialog()
        val listed = texts(contents.window!!.decorView)
        contents.findViewById<RecyclerView>(R.id.list).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        pass(1000)
        return listed
    }

    @Test
    fun theReadingSystemViewOpensTheEpubAndListsItsContentsThroughItsEngine() {
        startInTheReadingSystemEnvironment()
        val reader = readFromDetails(301).get() as ReaderActivity
        val epub = fragment<ReaderTelnetroFragment>(reader)
        // This view reports positions as paths inside the archive, starting at
        // OEBPS/chapter1.xhtml.
        assertEquals("OEBPS/chapter1.xhtml", epub.readerView.readingPosition!!.sourceUrl)

        val contents = goToChapter(reader, 1)

        assertEquals(listOf("Chapter 1. The Light", "Chapter 2. The Storm", "Chapter 3. The Morning"), contents)
        assertEquals("OEBPS/chapter2.xhtml", epub.readerView.readingPosition!!.sourceUrl)
        // After moving to the second chapter, the page information shows 2.
        assertEquals("2", reader.findViewById<TextView>(R.id.tvPageInformation).text.toString())
    }

    @Test
    fun theReadingSystemViewKeepsABookmarkAndReopensWhereTheReaderStopped() {
        startInTheReadingSystemEnvironment()
        val first = readFromDetails(301)
        val reader = first.get() as ReaderActivity
        // Moving to chapter 2 first makes both the bookmark and the saved position differ from
        // where the book opens.
        goToChapter(reader, 1)

        addBookmarkAndOpenTheList(reader)
        val bookmarks = fragments(reader.supportFragmentManager).filterIsInstance<ReaderBookmarkListDialog>().last().requireDialog()
        // The bookmark is titled with the chapter the reader was on when it was added.
        assertTrue(texts(bookmarks.window!!.decorView).toString(), texts(bookmarks.window!!.decorView).any { it.startsWith("Chapter 2. The Storm") })
        bookmarks.dismiss()
        reader.findViewById<View>(R.id.btClose).performClick()
        pass(500)
        // Ends the first reader's lifecycle by hand after the close button, before the second
        // open. That second open must resume at chapter 2.
        first.pause().stop().destroy()
        pass(1000)

        val again = readFromDetails(301).get() as ReaderActivity
        assertEquals("OEBPS/chapter2.xhtml", fragment<ReaderTelnetroFragment>(again).readerView.readingPosition!!.sourceUrl)
    }

    @Test
    fun aBookmarkDeletedFromTheReadingSystemViewsListIsGoneAndNoDialogIsLeft() {
        startInTheReadingSystemEnvironment()
        val reader = readFromDetails(301).get() as ReaderActivity
        // With no navigation, the bookmark sits on the first chapter.
        addBookmarkAndOpenTheList(reader)

        val list = fragments(reader.supportFragmentManager).filterIsInstance<ReaderBookmarkListDialog>().last().requireDialog()
        // The delete button inside the list asks for confirmation, which is answered the same way
        // as for the add button.
        list.window!!.decorView.findViewById<View>(R.id.btDelete).performClick()
        pass(300)
        withText(ShadowDialog.getLatestDialog().window!!.decorView, UserSteps.text(R.string.dialog_yes_button))!!.performClick()
        pass(1000)

        // No bookmark may remain for catalog 301.
        assertTrue(BookmarkRepository.findAllByCatalogIdOrderByBookmarkedAt(301, false).isEmpty())
        val processing = UserSteps.text(R.string.dialog_progress_processing)
        // Any processing dialog must have been closed once the delete finished.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && processing in texts(it.window!!.decorView) })
    }
}
