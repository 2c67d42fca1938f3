/*
 * Each test logs in and launches the main screen, which enqueues the periodic workers. It then
 * stores work for one worker through the core repositories and runs that worker's next period with
 * runNextPeriod. runAttemptCount 0 means the run finished without a retry. The host's CoreStore
 * tables or the services show what reached the server. The push-token and news tests run no extra
 * period, because their effect comes from the start itself.
 */
package br.com.brisatia.ubookapp.background

import android.app.job.JobScheduler
import androidx.test.core.app.ApplicationProvider
import br.com.brisatia.ubookapp.backgroundservice.FcmBackgroundService
import br.com.brisatia.ubookapp.backgroundservice.ProcessIABPurchasesBackgroundService
import br.com.brisatia.ubookapp.enums.JobEnum
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Customer
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.LocalPause
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EventHelper
import com.brisatia.repository.BookmarkRepository
import com.brisatia.repository.EventRepository
import com.brisatia.repository.NewsChannelRepository
import com.brisatia.repository.PauseRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.PauseSystemService
import host.AppHost
import host.CoreStore
import host.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import java.util.Date

/**
 * Each worker that Application.setupJobs enqueues when the main screen starts: the host runs the first period at
 * the start; the test then gives the worker something to do and lets its next period come.
 */
@RunWith(HostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BackgroundJobsTest {
    /**
     * Login comes before launch, so the workers the launch enqueues already see a customer. The
     * customer is returned for its token.
     */
    private fun start(): Customer {
        val customer = CustomerSystemService.login("ana@example.com", "secret123", "").customer
        CustomerHelper.onCustomerLogin(customer)
        AppHost.launch()
        return customer
    }

    @Test
    fun theEventWorkerSendsTheStoredEvents() {
        val customer = start()
        // An event stored before the run. Afterwards, findAllNotUploaded must be empty.
        EventRepository.insert(EventHelper.createWithData("news-channel-audience", hashMapOf("token" to customer.token, "news-channel-id" to "61")))

        assertEquals(0, runNextPeriod(JobEnum.EVENT_BACKGROUND_SERVICE).runAttemptCount)
        assertTrue(EventRepository.findAllNotUploaded().isEmpty())
    }

    @Test
    fun theConsumptionWorkerSendsTheConsumptionEvents() {
        val customer = start()
        // insert returns the row id, which is used to find the event in the host's events table.
        val id = EventRepository.insert(EventHelper.createWithData("consumption", hashMapOf("token" to customer.token, "catalog-id" to "101")))

        assertEquals(0, runNextPeriod(JobEnum.CONSUMPTION_BACKGROUND_SERVICE).runAttemptCount)
        assertTrue(CoreStore.find("events", "id", id)!!.getBoolean("uploaded"))
    }

    @Test
    fun theBookmarkWorkerSendsTheBookmarksNotSent() {
        val customer = start()
        val id = BookmarkRepository.insert(LocalBookmark(0, 10101, 101, "audiobook", 95, 0, Date(), customer.token, "the storm",
            0, false, false, "audio", HashMap(), Date(), Date()))

        assertEquals(0, runNextPeriod(JobEnum.MY_PRODUCT_BOOKMARK_BACKGROUND_SERVICE).runAttemptCount)
        assertTrue(BookmarkRepository.findById(id).uploaded)
        // The server copy keeps the notes, and single() requires exactly one remote bookmark.
        assertEquals("the storm", CoreStore.table("remoteBookmarks").single().getString("notes"))
    }

    @Test
    fun thePauseWorkerSendsThePausesNotSent() {
        val customer = start()
        PauseRepository.add(LocalPause(0, 10102, 101, "audiobook", 300, Date(), customer.token, false, "audio", 0, "not-set", HashMap(), Date()))

        assertEquals(0, runNextPeriod(JobEnum.MY_PRODUCT_PAUSE_BACKGROUND_SERVICE).runAttemptCount)
        // Reads back the server's pause for catalog 101 through the pause service.
        val saved = PauseSystemService.load(101, customer.token).remotePause
        assertEquals(10102L, saved.chapterId)
        assertEquals(300, saved.time)
    }

    @Test
    fun thePurchasesStarterQueuesThePurchaseProcessing() {
        start()
        val scheduler = ApplicationProvider.getApplicationContext<android.app.Application>().getSystemService(JobScheduler::class.java)
        // All scheduled jobs are cancelled first, so a pending purchase-processing job can only
        // come from this period's run.
        scheduler.cancelAll()

        runNextPeriod(JobEnum.PROCESS_IAB_BACKGROUND_SERVICE)
        assertTrue(scheduler.allPendingJobs.any { it.service.className == ProcessIABPurchasesBackgroundService::class.java.name })
    }

    @Test
    fun thePushWorkerRegistersTheDevicesTokenForTheCustomer() {
        // A token that arrives before login is registered with customer id 0.
        Robolectric.buildService(FcmBackgroundService::class.java).create().get().onNewToken("device-push-1")
        assertEquals(0L, CoreStore.table("pushTokens").single().getLong("customerId"))

        // Logging in and launching must attach that same token to customer 1001, leaving still a
        // single row.
        start()

        val registered = CoreStore.table("pushTokens").single()
        assertEquals("device-push-1", registered.getString("pushToken"))
        assertEquals(1001L, registered.getLong("customerId"))
    }

    @Test
    fun thePingWorkerLoadsTheCustomersDataAgain() {
        start()
        // the server's copy of the account changes
        CoreStore.table("accounts").first { it.getJSONObject("customer").getLong("customerId") == 1001L }.getJSONObject("customer").put("nickname", "Aninha")

        // The ping run must reload the account, so the shared customer shows the changed nickname.
        assertEquals(0, runNextPeriod(JobEnum.PING_BACKGROUND_SERVICE).runAttemptCount)
        assertEquals("Aninha", ApplicationCore.shared().customer.nickname)
    }

    @Test
    fun theNewsWorkerCountsTheFollowedChannelsUnreadNews() {
        start()

        // Counted by the launch's first news period alone: channel 61 must show two unread, and so
        // must the total.
        assertEquals(2, NewsChannelRepository.findByNewsChannelId(61).quantity)
        assertEquals(2, NewsChannelRepository.getTotalAmountUnread())
    }
}
