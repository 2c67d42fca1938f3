/*
 * Downloads an EPUB for a product, stores a download record and opens the reader once the file is
 * on disk. A preview uses the product's preview URL. A full download asks EbookSystemService for
 * the file and DRM data, then picks the DRM or plain URL. The file is streamed into the product
 * folder through an OkHttp client whose network interceptor feeds DownloadProgressListener. After
 * that, repository flags are set, a DOWNLOADED event is posted and ReaderActivity starts. Network
 * and file work run in the caller's context, while every UI and listener call is launched on
 * Dispatchers.Main.
 */
package br.com.brisatia.ubookapp.systemservice

import android.content.Context
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.listener.ReaderSystemServiceProcessListener
import br.com.brisatia.ubookapp.ui.activity.ReaderActivity
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.brisatia.domain.Download
import com.brisatia.domain.MyProduct
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.io.FileHelper
import com.brisatia.repository.DownloadRepository
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.EbookSystemService
import com.brisatia.systemservice.EbookSystemServiceGetEpubFileData
import com.brisatia.time.DateTime
import com.brisatia.util.Logger
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import org.greenrobot.eventbus.EventBus

internal fun CoroutineScope.downloadEpub(
    isPreview: Boolean,
    myProduct: MyProduct,
    download: Download,
    listId: Long,
    listener: ReaderSystemServiceProcessListener?,
    context: Context?
) {
    // Reassigned when a new record is inserted, so the steps below read the stored record rather
    // than the argument.
    var mDownload = download
    var fileUrl = ""
    var drmKey = ""
    // Kept as a string because it goes into the record's String map, and it stays as initialised
    // for previews.
    var hasDrm = ""
    // Gates everything below, and it stays false only when a full download's file request fails.
    var openReader = false

    if (isPreview) {
        fileUrl = myProduct.product.epubPreview
        openReader = true
    } else {
        val epubFileResponse: EbookSystemServiceGetEpubFileData =
            EbookSystemService.getEpubFile(
                myProduct.catalogId,
                CustomerHelper.getToken()
            )

        if (epubFileResponse.response.success) {
            drmKey = epubFileResponse.drmKey
            hasDrm = epubFileResponse.hasDrm.toString()

            // The DRM URL is used only when the environment allows DRM and the server reports DRM;
            // for example, hasDrm "true" with canUseDRM false falls back to fileUrl.
            if (EnvironmentUtil.canUseDRM && hasDrm.toBoolean()) {
                // The !! throws if the response has no URL, and since this runs outside the try
                // below, the exception reaches the caller.
                fileUrl = epubFileResponse.drmFileUrl!!
            } else {
                fileUrl = epubFileResponse.fileUrl!!
            }

            openReader = true
        }
        else {
            // Only the error is reported here, so openReader stays false and no download happens.
            launch(Dispatchers.Main) {
                listener?.onError("Problema ao acessar ao tentar fazer o download (${epubFileResponse.response.message})")
            }
        }
    }

    if (openReader) {
        // An id of 0 marks a record not yet stored, so it is built, inserted and then re-read from
        // the repository by catalog id.
        if (mDownload.id == 0L) {
            val data: HashMap<String, String> = HashMap<String, String>()
            data["file-url"] = fileUrl
            data["drm-key"] = drmKey
            data["has-drm"] = hasDrm

            // The data map keeps the URL and DRM fields alongside the catalog item for later use.
            mDownload = Download(
                0L,
                "catalog",
                myProduct.product.catalogId,
                myProduct.product.catalogType,
                0L,
                0L,
                "ebook-epub",
                data,
                0L,
                false,
                DateTime.getCurrentDateTime()
            )

            DownloadRepository.insert(mDownload)
            mDownload = DownloadRepository.findByCatalogId(myProduct.catalogId)
        }

        // The key comes from the record, which may be one passed in, and is placed in the shared
        // reader data before the reader opens.
        if (mDownload.data.containsKey("drm-key")) {
            Application.getInstance().readerData.drmKey = mDownload.data["drm-key"] .toString()
        }

        val productFolder = EnvironmentHelper.getProductDownloadDir(
            myProduct.product.catalogId,
            isPreview
        )

        val filePath = EnvironmentHelper.getEpubDownloadFilePath(
            myProduct.product.catalogId,
            isPreview
        );

        // The folder must exist before FileOutputStream opens filePath inside it.
        FileHelper.createDir(productFolder)

        // The URL comes from fileUrl obtained above, since a record stored for the same catalog id
        // may hold the URL of the other (preview or full) file.
        val httpRequest = Request.Builder()
            .url(fileUrl)
            .build()

        // Receives this scope and the context, and the interceptor below reports the response
        // body's reads to it.
        val progressListener =
            DownloadProgressListener(
                this,
                context
            )

        val httpClient =
            OkHttpClient.Builder()
                .addNetworkInterceptor(OkHttpProgressInterceptor(progressListener))
                .build()

        // Shows the dialog at 0 percent before the request, on the main thread.
        launch(Dispatchers.Main) {
            UIUtil.showProgressDialog(context,
                Kite.string.get(R.string.dialog_title),
                Kite.string.get(R.string.dialog_message_downloading, 0),
                true)
        }

        try {
            // execute() blocks the current thread, and so does the copy loop below.
            val httpResponse = httpClient.newCall(httpRequest).execute()
            if (!httpResponse.isSuccessful) {
                launch(Dispatchers.Main) {
                    listener?.onFailed()
                }
                return
            }

            val inputStream = httpResponse.body!!.byteStream()
            val outputStream = FileOutputStream(filePath)
            // Copies in 4 KiB chunks until read returns -1 at the end of the stream.
            val buffer = ByteArray(4 * 1024)
            var read: Int
            while (inputStream.read(buffer).also { read = it } != -1) {
                outputStream.write(buffer, 0, read)
            }
            outputStream.flush()
            outputStream.close()
            // The file is confirmed on disk before anything is marked as downloaded.
            val exists = FileHelper.isFile(filePath)

            if (!exists) {
                launch(Dispatchers.Main) {
                    listener?.onFailed()
                }
                return
            }

            // Both the product and the download record are flagged by catalog id.
            MyProductRepository.setDownloadedByCatalogId(myProduct.catalogId, true)
            DownloadRepository.setDownloadedByCatalogId(myProduct.catalogId, true)

            val downloadQueueItem = DownloadQueueSystemService.getByCatalogItem(
                myProduct.product.catalogId,
                myProduct.product.catalogType,
                0,
                listId,
                myProduct.product.engine
            )

            // The !! throws when no queue item matches, and the catch below turns that into
            // onError.
            EventBus.getDefault().post(
                EventDownloadQueueItemStateChangedByCatalogId(
                    DownloadStateEnum.DOWNLOADED,
                    downloadQueueItem!!
                )
            )

            // The UI steps run in a fixed order: processing dialog, reader start, fade animation,
            // dialog hidden and finally onSuccess.
            launch(Dispatchers.Main) {
                UIUtil.showProgressDialog(
                    context,
                    Kite.string.get(R.string.dialog_title),
                    Kite.string.get(R.string.dialog_progress_processing),
                    true
                )

                val intent = ReaderActivity.newIntent(
                    context,
                    myProduct.product,
                    listId,
                    isPreview
                )
                context?.startActivity(intent)

                UIUtil.applyFadeAnimation(context)
                UIUtil.hideProgressDialog()

                listener?.onSuccess()
            }
        } catch (e: Exception) {
            // Any exception from the request, the copy, the repository calls or the event post
            // ends here.
            Logger.e("[ReaderSystemService : processForEngineEpub] Problema ao baixar arquivo: ${e.message}")
            launch(Dispatchers.Main) {
                listener?.onError(e.message)
            }
        }
    }
}
