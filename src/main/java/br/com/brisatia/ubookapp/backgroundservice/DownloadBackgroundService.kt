/*
 * Runs queued downloads as a foreground Android service: companion helpers send an Action in an
 * intent, onStartCommand applies it to DownloadQueueSystemService, and a one-second Timer takes
 * the first available item whenever no download is in progress. A catalog chapter or news item is
 * streamed to a file with OkHttp on the timer thread; a Findaway-engine chapter is submitted as a
 * DownloadRequest instead, and its events come back through this class as an rx Observer. The
 * timer sets the shared downloadRunning flag, and finished or failed downloads clear it. Each
 * state change goes through setStateAndNotify, which writes the queue and posts an EventBus event.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ChannelEnum
import br.com.brisatia.ubookapp.enums.NotificationEnum
import br.com.brisatia.ubookapp.enums.OkHttpTagEnum
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogIdAndChapterId
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByNewsItemId
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Download
import com.brisatia.domain.DownloadQueueItem
import com.brisatia.domain.FindawayLicence
import com.brisatia.domain.MyProductChapter
import com.brisatia.domain.ReferenceProduct
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.FindawayHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.io.FileHelper
import com.brisatia.repository.DownloadRepository
import com.brisatia.repository.FindawayLicenceRepository
import com.brisatia.repository.MyNewsItemRepository
import com.brisatia.repository.MyProductChapterRepository
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.FindawaySystemService
import com.brisatia.systemservice.MyNewsSystemService
import com.brisatia.systemservice.MyProductSystemService
import com.brisatia.text.StringHelper
import com.brisatia.time.DateTime
import com.brisatia.util.Logger

import io.audioengine.mobile.AudioEngine
import io.audioengine.mobile.DownloadEvent
import io.audioengine.mobile.DownloadRequest

import java.io.File
import java.io.IOException
import java.util.HashMap
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

import okio.buffer
import okio.sink

import org.greenrobot.eventbus.EventBus

import rx.Observer
import rx.Subscription
import rx.schedulers.Schedulers

/**
 * Besides being the service, the class is the Observer that receives Findaway download events, so
 * onNext and onError finish the queue bookkeeping that processCurrentDownload begins for that
 * engine.
 */
class DownloadBackgroundService : Service(), Observer<DownloadEvent> {
    /**
     * The OkHttp call in progress, kept so that cancelRequestCall can abort a blocking execute or
     * read from another thread; it is set back to null after each file download, whether it ends
     * in success or an exception.
     */
    private var call: Call? = null
    /**
     * A new client is built for every file download and dropped afterwards, so no connection pool
     * is kept between downloads.
     */
    private var client: OkHttpClient? = null
    /**
     * Non-null means the starter timer is scheduled; setupDownloadStarterTimer uses this so that
     * repeated onStartCommand calls never schedule a second timer.
     */
    private var timerDownloadStarter: Timer? = null

    /**
     * Gate read by each timer tick: while true, no new item is started. The tick sets it before
     * calling processCurrentDownload. For the Findaway path it stays true after that method
     * returns, until onNext or onError clears it, so the engine finishes one chapter before the
     * next item starts.
     */
    private var downloadRunning = false
    /**
     * Catalog id of the last product that fired AppEvents.onProductDownload, so that a
     * whole-collection download, processed one chapter per run, sends that event once rather than
     * once per chapter; 0 until the first product.
     */
    private var latestProductDownloaded: Long = 0

    /**
     * Subscription to the Findaway engine's events for the latest submitted request; it is
     * replaced whenever a new request is observed.
     */
    private var findawaySubscription: Subscription? = null

    init {
        Logger.i("[DownloadBackgroundService : init]")
    }

    /**
     * The existing queue entry is read before addCatalogItem runs, and that earlier object is what
     * gets marked ON_QUEUE and posted; the !! requires the lookup to return a non-null item.
     */
    private fun downloadAdd(catalogId: Long, catalogType: String?, chapterId: Long, listId: Long, engine: String?) {
        Logger.d("[DownloadBackgroundService : downloadAdd]")

        val queueItemOld = DownloadQueueSystemService.getByCatalogItem(catalogId, catalogType, chapterId, listId, engine)
        DownloadQueueSystemService.addCatalogItem(catalogId, catalogType, chapterId, listId, engine)

        setStateAndNotify(queueItemOld!!, DownloadStateEnum.ON_QUEUE)
    }

    /**
     * Only enqueues: no state event is posted here, so listeners first hear about a news item when
     * the timer picks it up and marks it PROCESSING.
     */
    private fun downloadAddForNews(newsItemId: Long, listId: Long) {
        Logger.d("[DownloadBackgroundService : downloadAddForNews]")

        DownloadQueueSystemService.addNewsItem(newsItemId, listId)
    }

    /**
     * Findaway chapters are stopped by submitting a CANCEL request and observing its events, so
     * onNext finishes the cleanup later. Other engines are settled right here; the OkHttp read
     * loop in processCurrentDownload checks the item's state on every chunk and stops once it is
     * no longer DOWNLOADING. This runs on the thread that delivers onStartCommand, outside the
     * timer's synchronized block.
     */
    private fun stopDownload(queueItemId: String?) {
        Logger.d("[DownloadBackgroundService : stopDownload]")

        val queueItem = DownloadQueueSystemService.getByQueueItemId(queueItemId)

        val product = MyProductRepository.findWithProductByCatalogIdAndListId(queueItem.itemId, queueItem.getListId())
        val engine = product?.product?.engine
        // Only the exact engine string "audio-findaway" takes the engine path; a null or any other
        // engine falls through to the direct-file branch.
        if (engine == "audio-findaway") {
            val chapterFindaway = MyProductChapterRepository.findByChapterId(DownloadQueueSystemService.getByQueueItemId(queueItemId).subItemId)
            // A missing engineData map or missing "book_id" key yields an empty book id rather
            // than an exception.
            val bookId = product!!.product.engineData?.get("book_id") ?: ""
            // The part and chapter numbers come back from FindawayHelper as values that are
            // converted to Int here, because DownloadRequest takes Int arguments.
            val partNumber = FindawayHelper.getPartNumber(chapterFindaway.productChapter).toInt()
            val chapterNumber = FindawayHelper.getChapterNumber(chapterFindaway.productChapter).toInt()
            val downloadEngine = Application.getInstance().playerData.audioEngineFindaway?.downloadEngine
            val licence: FindawayLicence = FindawayLicenceRepository.findByCatalogId(queueItem.itemId)
            val licenceStr = licence.licence
            val downloadRequest = DownloadRequest(bookId, partNumber, chapterNumber, licenceStr, DownloadRequest.Action.CANCEL, DownloadRequest.Type.SINGLE, false)
            downloadEngine?.submit(downloadRequest)
            // Subscribing this observer routes the cancel request's events to onNext, where the
            // queue item is updated and removed.
            findawaySubscription = downloadEngine?.events(downloadRequest.id)?.subscribeOn(Schedulers.io())?.subscribe(this)
        } else {
            downloadRunning = false
            // An item with some sub-items already saved keeps a partial state; for example 3 of 10
            // chapters done gives DOWNLOADED_PARTIAL, while 0 done gives NOT_ON_QUEUE.
            if (queueItem.subItemsTotalDownloaded > 0) {
                setStateAndNotify(queueItem, DownloadStateEnum.DOWNLOADED_PARTIAL)
            } else {
                setStateAndNotify(queueItem, DownloadStateEnum.NOT_ON_QUEUE)
            }
            // The state is posted before removal so listeners still receive the final state of the
            // item.
            DownloadQueueSystemService.remove(queueItemId)
        }
    }

