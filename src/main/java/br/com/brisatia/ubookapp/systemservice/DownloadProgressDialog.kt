package br.com.brisatia.ubookapp.systemservice

import android.content.Context
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite

internal fun showDownloadProgress(bytesRead: Long, contentLength: Long, context: Context?) {
    // Integer math before conversion: 512 of 2048 bytes gives 25. A zero contentLength or an
    // unknown length of -1 shows 0.
    val percentage = if (contentLength > 0) (100 * bytesRead / contentLength).toInt() else 0

    UIUtil.showProgressDialog(
        context,
        Kite.string.get(R.string.dialog_title),
        Kite.string.get(R.string.dialog_message_downloading, percentage),
        true
    )
}
