package br.com.brisatia.ubookapp.background

import android.app.job.JobScheduler
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker.Result
import br.com.brisatia.ubookapp.backgroundservice.FcmBackgroundService
import br.com.brisatia.ubookapp.backgroundservice.ProcessIABPurchasesBackgroundService
import br.com.brisatia.ubookapp.enums.JobEnum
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
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import java.util.Date

/** Each worker that Application.setupJobs enqueues at the main screen's start, run as WorkManager runs it. */
@RunWith(HostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BackgroundJobsTest {
    /** The core's store back to its seed, as a new install starts (its @Resetter is not called for a configured shadow). */
    @After
    fun reinstall() = CoreStore.reset()

    private fun start(): Customer {
        val customer = CustomerSystemService.login("ana@example.com", "secret123", "").customer
        CustomerHelper.onCustomerLogin(customer)
        AppHost.launch()
        return customer
    }

    @Test
    fun theEventWorkerSendsTheStoredEvents() {
        val customer = start()
        EventRepository.insert(EventHelper.createWithData("news-channel-audience", hashMapOf("token" to customer.token, "news-channel-id" to "61")))

        assertEquals(Result.success(), runEnqueued(JobEnum.EVENT_BACKGROUND_SERVICE))
        assertTrue(EventRepository.findAllNotUploaded().isEmpty())
    }

    @Test
    fun theConsumptionWorkerSendsTheConsumptionEvents() {
        val customer = start()
        val id = EventRepository.insert(EventHelper.createWithData("consumption", hashMapOf("token" to customer.token, "catalog-id" to "101")))

        assertEquals(Result.success(), runEnqueued(JobEnum.CONSUMPTION_BACKGROUND_SERVICE))
        assertTrue(CoreStore.rows("events").single { it.getLong("id") == id }.getBoolean("uploaded"))
    }

    @Test
    fun theBookmarkWorkerSendsTheBookmarksNotSent() {
        val customer = start()
        val id = BookmarkRepository.insert(LocalBookmark(0, 10101, 101, "audiobook", 95, 0, Date(), customer.token, "the storm",
            0, false, false, "audio", HashMap(), Date(), Date()))

        assertEquals(Result.success(), runEnqueued(JobEnum.MY_PRODUCT_BOOKMARK_BACKGROUND_SERVICE))
        assertTrue(BookmarkRepository.findById(id).uploaded)
        assertEquals("the storm", CoreStore.rows("remoteBookmarks").single().getString("notes"))
    }

    @Test
    fun thePauseWorkerSendsThePausesNotSent() {
        val customer = start()
        PauseRepository.add(LocalPause(0, 10102, 101, "audiobook", 300, Date(), customer.token, false, "audio", 0, "not-set", HashMap(), Date()))

        assertEquals(Result.success(), runEnqueued(JobEnum.MY_PRODUCT_PAUSE_BACKGROUND_SERVICE))
        val saved = PauseSystemService.load(101, customer.token).remotePause
        assertEquals(10102L, saved.chapterId)
        assertEquals(300, saved.time)
    }

    @Test
    fun thePurchasesStarterQueuesThePurchaseProcessing() {
        start()

        assertEquals(Result.success(), runEnqueued(JobEnum.PROCESS_IAB_BACKGROUND_SERVICE))
        val scheduler = ApplicationProvider.getApplicationContext<android.app.Application>().getSystemService(JobScheduler::class.java)
        assertTrue(scheduler.allPendingJobs.any { it.service.className == ProcessIABPurchasesBackgroundService::class.java.name })
    }

    @Test
    fun thePushWorkerRegistersTheDevicesTokenForTheCustomer() {
        Robolectric.buildService(FcmBackgroundService::class.java).create().get().onNewToken("device-push-1")
        start()

        assertEquals(Result.success(), runEnqueued(JobEnum.PUSH_NOTIFICATION_BACKGROUND_SERVICE))
        val registered = CoreStore.rows("pushTokens").single()
        assertEquals("device-push-1", registered.getString("pushToken"))
        assertEquals(1001L, registered.getLong("customerId"))
    }

    @Test
    fun thePingWorkerLoadsTheCustomersData() {
        start()

        assertEquals(Result.success(), runEnqueued(JobEnum.PING_BACKGROUND_SERVICE))
        assertTrue(CustomerHelper.isLogged())
    }

    @Test
    fun theNewsWorkerCountsTheFollowedChannelsUnreadNews() {
        start()

        assertEquals(Result.success(), runEnqueued(JobEnum.NEWS_BACKGROUND_SERVICE))
        assertEquals(2, NewsChannelRepository.findByNewsChannelId(61).quantity)
        assertEquals(2, NewsChannelRepository.getTotalAmountUnread())
    }
}
