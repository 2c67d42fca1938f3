/*
 * Every download callback has a default that ends in notifyDownloadFinish. An implementer writes
 * only that method, and overrides startDownload or setDownloadPercentage when it wants to show
 * progress.
 */
package br.com.brisatia.ubookapp.dialog

/**
 * A dialog that starts a download and follows it. Only the end matters to the dialogs: every
 * outcome ends in notifyDownloadFinish, with true only when the file was stored. A pause (waiting
 * for Wi-Fi or for free space) also ends the dialog's part, since the download goes on in the
 * background queue without it.
 */
interface DialogDownloader {
    fun notifyDownloadFinish(success: Boolean)

    fun startDownload() {}

    fun setDownloadPercentage(percentage: Int) {}

    fun completeDownload() = notifyDownloadFinish(true)

    /**
     * The default drops the message; an implementation that wants to show it must override this.
     */
    fun downloadFail(message: String) = notifyDownloadFinish(false)

    fun cancel() = notifyDownloadFinish(false)

    fun errorMaximumReached() = notifyDownloadFinish(false)

    fun pauseWifiOnly() = notifyDownloadFinish(false)

    fun pauseWaitingFreeSpace() = notifyDownloadFinish(false)
}
