package br.com.brisatia.ubookapp.systemservice

import android.content.Context

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite

internal fun showDownloadProgress(bytesRead: Long, contentLength: Long, context: Context) {
    // Multiply before dividing so integer division keeps precision: 512 of 2048 bytes gives 25. A
    // content length of zero or an unknown length of -1 shows 0.
    val progress = if (contentLength > 0) (100 * bytesRead / contentLength).toInt() else 0
    UIUtil.showProgressDialog(
            context,
            Kite.string.get(R.string.dialog_title),
            Kite.string.get(R.string.dialog_message_downloading, progress),
            true
    )
}
