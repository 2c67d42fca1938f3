/*
 * Downloads a product's PDF and opens the reader on it. The URL comes from the product's preview
 * field, or from a catalog lookup with the customer token for the full file. If that lookup fails,
 * nothing else runs. Otherwise a download record is found or created and stored in the caller's
 * Ref, and the file is streamed to disk through a client that reports progress. Then both
 * repositories and the queue are told the item is downloaded. Network and repository calls block
 * the calling thread, while every dialog, listener callback and activity start is launched on
 * Main.
 */
package br.com.brisatia.ubookapp.systemservice

import android.content.Context

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.listener.ReaderSystemServiceProcessListener
import br.com.brisatia.ubookapp.ui.activity.ReaderActivity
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
import com.brisatia.systemservice.EbookSystemServiceGetPdfFileData
import com.brisatia.time.DateTime
import com.brisatia.util.Logger

import java.io.FileOutputStream

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient
import okhttp3.Request

import org.greenrobot.eventbus.EventBus

/**
 * download is a Ref so that the caller can read the record this function finds or creates.
 */
internal fun CoroutineScope.processForEnginePdfDownload(
    isPreview: Boolean,
    myProduct: MyProduct,
    download: Ref.ObjectRef<Download?>,
    listId: Long,
    listener: ReaderSystemServiceProcessListener?,
    context: Context
) {
    // Stays empty, and hasPdfFile stays false, when the lookup fails, so the whole download block
    // is skipped.
    var fileUrl = ""
    var hasPdfFile = false

    /**
     * Obtém o URL do arquivo
     */
    if (isPreview) {
        fileUrl = myProduct.product.pdfPreview
        hasPdfFile = true
    } else {
        val pdfFile = EbookSystemService.getPdfFile(
            myProduct.catalogId,
            CustomerHelper.getToken()
        )

        if (!pdfFile.response.success) {
            // The error goes to the listener on Main, and the function then ends without touching
            // the repository or the network.
            launch(Main) {
                showPdfFileError(
                    result = pdfFile,
                    listener = listener
                )
            }
        } else {
            fileUrl = pdfFile.fileUrl
            hasPdfFile = true
        }
    }

    if (hasPdfFile) {
        download.element = DownloadRepository.findByCatalogId(myProduct.catalogId)

        // The !! expects the lookup to return an object; an id of 0 means no row is stored yet. A
        // new record holding fileUrl under "file-url" is then inserted and read back, so the Ref
        // carries the stored id.
        if (download.element!!.id == 0L) {
            download.element = Download(
                0L,
                "catalog",
                myProduct.product.catalogId,
                myProduct.product.catalogType,
                0L,
                0L,
                "ebook-pdf",
                hashMapOf("file-url" to fileUrl),
                0L,
                false,
                DateTime.getCurrentDateTime()
            )

            DownloadRepository.insert(download.element!!)
            download.element = DownloadRepository.findByCatalogId(myProduct.catalogId)
        }

        val downloadDir = EnvironmentHelper.getProductDownloadDir(myProduct.product.catalogId, isPreview)
        val pdfPath = EnvironmentHelper.getPdfDownloadFilePath(myProduct.product.catalogId, isPreview)

        // The directory must exist before FileOutputStream opens pdfPath below.
        FileHelper.createDir(downloadDir)

        // The URL comes from fileUrl obtained above, since a record stored for the same catalog id
        // may hold the URL of the other (preview or full) file.
        val request = Request.Builder()
            .url(fileUrl)
            .build()

        // The interceptor wraps each response body so that reads in the copy loop report to this
        // listener, which is bound to this scope and context.
        val progressListener = DownloadProgressListener(this, context)

        val client = OkHttpClient.Builder()
            .addNetworkInterceptor(ProgressResponseInterceptor(progressListener))
            .build()

        // The dialog opens at 0 percent before the blocking request begins.
        launch(Main) {
            UIUtil.showProgressDialog(
                context,
                Kite.string.get(R.string.dialog_title),
                Kite.string.get(R.string.dialog_message_downloading, 0),
                true
            )
        }

        try {
            // execute() blocks until the response headers arrive; the body is then read on this
            // same thread.
            client.newCall(request).execute().let { response ->
                if (!response.isSuccessful) {
                    launch(Main) {
                        notifyDownloadFailure(listener)
                    }
                    // Because let is inline, this return leaves the whole function; no file has
                    // been written and no record is flagged.
                    return
                }

                val inputStream = response.body!!.byteStream()
                val outputStream = FileOutputStream(pdfPath)
                val buffer = ByteArray(4096)

                // Copies in 4096-byte chunks until read returns -1 at end of stream.
                while (true) {
                    val length = inputStream.read(buffer)
                    if (length == -1) {
                        break
                    }
                    outputStream.write(buffer, 0, length)
                }

                // Flushed and closed before the existence check, so the check sees the finished
                // file.
                outputStream.flush()
                outputStream.close()

                // Runs before any flag is set, so a missing file leaves both records marked as not
                // downloaded.
                if (!FileHelper.isFile(pdfPath)) {
                    launch(Main) {
                        notifyPdfFileMissing(listener)
                    }
                    return
                }

                // The product and its download record are each flagged by catalog id.
                MyProductRepository.setDownloadedByCatalogId(
                    myProduct.catalogId,
                    true
                )

                DownloadRepository.setDownloadedByCatalogId(
                    myProduct.catalogId,
                    true
                )

                // The queue item is looked up with 0 and listId; the !! on it below makes a
                // missing item throw into the catch, after both flags are already set.
                val downloadQueue = DownloadQueueSystemService.getByCatalogItem(
                    myProduct.product.catalogId,
                    myProduct.product.catalogType,
                    0,
                    listId,
                    myProduct.product.engine
                )

                // Subscribers learn that this queue item is now DOWNLOADED.
                EventBus.getDefault().post(EventDownloadQueueItemStateChangedByCatalogId(
                    state = DownloadStateEnum.DOWNLOADED,
                    queueItem = downloadQueue!!
                ))

                // On Main, in order: the dialog switches to the processing text, the reader opens
                // with a fade, the dialog hides, and onSuccess fires.
                launch(Main) {
                    UIUtil.showProgressDialog(
                        context = context,
                        title = Kite.string.get(R.string.dialog_title),
                        message = Kite.string.get(R.string.dialog_progress_processing),
                        update = true
                    )

                    val intent = ReaderActivity.newIntent(
                        context = context,
                        product = myProduct.product,
                        listId = listId,
                        isPreview = isPreview
                    )

                    context.startActivity(intent)
                    UIUtil.applyFadeAnimation(context)
                    UIUtil.hideProgressDialog()
                    listener?.onSuccess()
                }
            }
        } catch (e: Exception) {
            // Any exception from the request, the copy, the repositories or the queue lookup lands
            // here, and its message goes both to the log and to the listener.
            Logger.e("[ReaderSystemService : processForEnginePDF] Problema ao baixar arquivo: ${e.message}")
            launch(Main) { notifyDownloadException(listener, e) }
        }
    }
}

/**
 * The catalog lookup for the PDF failed; the server's message is passed on, as the EPUB download
 * does.
 */
private fun showPdfFileError(
    result: EbookSystemServiceGetPdfFileData,
    listener: ReaderSystemServiceProcessListener?
) {
    listener?.onError("Problema ao acessar ao tentar fazer o download (${result.response.message})")
}

/**
 * The server answered with a non-2xx status; nothing was written.
 */
private fun notifyDownloadFailure(listener: ReaderSystemServiceProcessListener?) {
    listener?.onFailed()
}

/**
 * The copy ended but no file is on disk, so the product is not marked as downloaded.
 */
private fun notifyPdfFileMissing(listener: ReaderSystemServiceProcessListener?) {
    listener?.onFailed()
}

private fun notifyDownloadException(listener: ReaderSystemServiceProcessListener?, e: Exception) {
    // The exception's message is nullable, so onError may receive null.
    listener?.onError(e.message)
}
