/*
 * No member is abstract, so an empty object is already a valid listener.
 */
package br.com.brisatia.ubookapp.listener

/**
 * Progress of a download request. DownloadSystemService reports onSuccess when the item was put
 * on the download queue and onError when it was refused; the other steps are for callers that
 * follow the transfer. Every member has an empty default, so callers override only what they need.
 */
interface DownloadSystemServiceDownloadListener {
    fun onSuccess() {}
    /**
     * This and onError(dataSize, message) are separate overloads; overriding one does not cover
     * the other.
     */
    fun onError() {}
    fun onStart() {}
    fun onProgress(progress: Int) {}
    fun onComplete(path: String, dataSize: Long) {}
    fun onError(dataSize: Long, message: String) {}
    fun onCancel() {}
    fun onCheckExist(canDownloadMore: Boolean) {}
    fun onPause() {}
    fun onWaiting() {}
}