    // list id stored on the queue item extra data, -1 when missing
    private fun DownloadQueueItem.getListId(): Long {
        val listId = extData["list-id"]
        // A missing "list-id" gives -1; a present but non-numeric value makes toLong throw
        // NumberFormatException.
        return listId?.toLong() ?: -1L
    }

    /**
     * Each item is stopped on its own; an exception from one is printed and the loop moves on to
     * the rest.
     */
    private fun stopAllDownloads() {
        Logger.d("[DownloadBackgroundService : stopAllDownloads]")

        val downloadQueue = DownloadQueueSystemService.getAll()
        for (queueItem in downloadQueue) {
            try {
                stopDownload(queueItem.id)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Unsubscribing after the loop detaches this observer from the last Findaway request,
        // including a cancel request that stopDownload has just submitted in the loop.
        if (findawaySubscription != null) {
            findawaySubscription!!.unsubscribe()
            findawaySubscription = null
        }
    }

    /**
     * Called only from the timer tick, inside the service's monitor and with downloadRunning
     * already set. It handles one chapter or news item per call and routes it down one of two
     * paths: catalog or news. Most steps look the item up again by id instead of reusing
     * queueItem, so they read what the preceding update calls stored. The failure exits mark the
     * item ERROR, remove it from the queue and clear downloadRunning so the next tick can move on.
     */
    private fun processCurrentDownload() {
        val queueItemId = DownloadQueueSystemService.getFirstAvailableItem().id

        val queueItem = DownloadQueueSystemService.getByQueueItemId(queueItemId)
        // An itemId of 0 is how the queue reports that no item is available; the method then
        // clears the running flag and returns without posting anything.
        if (queueItem.itemId == 0L) {
            Logger.d("[DownloadBackgroundService : processCurrentDownload] Download queue is empty")
            downloadRunning = false
            return
        }

        //items from catalogs
        if (DownloadQueueSystemService.getByQueueItemId(queueItemId).downloadItemType == "catalog") {
            // Copies the requested chapter into currentSubItemId before the first event; for a
            // whole-collection request both ids are 0, so notifyState posts the PROCESSING event
            // at catalog level.
            DownloadQueueSystemService.updateCurrentSubItemId(queueItemId, DownloadQueueSystemService.getByQueueItemId(queueItemId).subItemId)

            Logger.d("[DownloadBackgroundService : processCurrentDownload] Starting a new catalog item download")

            val queueItemForState = DownloadQueueSystemService.getByQueueItemId(queueItemId)
            setStateAndNotify(queueItemForState, DownloadStateEnum.PROCESSING)

            // The product must be in the user's list before anything else; if the add fails, the
            // item ends as ERROR with the generic request message.
            val addedProduct = MyProductSystemService.add(DownloadQueueSystemService.getByQueueItemId(queueItemId).itemId, 0, DownloadQueueSystemService.getByQueueItemId(queueItemId).getListId(), false)
            if (!addedProduct.added) {
                Logger.e("[DownloadBackgroundService : processCurrentDownload] Error while adding product to favorites")

                //mark as ERROR
                val queueItemForStateError = DownloadQueueSystemService.getByQueueItemId(queueItemId)
                setStateAndNotify(queueItemForStateError, DownloadStateEnum.ERROR, Kite.string[R.string.error_generic_request])
                DownloadQueueSystemService.remove(queueItemId)
                downloadRunning = false
                return
            }

            //check if product data on local database is up-to-date
            val updateWithRemoteData = MyProductSystemService.updateFromRemote(DownloadQueueSystemService.getByQueueItemId(queueItemId).itemId, DownloadQueueSystemService.getByQueueItemId(queueItemId).itemType)
            if (!updateWithRemoteData.updated) {
                Logger.e("[DownloadBackgroundService : processCurrentDownload] Error while updating product data")
                val queueItemForStateError = DownloadQueueSystemService.getByQueueItemId(queueItemId)
                setStateAndNotify(queueItemForStateError, DownloadStateEnum.ERROR, Kite.string[R.string.error_generic_request])
                DownloadQueueSystemService.remove(queueItemId)
                downloadRunning = false
                return
            }

            //find product and product data on local database
            val myProduct = MyProductRepository.findWithProductByCatalogIdAndListId(DownloadQueueSystemService.getByQueueItemId(queueItemId).itemId, DownloadQueueSystemService.getByQueueItemId(queueItemId).getListId())

            //check if mandatory data exists
            if (myProduct.id == 0L || myProduct.product.id == 0L) {
                Logger.e("[DownloadBackgroundService : processCurrentDownload] Cannot find My Product or Product data on local database")
                val queueItemForStateError = DownloadQueueSystemService.getByQueueItemId(queueItemId)
                setStateAndNotify(queueItemForStateError, DownloadStateEnum.ERROR, Kite.string[R.string.error_generic_request])
                DownloadQueueSystemService.remove(queueItemId)
                downloadRunning = false
                return
            }

            // A product already flagged as fully downloaded is reported DOWNLOADED and removed
            // without touching any chapter.
            if (myProduct.downloaded) {
                Logger.i("[DownloadBackgroundService : processCurrentDownload] Product was fully downloaded")
                setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId), DownloadStateEnum.DOWNLOADED)
                DownloadQueueSystemService.remove(queueItemId)
                downloadRunning = false
                return
            }

            //verify if it's a valid product media type
            if (ProductHelper.getProductMediaType(myProduct.product) != "listen") {
                Logger.e("[DownloadBackgroundService : processCurrentDownload] Only audio download is supported")
                val queueItemForStateError = DownloadQueueSystemService.getByQueueItemId(queueItemId)
                setStateAndNotify(queueItemForStateError, DownloadStateEnum.ERROR, Kite.string[R.string.error_generic_request])
                DownloadQueueSystemService.remove(queueItemId)
                downloadRunning = false
                return
            }


            //find chapter to be download and its data on local database
            var chapter: MyProductChapter
            //check if it's a new download for the whole collection
            if (DownloadQueueSystemService.getByQueueItemId(queueItemId).subItemId == 0L) {
                // The reverse flag is true only for the chapter order "sequence-asc"; any other
                // value, including null, gives false.
                val reverse = myProduct.product.chapterOrder == "sequence-asc"
                // When the queue item stays in the queue after a chapter finishes, the next call
                // of this method lands here again and finds the next chapter still marked not
                // downloaded, so a collection advances one chapter per call.
                chapter = MyProductChapterRepository.findFirstByCatalogIdAndDownloadedOrderBySequence(DownloadQueueSystemService.getByQueueItemId(queueItemId).itemId, false, reverse)
                // No chapter left to download means the collection is complete: the product flag
                // is refreshed and the item ends as DOWNLOADED with no error.
                if (chapter.id <= 0) {
                    //mark product as downloaded, exit without any error

                    Logger.i("[DownloadBackgroundService : processCurrentDownload] Product was fully downloaded")
                    MyProductSystemService.setProductDownloadedIfAllChaptersWasDownloadedByCatalogId(DownloadQueueSystemService.getByQueueItemId(queueItemId).itemId)

                    val queueItemForState = DownloadQueueSystemService.getByQueueItemId(queueItemId)
                    setStateAndNotify(queueItemForState, DownloadStateEnum.DOWNLOADED)
                    DownloadQueueSystemService.remove(queueItemId)
                    downloadRunning = false
                    return
                }

                // Comparing with the remembered catalog id sends the product-download analytics
                // event once for a run of chapters of the same product.
                if (latestProductDownloaded != myProduct.product.catalogId) {
                    latestProductDownloaded = myProduct.product.catalogId

                    val product = ReferenceProduct(
                            myProduct.product.catalogId,
                            myProduct.product.catalogType,
                            myProduct.product.title,
                            myProduct.product.analyticsCategoryName,
                            myProduct.product.analyticsSubcategoryName)

                    AppEvents.onProductDownload(product)
                }
            } else {
                //find specific chapter data
                chapter = MyProductChapterRepository.findByChapterId(DownloadQueueSystemService.getByQueueItemId(queueItemId).subItemId)
                //check if chapter exists on database
                if (chapter.id <= 0) {
                    Logger.e("[DownloadBackgroundService : processCurrentDownload] The chapter was not found on local database")
                    val queueItemForStateError = DownloadQueueSystemService.getByQueueItemId(queueItemId)
                    setStateAndNotify(queueItemForStateError, DownloadStateEnum.ERROR, Kite.string[R.string.error_generic_request])
                    DownloadQueueSystemService.remove(queueItemId)
                    downloadRunning = false
                    return
                }

                val product = ReferenceProduct(
                        myProduct.product.catalogId,
                        myProduct.product.catalogType,
                        myProduct.product.title,
                        myProduct.product.analyticsCategoryName,
                        myProduct.product.analyticsSubcategoryName)

                // A single-chapter request fires both the chapter and the episode analytics
                // events, the latter with the chapter title.
                AppEvents.onProductChapterDownload(product)
                AppEvents.onProductEpisodeDownload(product, chapter.productChapter.title)
            }

            //update current processing item
            DownloadQueueSystemService.updateCurrentSubItemId(queueItemId, chapter.chapterId)

            //if the chapter was marked as downloaded go to the next item on download queue
            if (chapter.downloaded) {
                Logger.i("[DownloadBackgroundService : processCurrentDownload] Chapter was downloaded")
                setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId), DownloadStateEnum.DOWNLOADED)
                DownloadQueueSystemService.remove(queueItemId)
                downloadRunning = false
                return
            }

