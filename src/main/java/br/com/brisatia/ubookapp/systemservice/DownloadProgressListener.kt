/*
 * Turns the byte counts from OkHttpProgressResponseBody into a whole-number percentage. It shows
 * that percentage through UIUtil.showProgressDialog, with the title and a formatted message taken
 * from string resources.
 */
package br.com.brisatia.ubookapp.systemservice

import android.content.Context

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.io.okhttp.OkHttpProgressListener
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Shows the progress of a reader download in the progress dialog the download opened, as a
 * percentage. Bytes arrive on the download's thread, so the dialog is updated on Main, and only
 * when the percentage changes. A body of unknown length shows no percentage.
 */
class DownloadProgressListener(
    private val scope: CoroutineScope,
    private val context: Context?
) : OkHttpProgressListener {

    /**
     * Starts at -1 so that the first known percentage, even 0, is shown.
     */
    private var lastPercentage = -1

    override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
        // A length of -1 (unknown) or 0 returns early, which also keeps the division below from
        // dividing by zero.
        if (contentLength <= 0L) return

        // Multiplying before dividing keeps precision in Long arithmetic. For example, 512000 of
        // 2048000 bytes gives 25, whereas dividing first would give 0 until the very end.
        val percentage = (100 * bytesRead / contentLength).toInt()
        // Many reads fall within one percent, so a coroutine is launched only when the value
        // changes.
        if (percentage == lastPercentage) return
        lastPercentage = percentage

        // The percentage is captured as a val, so the Main block shows the value computed for this
        // read.
        scope.launch(Dispatchers.Main) {
            UIUtil.showProgressDialog(
                context,
                Kite.string.get(R.string.dialog_title),
                Kite.string.get(R.string.dialog_message_downloading, percentage),
                true
            )
        }
    }
}
