/*
 * Checks that removing a download from the My Products list deletes the item's audio directory and
 * resets its queue state, while the title stays listed. It first downloads item 101 from its
 * details and waits with a deadline loop. It then switches to the My Products tab and uses a row's
 * download button to reach the remove dialog.
 */
package br.com.brisatia.ubookapp.offline

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.reading.UserSteps
import br.com.brisatia.ubookapp.reading.UserSteps.app
import br.com.brisatia.ubookapp.reading.UserSteps.details
import br.com.brisatia.ubookapp.reading.UserSteps.fragments
import br.com.brisatia.ubookapp.reading.UserSteps.pass
import br.com.brisatia.ubookapp.reading.UserSteps.startLoggedIn
import br.com.brisatia.ubookapp.reading.UserSteps.texts
import br.com.brisatia.ubookapp.reading.UserSteps.withText
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import br.com.brisatia.ubookapp.ui.fragment.MyProductListFragment
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.systemservice.DownloadQueueSystemService
import com.google.android.material.bottomnavigation.BottomNavigationView
import host.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(HostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OfflineRulesTest {
    @Test
    fun aDownloadRemovedFromMyProductsLeavesNoFilesAndStaysListed() {
        val main = startLoggedIn() as MainActivity
        details(101).findViewById<View>(R.id.sDownload).performClick()
        // The test waits up to 60000 ms for the download queue to empty. At least one pass(200)
        // always runs, and a timeout does not fail here by itself.
        val end = System.currentTimeMillis() + 60000
        do pass(200) while (!DownloadQueueSystemService.isEmpty() && System.currentTimeMillis() < end)
        val audio = File(EnvironmentHelper.getAudioDir(101, false))
        // Before removal, all three chapter files are on disk.
        assertEquals(3, audio.list()!!.size)

        main.findViewById<BottomNavigationView>(R.id.bottom_navigation_left).selectedItemId = R.id.tab_my_products_left
        pass(2500)
        val audiobooks = fragments(main.supportFragmentManager).filterIsInstance<MyProductListFragment>().first { it.tabName == "audiobook" }
        val list = audiobooks.requireView().findViewById<RecyclerView>(R.id.rvMyProductList)
        // The download button pressed belongs to the row at adapter position 0.
        // findViewHolderForAdapterPosition gives null for a row that is not bound, and the !!
        // turns that into a failure.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btDownload).performClick()
        pass(300)
        withText(ShadowDialog.getLatestDialog().window!!.decorView, UserSteps.text(R.string.remove))!!.performClick()
        pass(2000)

        assertFalse(audio.exists())
        assertEquals(DownloadStateEnum.NOT_ON_QUEUE, DownloadQueueSystemService.getByCatalogItem(101, "book", 0, -1, "audio").state)
        // Removing the files leaves the product itself in place, so the same list still shows its
        // title.
        assertTrue(texts(list).contains("The Lighthouse Keeper"))
    }
}
