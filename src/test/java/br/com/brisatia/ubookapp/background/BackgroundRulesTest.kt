package br.com.brisatia.ubookapp.background

import androidx.work.ListenableWorker.Result
import br.com.brisatia.ubookapp.enums.JobEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.CustomerSystemService
import host.AppHost
import host.CoreStore
import host.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(HostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BackgroundRulesTest {
    /** The core's store back to its seed, as a new install starts (its @Resetter is not called for a configured shadow). */
    @After
    fun reinstall() = CoreStore.reset()

    private fun start() {
        CustomerHelper.onCustomerLogin(CustomerSystemService.login("ana@example.com", "secret123", "").customer)
        AppHost.launch()
    }

    @Test
    fun aWorkerWithNothingToSendSucceeds() {
        start()

        assertEquals(Result.success(), runEnqueued(JobEnum.MY_PRODUCT_BOOKMARK_BACKGROUND_SERVICE))
        assertTrue(CoreStore.rows("remoteBookmarks").isEmpty())
    }

    @Test
    fun aWorkerWhoseServerCallIsRefusedRetries() {
        start()
        // the session ends: the server refuses the count without the customer's token
        CustomerHelper.onCustomerLogout()

        assertEquals(Result.retry(), runEnqueued(JobEnum.NEWS_BACKGROUND_SERVICE))
    }
}
