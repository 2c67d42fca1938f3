/*
 * Checks the edge cases of a worker's period run. A worker with nothing queued still succeeds,
 * counting no attempt and sending nothing. A worker whose server call is refused after logout
 * reports one attempt, meaning the run asked to be retried.
 */
package br.com.brisatia.ubookapp.background

import br.com.brisatia.ubookapp.enums.JobEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.CustomerSystemService
import host.AppHost
import host.CoreStore
import host.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(HostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BackgroundRulesTest {
    private fun start() {
        CustomerHelper.onCustomerLogin(CustomerSystemService.login("ana@example.com", "secret123", "").customer)
        AppHost.launch()
    }

    @Test
    fun aWorkerWithNothingToSendSucceeds() {
        start()

        assertEquals(0, runNextPeriod(JobEnum.MY_PRODUCT_BOOKMARK_BACKGROUND_SERVICE).runAttemptCount)
        assertTrue(CoreStore.table("remoteBookmarks").isEmpty())
    }

    @Test
    fun aWorkerWhoseServerCallIsRefusedRetries() {
        start()
        // the session ends: the server refuses the count without the customer's token
        CustomerHelper.onCustomerLogout()

        assertEquals(1, runNextPeriod(JobEnum.NEWS_BACKGROUND_SERVICE).runAttemptCount)
    }
}
