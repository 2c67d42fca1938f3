/*
 * Covers offline jobs end to end: downloading from a product's details or a chapter's row,
 * removing one episode's file from its own screen, listing and filtering my products by type and
 * by download, the purchase history, and clearing storage. Downloads are checked by the files in
 * each product's audio directory and by the queue state stored for the product or chapter.
 * runDownloads waits for the app's own download service after every action that queues something.
 */
package br.com.brisatia.ubookapp.offline

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.reading.UserSteps
import br.com.brisatia.ubookapp.reading.UserSteps.app
import br.com.brisatia.ubookapp.reading.UserSteps.details
import br.com.brisatia.ubookapp.reading.UserSteps.fragment
import br.com.brisatia.ubookapp.reading.UserSteps.fragments
import br.com.brisatia.ubookapp.reading.UserSteps.pass
import br.com.brisatia.ubookapp.reading.UserSteps.startLoggedIn
import br.com.brisatia.ubookapp.reading.UserSteps.texts
import br.com.brisatia.ubookapp.reading.UserSteps.withText
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import br.com.brisatia.ubookapp.ui.activity.PurchaseHistoryListActivity
import br.com.brisatia.ubookapp.ui.activity.SettingsActivity
import br.com.brisatia.ubookapp.dialog.FilterMyProductDialogFragment
import br.com.brisatia.ubookapp.ui.fragment.MainMyProductListFragment
import br.com.brisatia.ubookapp.ui.fragment.MyProductListFragment
import br.com.brisatia.ubookapp.ui.fragment.SettingsFragment
import br.com.brisatia.ubookapp.ui.product.details.views.ProductDetailsPodcastEpisodeFragment
import br.com.brisatia.ubookapp.ui.product.details.views.ProductDetailsUplayEpisodeFragment
import br.com.brisatia.ubookapp.utils.AppUtil
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.MyProductSystemService
import com.brisatia.systemservice.ProductSystemService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import host.AppHost
import host.CoreStore
import host.HostRunner
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(HostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OfflineJobsTest {
    private fun audio(catalogId: Long) = File(EnvironmentHelper.getAudioDir(catalogId, false))

    /** Waits for the download service the app started until its queue is empty. */
    private fun runDownloads() {
        // Polls in 200 ms steps until the queue is empty or 60 s have passed, then waits another
        // 500 ms. A timeout does not fail here; the later assertions do.
        val end = System.currentTimeMillis() + 60000
        do pass(200) while (!DownloadQueueSystemService.isEmpty() && System.currentTimeMillis() < end)
        pass(500)
    }

    /** Downloads the audiobook from its details' download switch. */
    private fun downloadFromDetails(catalogId: Long): FragmentActivity {
        val details = details(catalogId)
        details.findViewById<View>(R.id.sDownload).performClick()
        runDownloads()
        return details
    }

    private fun shelf(main: FragmentActivity): MainMyProductListFragment {
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation_left).selectedItemId = R.id.tab_my_products_left
        // Waits 2500 ms for the list to load before returning the fragment.
        pass(2500)
        return fragment(main)
    }

    @Test
    fun aProductDownloadsForOfflineFromItsDetailsAndItsFilesCanBeRemoved() {
        startLoggedIn()
        val details = downloadFromDetails(101)

        // Chapter id 0 reads the product-level item, while a real chapter id reads that chapter's
        // own item (see the chapter-row test).
        assertEquals(DownloadStateEnum.DOWNLOADED, DownloadQueueSystemService.getByCatalogItem(101, "book", 0, -1, "audio").state)
        assertEquals(setOf("c10101-1800s.wav", "c10102-1800s.wav", "c10103-1800s.wav"), audio(101).list()!!.toSet())
        // Every file must be exactly 44 + 1800 × 8000 × 2 = 28,800,044 bytes.
        assertTrue(audio(101).listFiles()!!.all { it.length() == 44 + 1800L * 8000 * 2 })

        // A second click turns the switch off and opens the removal dialog, which "remove"
        // confirms.
        details.findViewById<View>(R.id.sDownload).performClick()
        pass(300)
        withText(ShadowDialog.getLatestDialog().window!!.decorView, UserSteps.text(R.string.remove))!!.performClick()
        pass(1000)

        assertFalse(audio(101).exists())
        assertEquals(DownloadStateEnum.NOT_ON_QUEUE, DownloadQueueSystemService.getByCatalogItem(101, "book", 0, -1, "audio").state)
    }

    /**
     * Opens the product's details, downloads the second episode from its row and the first from its
     * own screen's switch, then turns that switch off and confirms: the files left.
     */
    private fun removeTheFirstOfTwoEpisodes(main: FragmentActivity, catalogId: Long, first: String, second: String): List<String>? {
        AppUtil.processProductAction(main, ProductSystemService.get(catalogId, false, false).product, null, null, null, null)
        pass(1500)
        fun row(title: String): View {
            var row = withText(main.window.decorView, title)!!
            // Climbs from the title's view to the direct child of the RecyclerView, so that the
            // row's own buttons can be found.
            while (row.parent !is RecyclerView) row = row.parent as View
            return row
        }
        row(second).findViewById<View>(R.id.btAddToQueue).performClick()
        runDownloads()

        row(first).performClick()
        pass(1000)
        val switch = fragments(main.supportFragmentManager).last { it is ProductDetailsPodcastEpisodeFragment || it is ProductDetailsUplayEpisodeFragment }
            .requireView().findViewById<View>(R.id.sDownload)
        // Marked as pressed because the episode screen's listener ignores changes that are not
        // pressed; a bare performClick would toggle the switch without downloading.
        switch.isPressed = true
        switch.performClick()
        runDownloads()
        // Both episode files must be present: one from the row, one from the switch.
        assertEquals(2, audio(catalogId).list()!!.size)
        switch.isPressed = true
        switch.performClick()
        pass(300)
        withText(ShadowDialog.getLatestDialog().window!!.decorView, UserSteps.text(R.string.remove))!!.performClick()
        pass(1000)
        // Null when the directory no longer exists.
        return audio(catalogId).list()?.toList()
    }

    @Test
    fun anEpisodesSwitchRemovesOnlyThatEpisodesFile() {
        // a uPlay show in the marketplace: the audiobook's record and chapters under another id, each episode with its synopsis
        for (marketplace in CoreStore.table("marketplaces")) marketplace.getJSONArray("productTypeAllowed").put("uplay")
        CoreStore.table("products").add(JSONObject(CoreStore.find("products", "catalogId", 101L).toString())
            .put("id", 701).put("catalogId", 701).put("catalogType", "uplay"))
        for (chapter in CoreStore.table("chapters").filter { it.optLong("catalogId") == 101L }) {
            // Chapter ids move up by 60000 and file names are rewritten, so "c10101-1800s" becomes
            // "c70101-60s".
            CoreStore.table("chapters").add(JSONObject(chapter.toString()).put("catalogId", 701).put("chapterId", chapter.optLong("chapterId") + 60000)
                .put("synopsis", "An episode.").put("fileUrl", chapter.getString("fileUrl").replace("c101", "c701").replace("-1800s", "-60s")))
        }
        val main = startLoggedIn() as FragmentActivity

        // In each product only the second episode's file must remain: 10102 + 60000 gives
        // "c70102-60s.wav".
        assertEquals(listOf("c20102-600s.wav"), removeTheFirstOfTwoEpisodes(main, 201, "Episode 1: Magnets", "Episode 2: Tides"))
        assertEquals(listOf("c70102-60s.wav"), removeTheFirstOfTwoEpisodes(main, 701, "Chapter 1: The Lamp", "Chapter 2: The Storm"))
    }

    @Test
    fun aChapterDownloadsFromItsRowInTheDetails() {
        startLoggedIn()
        val details = details(101)

        details.findViewById<View>(R.id.btAddToQueue).performClick()
        runDownloads()

        assertEquals(listOf("c10101-1800s.wav"), audio(101).list()!!.toList())
        // Downloading one chapter marks that chapter DOWNLOADED and the product
        // DOWNLOADED_PARTIAL.
        assertEquals(DownloadStateEnum.DOWNLOADED, DownloadQueueSystemService.getByCatalogItem(101, "book", 10101, -1, "audio").state)
        assertEquals(DownloadStateEnum.DOWNLOADED_PARTIAL, DownloadQueueSystemService.getByCatalogItem(101, "book", 0, -1, "audio").state)
    }

    @Test
    fun myProductsListWhatWasAddedByTypeFilterTheDownloadedOnesAndRemoveTheirFiles() {
        // Adds two more products to my products, so the audiobook and ebook tabs each have
        // something to list besides the downloaded product.
        MyProductSystemService.add(104, 0, -1, false)
        MyProductSystemService.add(301, 0, -1, false)
        val main = startLoggedIn() as MainActivity
        downloadFromDetails(101)

        val shelf = shelf(main).requireView()
        val audiobooks = fragments(main.supportFragmentManager).filterIsInstance<MyProductListFragment>().first { it.tabName == "audiobook" }
        // Sorted, because the order of the rows is not part of the check.
        assertEquals(listOf("River Tales: Part One", "The Lighthouse Keeper"), texts(audiobooks.requireView().findViewById(R.id.rvMyProductList)).sorted())

        val tabs = shelf.findViewById<TabLayout>(R.id.tabs)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == UserSteps.text(R.string.tab_label_book_view) }.select()
        pass(2500)
        val ebooks = fragments(main.supportFragmentManager).filterIsInstance<MyProductListFragment>().first { it.tabName == "ebook" }
        assertEquals(listOf("A Garden in Three Seasons"), texts(ebooks.requireView().findViewById(R.id.rvMyProductList)))

        tabs.getTabAt(0)!!.select()
        pass(1000)
        audiobooks.requireView().findViewById<View>(R.id.btFilter).performClick()
        pass(300)
        // The filter's download option must leave only the downloaded title in the list.
        audiobooks.childFragmentManager.fragments.filterIsInstance<FilterMyProductDialogFragment>().first()
            .requireDialog().findViewById<View>(R.id.tvDownload).performClick()
        pass(2000)
        val list = audiobooks.requireView().findViewById<RecyclerView>(R.id.rvMyProductList)
        assertEquals(listOf("The Lighthouse Keeper"), texts(list))

        list.getChildAt(0).findViewById<View>(R.id.btDownload).performClick()
        pass(300)
        withText(ShadowDialog.getLatestDialog().window!!.decorView, UserSteps.text(R.string.remove))!!.performClick()
        pass(1500)
        assertFalse(audio(101).exists())
        val processing = UserSteps.text(R.string.dialog_progress_processing)
        // No dialog still showing may contain the processing text, so the progress dialog must be
        // closed after the removal.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && processing in texts(it.window!!.decorView) })
    }

    @Test
    fun thePurchaseHistoryListsAStoredPurchase() {
        // Logs in as a different account, the one whose stored purchase the history must list.
        CustomerHelper.onCustomerLogin(CustomerSystemService.login("bia@example.com", "secret789", "").customer)
        AppHost.launch()

        // Opens the history activity directly instead of navigating to it.
        val history = Robolectric.buildActivity(PurchaseHistoryListActivity::class.java, PurchaseHistoryListActivity.newIntent(app)).setup().get()
        pass(1500)

        val shown = AppHost.visibleText(history)
        assertTrue(shown.toString(), shown.any { it.contains("Field Notes on Birds") })
    }

    @Test
    fun clearingTheStorageDeletesTheDownloadedFiles() {
        startLoggedIn()
        downloadFromDetails(101)
        assertTrue(audio(101).list()!!.isNotEmpty())

        val settings = Robolectric.buildActivity(SettingsActivity::class.java, SettingsActivity.newIntent(app)).setup().get()
        pass(500)
        // The "storageClean" preference asks for confirmation; a yes must delete the files, reset
        // the queue state and show the confirmation text.
        fragment<SettingsFragment>(settings).findPreference<Preference>("storageClean")!!.performClick()
        pass(300)
        withText(ShadowDialog.getLatestDialog().window!!.decorView, UserSteps.text(R.string.dialog_yes_button))!!.performClick()
        pass(1500)

        assertFalse(audio(101).exists())
        assertEquals(DownloadStateEnum.NOT_ON_QUEUE, DownloadQueueSystemService.getByCatalogItem(101, "book", 0, -1, "audio").state)
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(UserSteps.text(R.string.settings_storage_clean_confirm)))
    }
}
