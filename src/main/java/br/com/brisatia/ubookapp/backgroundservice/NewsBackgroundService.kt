/*
 * Runs as a WorkManager worker. It reads the followed channels ordered by weight, sends each
 * channel's id and viewedAt to NewsChannelSystemService, writes each returned quantity back to its
 * channel, and posts an EventNewsUnread with the reply list and the repository's total. A step
 * that cannot finish returns retry, so WorkManager runs the work again later, and only a full pass
 * returns success.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import br.com.brisatia.ubookapp.event.EventNewsUnread
import br.com.brisatia.ubookapp.utils.LoggerUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.brisatia.domain.NewsChannelForCountUnreadNews
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.NewsChannelRepository
import com.brisatia.systemservice.NewsChannelSystemService

import org.greenrobot.eventbus.EventBus

/**
 * Counts the news not yet seen in each followed channel: asks the server for the news published
 * since each channel was last viewed, stores the counts on the channels and posts them, so the
 * news lists can offer the new items.
 */
class NewsBackgroundService(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {
        /**
         * 15 minutes, in seconds (the shortest period WorkManager runs).
         */
        val INTERVAL: Long = 60 * 15
    }

    fun getLogClassName(): String {
        return "NewsBackgroundService"
    }

    override fun doWork(): Result {
        LoggerUtil.debugFromClass(getLogClassName(), "doWork", "Started")

        // Only followed channels are counted; with none there is nothing to ask, so the run
        // succeeds without touching the network.
        val newsChannelList = NewsChannelRepository.findAllByFollowingOrderByWeight(true)
        if (newsChannelList.isEmpty()) {
            LoggerUtil.debugFromClass(getLogClassName(), "doWork", "No followed channel")
            return Result.success()
        }

        val list = ArrayList<NewsChannelForCountUnreadNews>()
        for (newsChannel in newsChannelList) {
            list.add(NewsChannelForCountUnreadNews(newsChannel.newsChannelId, newsChannel.viewedAt))
        }

        // Checked after the request list is built and just before the call, so retry is returned
        // only when there is something to send.
        if (!Utils.isNetworkAvailable())
            return Result.retry()

        val result = NewsChannelSystemService.getCountUnreadNews(list, CustomerHelper.getToken())
        // On a failed response nothing is written, so the counts stored by the last good run stay
        // as they were.
        if (!result.response.success) {
            LoggerUtil.errorFromClass(getLogClassName(), "doWork", "Unread news not counted")
            return Result.retry()
        }

        // Only channels present in the reply are updated; a followed channel the server leaves out
        // keeps its previous count.
        for (newsChannelCount in result.list) {
            NewsChannelRepository.setAmountUnreadByNewsChannelId(newsChannelCount.newsChannelId, newsChannelCount.quantity)
        }

        // The total is read after the loop, so it is taken once this run's counts are stored.
        EventBus.getDefault().post(EventNewsUnread(result.list, NewsChannelRepository.getTotalAmountUnread()))

        LoggerUtil.debugFromClass(getLogClassName(), "doWork", "Finished")

        return Result.success()
    }
}