            //verify and mark product as downloaded if all chapters was download
            MyProductSystemService.setProductDownloadedIfAllChaptersWasDownloadedByCatalogId(DownloadQueueSystemService.getByQueueItemId(queueItemId).itemId)

            if (myProduct.product.engine != "audio-findaway") {
                // The chapter URL is stored encoded; it is decoded once here, and both the HTTP
                // request and the "file-url" extra below use the decoded form.
                val fileUrl = StringHelper.decodeUri(chapter.productChapter.fileUrl)
                // Files go into the product's audio directory, keyed by catalog id, and are named
                // after the last part of the URL.
                val downloadPath = EnvironmentHelper.getAudioDir(myProduct.catalogId, false)

                val downloadFileName = FileHelper.getFilenameFromUrl(fileUrl)
                // Any empty URL, directory or file name means there is nowhere to fetch from or
                // write to, so the item fails before a request is made.
                if (fileUrl.isEmpty() || downloadPath.isEmpty() || downloadFileName.isEmpty()) {
                    Logger.e("[DownloadBackgroundService : processCurrentDownload] Download file data is invalid")
                    setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId), DownloadStateEnum.ERROR, Kite.string[R.string.error_generic_request])
                    DownloadQueueSystemService.remove(queueItemId)
                    downloadRunning = false
                    return
                }

                //define target file
                val targetFile = File(downloadPath, downloadFileName)

                //create directories if needed
                FileHelper.createDir(downloadPath)

                //prepare to run the download
                Logger.d(String.format(Locale.getDefault(), "[DownloadBackgroundService : processCurrentDownload] Download directory: %s", downloadPath))
                Logger.d(String.format(Locale.getDefault(), "[DownloadBackgroundService : processCurrentDownload] Download target file: %s", targetFile.path))

                //reset the current progress state
                DownloadQueueSystemService.updateProgress(queueItemId, 0)

                //update state before starting download
                setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId), DownloadStateEnum.DOWNLOADING)

                //download file
                try {
                    val updateMessage = Kite.string[R.string.notification_message_download_running]
                    updateNotification(updateMessage)

                    // Redirects, including those that switch between http and https, are followed
                    // so that the final file location is reached.
                    client = OkHttpClient.Builder().followRedirects(true).followSslRedirects(true).build()
                    val request = Request.Builder()
                            .url(fileUrl)
                            .tag(OkHttpTagEnum.DOWNLOAD_SERVICE.toString())
                            .build()

                    call = client!!.newCall(request)
                    // execute blocks the timer thread until headers arrive; the tick holds the
                    // service monitor for the whole download, and cancelRequestCall from terminate
                    // is what can interrupt it.
                    val response = call!!.execute()
                    // A non-2xx response is closed and turned into an IOException, which the catch
                    // below records as ERROR.
                    if (!response.isSuccessful) {
                        response.close()
                        throw IOException("HTTP " + response.code)
                    }
                    val responseBody = response.body
                    // contentLength is -1 when the server sends no length; the progress formula
                    // below then reports 0 for the whole download.
                    val totalBytes = responseBody!!.contentLength()
                    val source = responseBody.source()
                    // The target file is opened for writing from its start, so any earlier partial
                    // copy with the same name is overwritten.
                    val sink = targetFile.sink().buffer()

                    // The source reads straight into the sink's own buffer, and emit then writes
                    // those bytes to the file without an extra copy.
                    val sinkBuffer = sink.buffer
                    var totalBytesRead = 0L
                    // Each read asks for at most 8192 bytes.
                    val bufferSize = 8 * 1024.toLong()
                    var bytesRead: Long
                    var canceled = false
                    // read returns -1 at end of stream; each other value is the number of bytes
                    // just moved into the buffer.
                    while (source.read(sinkBuffer, bufferSize).also { bytesRead = it } != -1L) {
                        //verify if the current download was deleted (or canceled)
                        val queueItemForStateVerification = DownloadQueueSystemService.getByQueueItemId(queueItemId)
                        if (queueItemForStateVerification.state !== DownloadStateEnum.DOWNLOADING) {
                            canceled = true
                            break
                        }

                        // Pushes the buffered chunk to the file so that memory use stays bounded
                        // by roughly one chunk.
                        sink.emit()
                        totalBytesRead += bytesRead

                        //send progress to the ui if the latest progress update expired
                        if (DownloadQueueSystemService.isLatestProgressUpdateExpired(queueItemId)) {
                            // Multiplying before dividing keeps precision in Long arithmetic:
                            // 1,250,000 bytes read of 5,000,000 gives 100 × 1,250,000 / 5,000,000
                            // = 25.
                            val progressUpdate = if (totalBytes > 0) (100 * totalBytesRead / totalBytes).toInt() else 0

                            //update progress on cache
                            DownloadQueueSystemService.updateProgress(queueItemId, progressUpdate)

                            //update notification status
                            notifyState(DownloadQueueSystemService.getByQueueItemId(queueItemId), DownloadStateEnum.DOWNLOADING)
                        }
                    }
                    sink.flush()
                    sink.close()
                    source.close()

                    client = null
                    call = null

                    // The stream is closed first, then a cancelled download reports NOT_ON_QUEUE
                    // and records neither a Download nor a chapter flag.
                    if (canceled) {
                        setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId), DownloadStateEnum.NOT_ON_QUEUE)
                        downloadRunning = false
                        return
                    }

                    Logger.d(String.format("[DownloadBackgroundService : processCurrentDownload] Download saved on: %s", targetFile))

                    // A Download row is inserted only if none exists for this catalog and chapter,
                    // so a re-download of the same chapter creates no duplicate.
                    val download = DownloadRepository.findByCatalogIdAndChapterId(DownloadQueueSystemService.getByQueueItemId(queueItemId).itemId, DownloadQueueSystemService.getByQueueItemId(queueItemId).currentSubItemId)
                    if (download.id == 0L) {
                        //create extra data to be stored on download model
                        val extData = HashMap<String, String>()
                        extData["file-url"] = fileUrl

                        //create download model
                        val downloadModel = Download(0, "catalog", myProduct.product.catalogId, myProduct.product.catalogType, DownloadQueueSystemService.getByQueueItemId(queueItemId).currentSubItemId, 0, "audio-brisatia", extData, 0, true, DateTime.getCurrentDateTime())

                        //store on database
                        DownloadRepository.insert(downloadModel)
                    }

                    //mark chapter as downloaded
                    MyProductChapterRepository.setDownloadedByChapterId(DownloadQueueSystemService.getByQueueItemId(queueItemId).currentSubItemId, true)

                    //verify and mark product as downloaded if all chapters was download
                    MyProductSystemService.setProductDownloadedIfAllChaptersWasDownloadedByCatalogId(DownloadQueueSystemService.getByQueueItemId(queueItemId).itemId)

                    //update state and increment download counters
                    setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId), DownloadStateEnum.DOWNLOADED)

                    // updateCounter returns the item with its counters advanced, and its state
                    // tells whether the whole queue item is now complete.
                    val queueItemUpdatedCounter = DownloadQueueSystemService.updateCounter(queueItemId)
                    //mark the whole item as downloaded once the last sub-item finished (sub-item ids cleared so the catalog event is posted)
                    if (queueItemUpdatedCounter.state === DownloadStateEnum.DOWNLOADED) {
                        // Only the id of this copy reaches the store through updateState; the
                        // zeroed sub-item fields matter solely to notifyState when it picks the
                        // event type.
                        setStateAndNotify(DownloadQueueItem(
                                queueItemUpdatedCounter.id,
                                queueItemUpdatedCounter.downloadItemType,
                                queueItemUpdatedCounter.state,
                                queueItemUpdatedCounter.itemId,
                                queueItemUpdatedCounter.itemType,
                                0,
                                0,
                                queueItemUpdatedCounter.subItemsTotal,
                                queueItemUpdatedCounter.subItemsTotalDownloaded,
                                queueItemUpdatedCounter.progress,
                                queueItemUpdatedCounter.latestProgressUpdate,
                                queueItemUpdatedCounter.errorMessage,
                                queueItemUpdatedCounter.url,
                                queueItemUpdatedCounter.extData,
                                queueItemUpdatedCounter.engine), DownloadStateEnum.DOWNLOADED)
                        DownloadQueueSystemService.remove(queueItemId)
                    }

                    //update notification message
                    updateNotification(Kite.string[R.string.notification_message_download_processing])

                    //mark the download as not running
                    downloadRunning = false
                } catch (e: Exception) {
                    Logger.e("[DownloadBackgroundService : processCurrentDownload] Error when download file")

                    client = null
                    call = null

                    setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId), DownloadStateEnum.ERROR, Kite.string[R.string.error_generic_request])
                    DownloadQueueSystemService.remove(queueItemId)

                    //update notification message
                    updateNotification(Kite.string[R.string.notification_message_download_processing])

                    //mark the download as not running
                    downloadRunning = false
                }
            } else {
                //make sure a findaway session exists
                var findawaySession = SharedDataHelper.getFindawaySession()
                if (findawaySession.isNullOrEmpty()) {
                    val response = FindawaySystemService.getSession(true, CustomerHelper.getToken(), true)
                    if (response.response.success) {
                        findawaySession = response.session
                        // The audio engine is initialised with the session only if it has not been
                        // initialised yet, on both the fetched and the stored session paths.
                        if (!AudioEngine.initialized()) {
                            Application.getInstance().playerData.initFindawayWithSession(findawaySession!!, true)
                        }
                    }
                } else if (!AudioEngine.initialized()) {
                    Application.getInstance().playerData.initFindawayWithSession(findawaySession!!, true)
                }

                //verify if session exists
                if (findawaySession.isNullOrEmpty()) {
                    setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId), DownloadStateEnum.ERROR, Kite.string[R.string.error_generic_request])
                    DownloadQueueSystemService.remove(queueItemId)

                    //update notification message
                    updateNotification(Kite.string[R.string.notification_message_download_processing])

                    //mark the download as not running
                    downloadRunning = false
                    return
                }

                //get licence
                var licence = FindawayLicenceRepository.findByCatalogId(DownloadQueueSystemService.getByQueueItemId(queueItemId).itemId)
                //download and store licence on local database
                if (licence.id == 0L) {
                    FindawaySystemService.getLicence(DownloadQueueSystemService.getByQueueItemId(queueItemId).itemId, CustomerHelper.getToken(), true)
                    licence = FindawayLicenceRepository.findByCatalogId(DownloadQueueSystemService.getByQueueItemId(queueItemId).itemId)
                }
                //verify if licence exists
                if (licence.id == 0L) {
                    setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId), DownloadStateEnum.ERROR, Kite.string[R.string.error_generic_request])
                    DownloadQueueSystemService.remove(queueItemId)

                    //update notification message
                    updateNotification(Kite.string[R.string.notification_message_download_processing])

                    //mark the download as not running
                    downloadRunning = false
                    return
                }

                //reset progress
                DownloadQueueSystemService.updateProgress(queueItemId, 0)

                //update state
                setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId), DownloadStateEnum.DOWNLOADING)
                val message = Kite.string[R.string.notification_message_download_running]
                updateNotification(message)

                //get download engine
                val downloadEngine = Application.getInstance().playerData.audioEngineFindaway?.downloadEngine

                //get findaway data
                val bookId = myProduct.product.engineData?.get("book_id") ?: ""
                val chapterNumber = FindawayHelper.getChapterNumber(chapter.productChapter).toInt()
                val partNumber = FindawayHelper.getPartNumber(chapter.productChapter).toInt()

                //cancels and unsubscribes to events
                if (findawaySubscription != null) {
                    findawaySubscription!!.unsubscribe()
                }
                findawaySubscription = null

                //create request using current submit engine api
                val downloadRequest = DownloadRequest(bookId, partNumber, chapterNumber, licence.licence, DownloadRequest.Action.START, DownloadRequest.Type.SINGLE, false)

                //submit request to the engine
                downloadEngine?.submit(downloadRequest)

                //start observing download events
                findawaySubscription = downloadEngine?.events(downloadRequest.id)?.subscribeOn(Schedulers.io())?.subscribe(this)
            }
        } else if (DownloadQueueSystemService.getByQueueItemId(queueItemId).downloadItemType == "news") {
            //items from news
            Logger.d("[DownloadBackgroundService : processCurrentDownload] Starting a new news item download")

            val queueItemForState = DownloadQueueSystemService.getByQueueItemId(queueItemId)
            setStateAndNotify(queueItemForState, DownloadStateEnum.PROCESSING)

            // The news item must first be added to the user's news list, using the customer token;
            // a failed add ends the item as ERROR.
            val updated = MyNewsSystemService.add(DownloadQueueSystemService.getByQueueItemId(queueItemId).itemId, CustomerHelper.getToken())
            if (!updated.added) {
                Logger.e("[DownloadBackgroundService : processCurrentDownload] Error while adding product to news list")

                //mark as ERROR
                val queueItemForStateError = DownloadQueueSystemService.getByQueueItemId(queueItemId)
                setStateAndNotify(queueItemForStateError, DownloadStateEnum.ERROR, Kite.string[R.string.error_generic_request])
                DownloadQueueSystemService.remove(queueItemId)
                downloadRunning = false
                return
            }

            //find news item and its data on local database
            val myNewsItem = MyNewsItemRepository.findByNewsItemId(DownloadQueueSystemService.getByQueueItemId(queueItemId).itemId)

            //check if mandatory data exists
            if (myNewsItem.id == 0L || myNewsItem.newsItem.id == 0L) {
                Logger.e("[DownloadBackgroundService : processCurrentDownload] Cannot find My News Item or News Item data on local database")
                val queueItemForStateError = DownloadQueueSystemService.getByQueueItemId(queueItemId)
                setStateAndNotify(queueItemForStateError, DownloadStateEnum.ERROR, Kite.string[R.string.error_generic_request])
                DownloadQueueSystemService.remove(queueItemId)
                downloadRunning = false
                return
            }

            if (myNewsItem.downloaded) {
                Logger.i("[DownloadBackgroundService : processCurrentDownload] News Item was fully downloaded")

                setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId), DownloadStateEnum.DOWNLOADED)
                DownloadQueueSystemService.remove(queueItemId)
                downloadRunning = false
                return
            }

            //do the downloading
            val fileUrl = myNewsItem.newsItem.audioUrl
            // News audio is stored in a directory keyed by the news item id rather than by catalog
            // id.
            val downloadPath = EnvironmentHelper.getNewsAudioDir(myNewsItem.newsItemId)

            val downloadFileName = FileHelper.getFilenameFromUrl(fileUrl)
            if (fileUrl.isEmpty() || downloadPath.isEmpty() || downloadFileName.isEmpty()) {
                Logger.e("[DownloadBackgroundService : processCurrentDownload] Download file data is invalid")
                setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId), DownloadStateEnum.ERROR, Kite.string[R.string.error_generic_request])
                DownloadQueueSystemService.remove(queueItemId)
                downloadRunning = false
                return
            }

            //define target file
            val targetFile = File(downloadPath, downloadFileName)

            //create directories if needed
            FileHelper.createDir(downloadPath)

            //prepare to run the download
            Logger.d(String.format(Locale.getDefault(), "[DownloadBackgroundService : processCurrentDownload] Download directory: %s", downloadPath))
            Logger.d(String.format(Locale.getDefault(), "[DownloadBackgroundService : processCurrentDownload] Download target file: %s", targetFile.path))

            //reset the current progress state
            DownloadQueueSystemService.updateProgress(queueItemId, 0)

            //update state before starting download
            setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId), DownloadStateEnum.DOWNLOADING)

            //download file
            try {
                val message = Kite.string[R.string.notification_message_download_running]
                updateNotification(message)

                client = OkHttpClient.Builder().followRedirects(true).followSslRedirects(true).build()
                val request = Request.Builder()
                        .url(fileUrl)
                        .tag(OkHttpTagEnum.DOWNLOAD_SERVICE.toString())
                        .build()

                call = client!!.newCall(request)
                val response = call!!.execute()
                if (!response.isSuccessful) {
                    response.close()
                    throw IOException("HTTP " + response.code)
                }
                val responseBody = response.body
                val totalBytes = responseBody!!.contentLength()
                val source = responseBody.source()
                val sink = targetFile.sink().buffer()

                val sinkBuffer = sink.buffer
                var totalBytesRead = 0L
                val bufferSize = 8 * 1024.toLong()
                var bytesRead: Long
                var canceled = false
                while (source.read(sinkBuffer, bufferSize).also { bytesRead = it } != -1L) {
                    //verify if the current download was deleted (or canceled)
                    val queueItemForStateVerification = DownloadQueueSystemService.getByQueueItemId(queueItemId)
                    if (queueItemForStateVerification.state !== DownloadStateEnum.DOWNLOADING) {
                        canceled = true
                        break
                    }

                    sink.emit()
                    totalBytesRead += bytesRead

                    //send progress to the ui if the latest progress update expired
                    if (DownloadQueueSystemService.isLatestProgressUpdateExpired(queueItemId)) {
                        val progressUpdate = if (totalBytes > 0) (100 * totalBytesRead / totalBytes).toInt() else 0

                        //update progress on cache
                        DownloadQueueSystemService.updateProgress(queueItemId, progressUpdate)

                        //update notification status
                        setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId), DownloadStateEnum.DOWNLOADING)
                    }
                }
                sink.flush()
                sink.close()
                source.close()

                client = null
                call = null

                if (canceled) {
                    setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId), DownloadStateEnum.NOT_ON_QUEUE)
                    downloadRunning = false
                    return
                }

                Logger.d(String.format("[DownloadBackgroundService : processCurrentDownload] Download saved on: %s", targetFile))

                // A Download row is looked up by news item id and inserted only when missing.
                val download = DownloadRepository.findByNewsItemId(DownloadQueueSystemService.getByQueueItemId(queueItemId).itemId)
                if (download.id == 0L) {
                    //create extra data to be stored on download model
                    val extData = HashMap<String, String>()
                    extData["file-url"] = fileUrl

                    //create download model
                    val downloadModel = Download(0, "news", 0, "", 0, DownloadQueueSystemService.getByQueueItemId(queueItemId).itemId, "", extData, 0, true, DateTime.getCurrentDateTime())

                    //store on database
                    DownloadRepository.insert(downloadModel)
                }

                //mark news item as downloaded
                MyNewsItemRepository.setDownloadedByNewsItemId(DownloadQueueSystemService.getByQueueItemId(queueItemId).itemId, true)

                //update state
                setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId), DownloadStateEnum.DOWNLOADED)

                // A news item has no sub-item counter, so it always leaves the queue after one
                // successful file.
                DownloadQueueSystemService.remove(queueItemId)

                //update notification message
                updateNotification(Kite.string[R.string.notification_message_download_processing])

                //mark the download as not running
                downloadRunning = false
            } catch (e: Exception) {
                Logger.e("[DownloadBackgroundService : processCurrentDownload] Error when download file")

                client = null
                call = null

                setStateAndNotify(DownloadQueueSystemService.getByQueueItemId(queueItemId), DownloadStateEnum.ERROR, Kite.string[R.string.error_generic_request])
                DownloadQueueSystemService.remove(queueItemId)

                //update notification message
                updateNotification(Kite.string[R.string.notification_message_download_processing])

                //mark the download as not running
                downloadRunning = false
            }
        }
    }

    /**
     * The state is stored by queueItem.id; an error message is written only when one is given, so
     * calls without it leave any earlier message in place. The event carries newState separately,
     * since the passed object may hold an older state.
     */
    private fun setStateAndNotify(queueItem: DownloadQueueItem, newState: DownloadStateEnum, errorMessage: String? = null) {
        DownloadQueueSystemService.updateState(queueItem.id, newState)
        if (errorMessage != null) {
            DownloadQueueSystemService.updateErrorMessage(queueItem.id, errorMessage)
        }

        notifyState(queueItem, newState)
    }

    /**
     * Picks the event class: news items use the news-id event; catalog items with a current or
     * requested chapter id above 0 use the chapter event, and otherwise the catalog event. For
     * example, a collection item with currentSubItemId set posts chapter events, while the final
     * copy with both ids 0 posts a catalog event.
     */
    private fun notifyState(queueItem: DownloadQueueItem, newState: DownloadStateEnum) {
        if (queueItem.downloadItemType == "news") {
            EventBus.getDefault().post(EventDownloadQueueItemStateChangedByNewsItemId(newState, queueItem))
        } else {
            if (queueItem.currentSubItemId > 0 || queueItem.subItemId > 0) {
                EventBus.getDefault().post(EventDownloadQueueItemStateChangedByCatalogIdAndChapterId(newState, queueItem))
            } else {
                EventBus.getDefault().post(EventDownloadQueueItemStateChangedByCatalogId(newState, queueItem))
            }
        }
    }

    /**
     * Every start calls startForeground first, because a service launched as a foreground service
     * must do so promptly. A missing or unknown action still reaches the timer setup, and
     * START_STICKY lets the system restart the service with a null intent, which the null check
     * covers.
     */
    override  fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.i("[DownloadBackgroundService : onStartCommand]")

        createNotificationAndStartForeground()

        if (intent != null) {
            // On API 33 and later the typed getSerializableExtra overload is used; older versions
            // use the untyped call with a safe cast, so a wrong type yields null.
            val action = if (Build.VERSION.SDK_INT >= 33) intent.getSerializableExtra("action", Action::class.java) else intent.getSerializableExtra("action") as? Action
            when (action) {
                Action.ADD -> {
                    val catalogId = intent.getLongExtra("catalogId", 0)
                    val catalogType = intent.getStringExtra("catalogType")
                    val chapterId = intent.getLongExtra("chapterId", 0)
                    // A missing list id arrives as 0 here, unlike the -1 that getListId returns
                    // when the key is absent.
                    val listId = intent.getLongExtra("listId", 0)
                    val engineStr = intent.getStringExtra("engine")

                    downloadAdd(catalogId, catalogType, chapterId, listId, engineStr)
                }
                Action.ADD_FOR_NEWS -> {
                    val newsItemId = intent.getLongExtra("newsItemId", 0)
                    val listId = intent.getLongExtra("listId", 0)

                    downloadAddForNews(newsItemId, listId)
                }
                Action.STOP -> {
                    val id = intent.getStringExtra("id")

                    stopDownload(id)
                }
                Action.STOP_ALL -> stopAllDownloads()
                null -> {}
            }
        }

        //setup a timer that starts the queued downloads
        setupDownloadStarterTimer()

        return START_STICKY
    }

    /**
     * Starts ticking at once and then at TIMER_INTERVAL; java.util.Timer runs tasks on one thread
     * with fixed delay, so a tick blocked in a download delays later ticks instead of overlapping
     * them.
     */
    private fun setupDownloadStarterTimer() {
        if (timerDownloadStarter != null) {
            return
        }

        timerDownloadStarter = Timer()
        timerDownloadStarter!!.schedule(object : TimerTask() {
            override fun run() {
                // The qualified this is needed because a plain this inside the TimerTask would
                // lock the task instead of the service.
                synchronized(this@DownloadBackgroundService) {
                    //let the download run
                    if (downloadRunning) {
                        return
                    }

                    //verify if the download is ready to go
                    if (!Utils.canDownloadOnAnyNetwork()) {
                        return
                    }

                    //check if there's any item on the queue
                    if (DownloadQueueSystemService.isEmpty()) {
                        //terminate the service
                        terminate()
                        return
                    }

                    //mark as running
                    downloadRunning = true

                    processCurrentDownload()
                }
            }
        }, 0, TIMER_INTERVAL.toLong())
    }

    /**
     * Foreground start happens only on API 26 and later; a failure is caught and logged so the
     * intent is still handled. Without a network the foreground state is dropped and the
     * notification removed, but the service and its timer keep running.
     */
    private fun createNotificationAndStartForeground() {
        if (Build.VERSION.SDK_INT >= 26) {
            //update notification message
            val message = Kite.string[R.string.notification_message_download]
            val notification = createNotification(message)
            try {
                startForeground(NotificationEnum.DOWNLOAD.id, notification) // Notification ID cannot be 0.
            } catch (e: Exception) {
                Logger.e("[DownloadBackgroundService : createNotificationAndStartForeground] Failed to start service (startForeground)")
                e.printStackTrace()
            }
        }

        if (!Utils.isNetworkAvailable()) {
            if (Build.VERSION.SDK_INT >= 24) {
                stopForeground(Service.STOP_FOREGROUND_REMOVE)
            } else {
                stopForeground(true)
            }
        }
    }

    /**
     * Reposting with the same notification id replaces the visible notification, and drops
     * foreground when there is no network, as at start.
     */
    private fun updateNotification(message: String) {
        val notification = createNotification(message)
        val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager.notify(NotificationEnum.DOWNLOAD.id, notification)

        if (!Utils.isNetworkAvailable()) {
            if (Build.VERSION.SDK_INT >= 24) {
                stopForeground(Service.STOP_FOREGROUND_REMOVE)
            } else {
                stopForeground(true)
            }
        }
    }

    /**
     * On API 26 and later the notification is shown only if the channel named by
     * ChannelEnum.DOWNLOAD_SERVICE has been registered with the system.
     */
    private fun createNotification(message: String): Notification {
        val builderCompat = NotificationCompat.Builder(this, ChannelEnum.DOWNLOAD_SERVICE.toString())
                .setContentTitle(Kite.string[R.string.app_name])
                .setAutoCancel(true)
                .setContentText(message)
                .setColor(Kite.color[Application.getInstance().appData.currentTheme.notificationBackgroundColor])
                .setSmallIcon(R.drawable.ic_notification)

        return builderCompat.build()
    }

    /**
     * Sent as a Serializable extra under "action"; onStartCommand reads it back and handles each
     * value in its when block.
     */
    enum class Action {
        ADD, ADD_FOR_NEWS, STOP, STOP_ALL
    }

    /**
     * The timer is cancelled first so that no new tick starts, then the open call is cancelled so
     * a blocked download fails into its catch block. Being called from a tick, from onDestroy and
     * from onTaskRemoved, it relies on the null checks in its helpers to make repeated calls do
     * nothing more.
     */
    private fun terminate() {
        Logger.i("[DownloadBackgroundService : terminate]")

        cancelTimerDownloadStarter()

        cancelRequestCall()

        removeDownloadsNotification()

        if (Build.VERSION.SDK_INT >= 24) {
            stopForeground(Service.STOP_FOREGROUND_REMOVE)
        } else {
            stopForeground(true)
        }
        stopSelf()
    }

    private fun cancelTimerDownloadStarter() {
        if (timerDownloadStarter != null) {
            timerDownloadStarter!!.cancel()
            // purge removes the cancelled task from the timer's queue.
            timerDownloadStarter!!.purge()
            timerDownloadStarter = null
        }
    }

    private fun cancelRequestCall() {
        if (call != null) {
            // Cancelling makes a blocking execute or body read on the timer thread throw an
            // IOException.
            call!!.cancel()
            call = null
        }
    }

    override  fun onDestroy() {
        Logger.i("[DownloadBackgroundService : onDestroy]")

        terminate()

        super.onDestroy()
    }

    /**
     * Returning null means no component can bind; the service is driven only through start
     * intents.
     */
    override  fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Removing the app's task stops all download work and the service itself.
     */
    override  fun onTaskRemoved(rootIntent: Intent) {
        Logger.d("[PlayerBackgroundService : onTaskRemoved]")

        terminate()

        super.onTaskRemoved(rootIntent)
    }

    private fun removeDownloadsNotification() {
        Logger.d("[DownloadBackgroundService : removeDownloadsNotification]")
        val notificationManagerCompat = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManagerCompat.cancel(NotificationEnum.DOWNLOAD.id)
    }

    companion object {
        /**
         * Tick period in milliseconds, passed to Timer.schedule.
         */
        private const val TIMER_INTERVAL = 1000

        /**
         * The extra keys must match those read in onStartCommand; a chapterId of 0 queues the
         * whole collection.
         */
        fun actionAdd(context: Context, catalogId: Long, catalogType: String, chapterId: Long, listId: Long, engine: String) {
            Logger.d("[DownloadBackgroundService : actionAdd]")

            val intent = Intent(context, DownloadBackgroundService::class.java)
            intent.putExtra("action", Action.ADD)
            intent.putExtra("catalogId", catalogId)
            intent.putExtra("catalogType", catalogType)
            intent.putExtra("chapterId", chapterId)
            intent.putExtra("listId", listId)
            intent.putExtra("engine", engine)

            Application.getInstance().startServiceOrForegroundService(intent)
        }

        fun actionAddForNews(context: Context, newsItemId: Long, listId: Long) {
            Logger.d("[DownloadBackgroundService : actionAddForNews]")

            val intent = Intent(context, DownloadBackgroundService::class.java)
            intent.putExtra("action", Action.ADD_FOR_NEWS)
            intent.putExtra("newsItemId", newsItemId)
            intent.putExtra("listId", listId)

            Application.getInstance().startServiceOrForegroundService(intent)
        }

        /**
         * The id is the queue item id, which stopDownload looks up in DownloadQueueSystemService.
         */
        fun actionStop(context: Context, id: String) {
            Logger.d("[DownloadBackgroundService : actionStop]")

            val intent = Intent(context, DownloadBackgroundService::class.java)
            intent.putExtra("action", Action.STOP)
            intent.putExtra("id", id)

            Application.getInstance().startServiceOrForegroundService(intent)
        }

        fun actionStopAll(context: Context) {
            Logger.d("[DownloadBackgroundService : actionStopAll]")

            val intent = Intent(context, DownloadBackgroundService::class.java)
            intent.putExtra("action", Action.STOP_ALL)

            Application.getInstance().startServiceOrForegroundService(intent)
        }
    }

    /**
     * Only logs; the end of an event stream changes neither the queue nor the running flag.
     */
    override fun onCompleted() {
        Logger.d("[DownloadBackgroundService : processCurrentDownloadForCatalogItem] Findaway complete")
    }

    /**
     * The failing item is taken to be the first available item in the queue, as
     * processCurrentDownload picked it; that item is marked ERROR and removed, and downloadRunning
     * is cleared so the timer moves on.
     */
    override fun onError(e: Throwable) {
        Logger.e("[DownloadBackgroundService : processCurrentDownloadForCatalogItem] Findaway download error: " + e.message)

        val queueItemId = DownloadQueueSystemService.getFirstAvailableItem().id

        val queueItem = DownloadQueueSystemService.getByQueueItemId(queueItemId)
        setStateAndNotify(queueItem, DownloadStateEnum.ERROR, Kite.string[R.string.error_generic_request])
        DownloadQueueSystemService.remove(queueItemId)
        downloadRunning = false
    }

    /**
     * Runs outside the timer's synchronized block. Like onError, it applies each event to the
     * first available queue item. An event flagged as an error always ends that item as ERROR;
     * otherwise the event code selects a branch, and codes not listed here are ignored.
     */
    override fun onNext(downloadEvent: DownloadEvent?) {
        // A null event turns into code 0, which matches no branch, so it changes nothing.
        val downloadEventCode = downloadEvent?.code ?: 0

        val queueItemId = DownloadQueueSystemService.getFirstAvailableItem().id
        if (downloadEvent != null) {
            if (downloadEvent.isError) {
                val queueItem = DownloadQueueSystemService.getByQueueItemId(queueItemId)
                setStateAndNotify(queueItem, DownloadStateEnum.ERROR, Kite.string[R.string.error_generic_request])
                DownloadQueueSystemService.remove(queueItemId)
                downloadRunning = false
            } else {
                when (downloadEventCode) {
                    40000 -> {
                        //download is being processed by the engine
                        val queueItem = DownloadQueueSystemService.getByQueueItemId(queueItemId)
                        setStateAndNotify(queueItem, DownloadStateEnum.PROCESSING)
                    }
                    // For this code the chapter is recorded as saved: a Download row tagged
                    // "audio-findaway" is added if missing, the chapter and product flags are
                    // updated, and the counters advance just as in the direct-file path.
                    40002 -> {
                        //get current download data
                        val myProduct = MyProductRepository.findWithProductByCatalogIdAndListId(DownloadQueueSystemService.getByQueueItemId(queueItemId).itemId, DownloadQueueSystemService.getByQueueItemId(queueItemId).getListId())
                        val fileUrl = MyProductChapterRepository.findByChapterId(DownloadQueueSystemService.getByQueueItemId(queueItemId).subItemId).productChapter.fileUrl

                        //check if download model exists
                        val download = DownloadRepository.findByCatalogIdAndChapterId(DownloadQueueSystemService.getByQueueItemId(queueItemId).itemId, DownloadQueueSystemService.getByQueueItemId(queueItemId).currentSubItemId)
                        if (download.id == 0L) {
                            //create extra data to be stored on download model
                            val extData = HashMap<String, String>()
                            // The !! requires the chapter looked up by subItemId to have a
                            // non-null file URL.
                            extData["file-url"] = fileUrl!!

                            //create download model
                            val downloadModel = Download(0, "catalog", myProduct.product.catalogId, myProduct.product.catalogType, DownloadQueueSystemService.getByQueueItemId(queueItemId).currentSubItemId, 0, "audio-findaway", extData, 0, true, DateTime.getCurrentDateTime())

                            //store on database
                            DownloadRepository.insert(downloadModel)
                        }

                        //mark chapter as downloaded
                        MyProductChapterRepository.setDownloadedByChapterId(DownloadQueueSystemService.getByQueueItemId(queueItemId).currentSubItemId, true)

                        //verify and mark product as downloaded if all chapters was download
                        MyProductSystemService.setProductDownloadedIfAllChaptersWasDownloadedByCatalogId(DownloadQueueSystemService.getByQueueItemId(queueItemId).itemId)

                        //update state and increment download counters
                        var queueItem = DownloadQueueSystemService.getByQueueItemId(queueItemId)
                        setStateAndNotify(queueItem, DownloadStateEnum.DOWNLOADED)

                        // When the advanced counter marks the item DOWNLOADED, a catalog-level
                        // event is posted and the item leaves the queue; otherwise it stays for
                        // the next chapter.
                        val queueItemUpdatedCounter = DownloadQueueSystemService.updateCounter(queueItemId)
                        queueItem = queueItemUpdatedCounter
                        //mark the whole item as downloaded once the last sub-item finished (sub-item ids cleared so the catalog event is posted)
                        if (queueItem.state === DownloadStateEnum.DOWNLOADED) {
                            setStateAndNotify(DownloadQueueItem(
                                    queueItem.id,
                                    queueItem.downloadItemType,
                                    queueItem.state,
                                    queueItem.itemId,
                                    queueItem.itemType,
                                    0,
                                    0,
                                    queueItem.subItemsTotal,
                                    queueItem.subItemsTotalDownloaded,
                                    queueItem.progress,
                                    queueItem.latestProgressUpdate,
                                    queueItem.errorMessage,
                                    queueItem.url,
                                    queueItem.extData,
                                    queueItem.engine), DownloadStateEnum.DOWNLOADED)
                            DownloadQueueSystemService.remove(queueItemId)
                        }

                        //update notification message
                        updateNotification(Kite.string[R.string.notification_message_download_processing])

                        //mark the download as not running
                        downloadRunning = false

                    }
                    // For this code the item is reported NOT_ON_QUEUE and removed from the queue
                    // without marking the chapter.
                    40004 -> {
                        val queueItem = DownloadQueueSystemService.getByQueueItemId(queueItemId)
                        setStateAndNotify(queueItem, DownloadStateEnum.NOT_ON_QUEUE)
                        DownloadQueueSystemService.remove(queueItemId)

                        //mark product as downloaded if all chapters was download
                        MyProductSystemService.setProductDownloadedIfAllChaptersWasDownloadedByCatalogId(DownloadQueueSystemService.getByQueueItemId(queueItemId).itemId)

                        updateNotification(Kite.string[R.string.notification_message_download_processing])
                        downloadRunning = false
                    }
                    // For this code the current chapter is marked downloaded and the item is
                    // reported DOWNLOADED and removed, with no Download row and no counter update.
                    41003 -> {
                        //mark chapter as downloaded
                        MyProductChapterRepository.setDownloadedByChapterId(DownloadQueueSystemService.getByQueueItemId(queueItemId).currentSubItemId, true)
                        val queueItem = DownloadQueueSystemService.getByQueueItemId(queueItemId)
                        setStateAndNotify(queueItem, DownloadStateEnum.DOWNLOADED)
                        DownloadQueueSystemService.remove(queueItemId)

                        //verify and mark product as downloaded if all chapters was download
                        MyProductSystemService.setProductDownloadedIfAllChaptersWasDownloadedByCatalogId(DownloadQueueSystemService.getByQueueItemId(queueItemId).itemId)

                        updateNotification(Kite.string[R.string.notification_message_download_processing])
                        downloadRunning = false
                    }
                    42000 -> {
                        //download progress
                        if (DownloadQueueSystemService.isLatestProgressUpdateExpired(queueItemId)) {
                            // The engine's chapter percentage is stored as the progress, throttled
                            // by the same expiry check as the file-download loop.
                            DownloadQueueSystemService.updateProgress(queueItemId, downloadEvent.chapterPercentage)

                            //update state on cache
                            val queueItem = DownloadQueueSystemService.getByQueueItemId(queueItemId)
                            setStateAndNotify(queueItem, DownloadStateEnum.DOWNLOADING)
                        }
                    }
                }
            }
        }
    }
}
