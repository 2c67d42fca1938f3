/*
 * Checks two reading rules through the same user steps as the other reading tests. First, tapping
 * read on the paid catalog 302 for the logged-in customer must show a web popup, without opening
 * the reader or downloading the book. Second, the chapter reached before closing catalog 301 is
 * where the book reopens. Waits with pass let asynchronous work finish before each check.
 */
package br.com.brisatia.ubookapp.reading

import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.dialog.ReaderChapterListDialog
import br.com.brisatia.ubookapp.reading.UserSteps.details
import br.com.brisatia.ubookapp.reading.UserSteps.fragment
import br.com.brisatia.ubookapp.reading.UserSteps.fragments
import br.com.brisatia.ubookapp.reading.UserSteps.nextStarted
import br.com.brisatia.ubookapp.reading.UserSteps.pass
import br.com.brisatia.ubookapp.reading.UserSteps.readFromDetails
import br.com.brisatia.ubookapp.reading.UserSteps.startLoggedIn
import br.com.brisatia.ubookapp.ui.activity.ReaderActivity
import br.com.brisatia.ubookapp.ui.fragment.ReaderReadium2Fragment
import com.brisatia.helper.EnvironmentHelper
import host.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(HostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReadingRulesTest {
    @Test
    fun aPaidEbookIsNotServedToACustomerWithoutASubscription() {
        startLoggedIn()
        val details = details(302)

        details.findViewById<View>(R.id.btPlay).performClick()
        // Waits up to six seconds. Both a null result and a non-reader activity satisfy the next
        // check.
        val next = nextStarted(details, 6000)

        // the plans open in the web popup instead, and the book is not downloaded
        assertNotEquals(ReaderActivity::class.java.name, next?.component?.className)
        // The latest dialog is the popup, which must be showing and must contain a WebView.
        val popup = ShadowDialog.getLatestDialog()
        assertTrue(popup.isShowing)
        assertNotNull(popup.findViewById<WebView>(R.id.webView))
        // No EPUB file may exist at catalog 302's download path.
        assertFalse(File(EnvironmentHelper.getEpubDownloadFilePath(302, false)).exists())
    }

    @Test
    fun aSavedReadingPositionIsWhereTheBookReopens() {
        startLoggedIn()
        val first = readFromDetails(301)
        val reader = first.get() as ReaderActivity
        reader.findViewById<View>(R.id.btShowChapterList).performClick()
        pass(500)
        val contents = fragments(reader.supportFragmentManager).filterIsInstance<ReaderChapterListDialog>().last().requireDialog()
        // Position 2 is the third chapter.
        contents.findViewById<RecyclerView>(R.id.list).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        pass(1000)
        reader.findViewById<View>(R.id.btClose).performClick()
        pass(500)
        // The close button alone must finish the reader before the test ends its lifecycle.
        assertTrue(reader.isFinishing)
        // Pausing, stopping and destroying the first controller completes its lifecycle before the
        // second open, which must resume at chapter3.xhtml.
        first.pause().stop().destroy()
        pass(1000)

        val again = readFromDetails(301).get() as ReaderActivity

        val epub = fragment<ReaderReadium2Fragment>(again)
        assertTrue(epub.navigator.currentLocator.value.href.endsWith("chapter3.xhtml"))
        assertEquals("Chapter 3. The Morning", epub.getCurrentChapterName())
    }
}
