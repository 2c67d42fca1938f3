/*
 * Implements the removal hooks of ExternalProductSystemService by submitting delete requests to
 * the Findaway download engine held in the Application's playerData. A null contentId makes either
 * method do nothing beyond the first log line. If the audio engine or its download engine is null,
 * the safe calls skip the submission, yet the "Removed" line is still logged, so that log does not
 * prove a request was queued.
 */
package br.com.brisatia.ubookapp.systemservice

import br.com.brisatia.ubookapp.app.Application
import com.brisatia.systemservice.ExternalProductSystemService
import com.brisatia.util.Logger
import io.audioengine.mobile.DownloadRequest

class AndroidExternalProductSystemService : ExternalProductSystemService() {

    override fun removeSingleFindawayProduct(contentId: String?) {
        Logger.d("[AndroidExternalProductSystemService : removeSingleFindawayProduct]")
        if (contentId != null) {
            // DELETE_ALL with type TO_END_WRAP, and part and chapter both 0, targets all
            // downloaded content for the id rather than a single chapter.
            Application.getInstance().playerData.audioEngineFindaway?.downloadEngine?.submit(
                DownloadRequest(contentId, 0, 0, "", DownloadRequest.Action.DELETE_ALL, DownloadRequest.Type.TO_END_WRAP, false)
            )
            Logger.d("[AndroidExternalProductSystemService : removeSingleFindawayProduct] Removed")
        }
    }

    override fun removeSingleFindawayProductChapter(contentId: String?, chapterNumber: Long, partNumber: Long) {
        Logger.d("[AndroidExternalProductSystemService : removeSingleFindawayProductChapter]")
        if (contentId != null) {
            // The DownloadRequest constructor takes the part before the chapter, the reverse of
            // this method's parameters; both are narrowed from Long with toInt, which truncates
            // values outside the Int range.
            Application.getInstance().playerData.audioEngineFindaway?.downloadEngine?.submit(
                DownloadRequest(contentId, partNumber.toInt(), chapterNumber.toInt(), "", DownloadRequest.Action.DELETE, DownloadRequest.Type.SINGLE, false)
            )
            Logger.d("[AndroidExternalProductSystemService : removeSingleFindawayProductChapter] Removed")
        }
    }

}
