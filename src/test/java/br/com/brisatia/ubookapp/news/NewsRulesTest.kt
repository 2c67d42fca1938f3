/*
 * Checks that reading an article lowers its news channel's unread count. The test logs in, opens
 * the main screen from a news link, and runs pending work. It then opens the article activity that
 * the main screen started, runs one news background period, and reads the counts back from
 * NewsChannelRepository.
 */
package br.com.brisatia.ubookapp.news

import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import br.com.brisatia.ubookapp.background.runNextPeriod
import br.com.brisatia.ubookapp.enums.JobEnum
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import br.com.brisatia.ubookapp.ui.activity.NewsReadActivity
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.NewsChannelRepository
import com.brisatia.systemservice.CustomerSystemService
import host.AppHost
import host.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(HostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NewsRulesTest {
    @Test
    fun aChannelsUnreadCountDropsWhenOneOfItsArticlesIsRead() {
        CustomerHelper.onCustomerLogin(CustomerSystemService.login("ana@example.com", "secret123", "").customer)
        // setClass pins the view intent to MainActivity, so the link is handed to that activity
        // rather than resolved. The activity it starts next is the one the article check opens.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("brisatia-go://news/7001")).setClass(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        val main = Robolectric.buildActivity(MainActivity::class.java, link).setup().get()
        AppHost.settle()
        AppHost.runPendingWork()
        // Once the pending work has run, channel 61 starts with two unread articles.
        assertEquals(2, NewsChannelRepository.findByNewsChannelId(61).quantity)

        val article = Robolectric.buildActivity(NewsReadActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        AppHost.settle()
        assertTrue(AppHost.visibleText(article).contains("Harbor reopens after repairs"))

        // The counts are read only after this news background period. Channel 61 goes from 2 to 1
        // unread, and the total across channels is 1.
        runNextPeriod(JobEnum.NEWS_BACKGROUND_SERVICE)
        assertEquals(1, NewsChannelRepository.findByNewsChannelId(61).quantity)
        assertEquals(1, NewsChannelRepository.getTotalAmountUnread())
    }
}
