/*
 * Opens a book in the reader through a chain of steps, each of which calls read again with the
 * next state. Network and database work runs on the IO dispatcher, and each hop back into the
 * chain runs on the main thread. Every call first checks product access and reports a denial to
 * the listener. If access is allowed, the chain shows a progress dialog, reconciles the reading
 * pause with the server, refreshes bookmarks and makes sure the product is in the given list. It
 * then logs analytics and opens or downloads the epub or pdf file. The shared readerData.drmKey is
 * cleared by read and refilled only by the epub branch.
 */
package br.com.brisatia.ubookapp.systemservice

import android.content.Context
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ReaderSystemServiceStateEnum
import br.com.brisatia.ubookapp.listener.ReaderSystemServiceProcessListener
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.PlayerUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils
import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Download
import com.brisatia.domain.LocalPause
import com.brisatia.domain.MyProduct
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.domain.RemotePause
import com.brisatia.helper.ApplicationDataHelper
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.EventHelper
import com.brisatia.io.FileHelper
import com.brisatia.repository.DownloadRepository
import com.brisatia.repository.EventRepository
import com.brisatia.repository.MyProductRepository
import com.brisatia.repository.PauseRepository
import com.brisatia.systemservice.BookmarkSystemService
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.EventSystemService
import com.brisatia.systemservice.MyProductSystemService
import com.brisatia.systemservice.MyProductSystemServiceAddData
import com.brisatia.systemservice.PauseSystemService
import com.brisatia.time.DateTime
import com.brisatia.util.Logger
import br.com.brisatia.ubookapp.systemservice.downloadEpub as downloadEpubFile
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Singleton coroutine scope for the whole reader flow, so all steps share one context instead of
 * taking a scope from the caller.
 */
object ReaderSystemService : CoroutineScope {

    /**
     * The context holds only the main dispatcher and no Job, so coroutines launched here have no
     * parent that cancels them. Each launch in this object passes its own dispatcher anyway.
     */
    override val coroutineContext: MainCoroutineDispatcher
        get() = Dispatchers.Main

    /**
     * Called once the pause step has finished, whether or not a pause was found or the network was
     * available. It moves the chain on to bookmark syncing.
     */
    private fun openReader(context: Context, product: Product, listId: Long, previewMode : Boolean, refAction : ReferenceAction?, refScreen : ReferenceScreen?, refSearch : ReferenceSearch?, refActionForSubscription : ReferenceAction?, refScreenForSubscription : ReferenceScreen?, listener:ReaderSystemServiceProcessListener?) {

        read(ReaderSystemServiceStateEnum.ADD_BOOKMARKS, context, product, listId, previewMode, refAction, refScreen, refSearch, refActionForSubscription, refScreenForSubscription, listener)

    }

    /**
     * Runs after BookmarkSystemService.updateAll returns and moves on to the favorites step. The
     * update's outcome is not checked here.
     */
    private fun openReaderAfterBookmarks(context: Context, product: Product, listId: Long, previewMode : Boolean, refAction : ReferenceAction?, refScreen : ReferenceScreen?, refSearch : ReferenceSearch?, refActionForSubscription : ReferenceAction?, refScreenForSubscription : ReferenceScreen?, listener:ReaderSystemServiceProcessListener?) {

        read(ReaderSystemServiceStateEnum.ADD_TO_FAVORITES, context, product, listId, previewMode, refAction, refScreen, refSearch, refActionForSubscription, refScreenForSubscription, listener)

    }

    /**
     * Used when MyProductSystemService.add reports the product as newly added. It goes straight to
     * the download step.
     */
    private fun openReaderAfterFavorite(context: Context, product: Product, listId: Long, previewMode : Boolean, refAction : ReferenceAction?, refScreen : ReferenceScreen?, refSearch : ReferenceSearch?, refActionForSubscription : ReferenceAction?, refScreenForSubscription : ReferenceScreen?, listener:ReaderSystemServiceProcessListener?) {

        read(ReaderSystemServiceStateEnum.DOWNLOAD, context, product, listId, previewMode, refAction, refScreen, refSearch, refActionForSubscription, refScreenForSubscription, listener)

    }

    /**
     * Used when the add failed but the repository already holds a row for this catalogId and
     * listId. It reaches the same DOWNLOAD state as a fresh add.
     */
    private fun readAfterExistingFavorite(context: Context, product: Product, listId: Long, previewMode : Boolean, refAction : ReferenceAction?, refScreen : ReferenceScreen?, refSearch : ReferenceSearch?, refActionForSubscription : ReferenceAction?, refScreenForSubscription : ReferenceScreen?, listener:ReaderSystemServiceProcessListener?) {

        read(ReaderSystemServiceStateEnum.DOWNLOAD, context, product, listId, previewMode, refAction, refScreen, refSearch, refActionForSubscription, refScreenForSubscription, listener)

    }

    /**
     * Ends the chain when the product could neither be added nor found in the list. The listener
     * gets the message that ResponseUtils derives from the add response.
     */
    private fun onFavoriteNotAdded(listener: ReaderSystemServiceProcessListener?, data: MyProductSystemServiceAddData) {
        listener?.onError(ResponseUtils.getResponseMessage(data.response))
    }

    // Steps through INITIAL -> ADD_PAUSE -> ADD_BOOKMARKS -> ADD_TO_FAVORITES -> DOWNLOAD,
    // each step calling read again with the next state.
    @JvmStatic
    fun read(state: ReaderSystemServiceStateEnum, context: Context, product: Product, listId: Long, previewMode: Boolean, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?, refActionForSubscription: ReferenceAction?, refScreenForSubscription: ReferenceScreen?, listener: ReaderSystemServiceProcessListener?) {

        // Cleared on every call, including each step of the chain. This stops a key from an
        // earlier book from staying set; processForEngineEpub sets it again only when the download
        // record has a "drm-key" entry.
        Application.getInstance().readerData.drmKey = ""

        // Access is checked again at every state, not just INITIAL. A step can therefore stop the
        // chain if access changes in the middle of it.
        val data = CustomerSystemService.canAccessProduct(product)

        // Preview mode skips the denial path entirely, so a preview continues even when canAccess
        // is false.
        if (!data.canAccess && !previewMode) {
            if (data.reason == "not-logged") {
                launch(Dispatchers.Main) {
                    listener?.onError(Kite.string[R.string.error_access_denied_not_logged], false, false)
                }
            } else if (data.reason == "product-engine-not-allowed") {
                launch(Dispatchers.Main) {
                    listener?.onError(Kite.string[R.string.error_access_denied_engine_not_allowed], false, false)
                }
            } else if (data.reason == "unauthorized") {
                // Within the unauthorized case the checks run in a fixed order: licence-only app,
                // then a pending plan change, then an app subscription, then kids mode. Only the
                // last fallback passes a null message with the first flag set to true.
                launch(Dispatchers.Main) {
                    if (EnvironmentUtil.isLicenceOnlyApp) {
                        listener?.onError(Kite.string[R.string.error_customer_dont_have_product_license], false, false)
                    } else if (ApplicationCore.shared().customer.hasPlanChange) {
                        listener?.onError(Kite.string[R.string.error_user_cannot_access_product_read], true, true)
                    } else if (CustomerHelper.hasAppSubscription()) {
                        if (listener != null) {
                            // The subscription case picks between two library-error strings
                            // depending on whether the environment is Brisatia.
                            if (EnvironmentHelper.isBrisatia()) {
                                listener.onError(Kite.string[R.string.error_customer_dont_have_product_library], false, false)
                            } else {
                                listener.onError(Kite.string[R.string.error_customer_dont_have_product_library_white_label], false, false)
                            }
                        }
                    } else if (ApplicationDataHelper.isKidsMode()) {
                        listener?.onError(Kite.string[R.string.error_user_cannot_access_product_read], false, false)
                    } else {
                        listener?.onError(null, true, false)
                    }
                }
            } else {
                launch(Dispatchers.Main) {
                    listener?.onError(Kite.string[R.string.error_generic_request], false, false)
                }
            }
        } else if (state == ReaderSystemServiceStateEnum.INITIAL) {
            // A preview request for an epub with an empty epubPreview, or for a pdf with an empty
            // pdfPreview, sends the user to the subscription screen. The reader chain is never
            // started in that case.
            if (product.engine == "ebook-epub" && product.epubPreview == "" && previewMode) {
                AppUtil.goToSubscription(context, product, refActionForSubscription, refScreenForSubscription)
            } else if (product.engine == "ebook-pdf" && product.pdfPreview == "" && previewMode) {
                AppUtil.goToSubscription(context, product, refActionForSubscription, refScreenForSubscription)
            } else {
                // The dialog, player shutdown and last-product update are launched before the
                // delayed step below. Both coroutines are queued on the main dispatcher in that
                // order.
                launch(Dispatchers.Main) {
                    UIUtil.showProgressDialog(context, Kite.string[R.string.dialog_title], Kite.string[R.string.dialog_progress_processing], false)
                    PlayerUtil.terminate()
                    AppUtil.setAndNotifyLastProduct(product.catalogId, product.catalogType, 0L, product.coverImage, 0L, 0L)
                }

                // The pause step starts at least 2000 ms after this call, in its own coroutine.
                // The two launches run independently.
                launch(Dispatchers.Main) {
                    delay(2000L)
                    read(ReaderSystemServiceStateEnum.ADD_PAUSE, context, product, listId, previewMode, refAction, refScreen, refSearch, refActionForSubscription, refScreenForSubscription, listener)
                }
            }
        } else if (state == ReaderSystemServiceStateEnum.ADD_PAUSE) {
            launch(Dispatchers.IO) {
                if (Utils.isNetworkAvailable()) {
                    val pauseData = PauseSystemService.load(product.catalogId, CustomerHelper.getToken())
                    // Only the first upload-pending local pause is looked up, and only the first
                    // branch requires it to match this product's catalogId.
                    val pause = PauseRepository.findFirstNotUploaded()

                    // Keeps whichever valid pause is newer: the local one is uploaded, the remote one is stored locally
                    if (isValidRemotePause(pauseData.remotePause) && isValidLocalPause(pause) && pause.catalogId == product.catalogId) {
                        // Example: a local pause with pausedAt at t=200 and a remote one at t=100
                        // makes the local pause win, and it is uploaded. If the two times are
                        // equal, after() is false and the remote data is stored.
                        if (pause.pausedAt.after(pauseData.remotePause.pausedAt)) {
                            PauseSystemService.save(pause)
                            Logger.i("[ReaderSystemService : read] Pause local utilizado")
                        } else {
                            // The stored pause carries the remote data but uses the current time
                            // for both date fields and "not-set" for one text field, so it does
                            // not keep the remote pausedAt.
                            PauseRepository.add(LocalPause(0L, 0L, product.catalogId, product.catalogType, 0, DateTime.getCurrentDateTime(), CustomerHelper.getToken(), false, "ebook", 0L, "not-set", pauseData.remotePause.data, DateTime.getCurrentDateTime()))
                            Logger.i("[ReaderSystemService : read] Pause remoto utilizado")
                        }
                    } else if (isValidRemotePause(pauseData.remotePause)) {
                        PauseRepository.add(LocalPause(0L, 0L, product.catalogId, product.catalogType, 0, DateTime.getCurrentDateTime(), CustomerHelper.getToken(), false, "ebook", 0L, "not-set", pauseData.remotePause.data, DateTime.getCurrentDateTime()))
                        Logger.i("[ReaderSystemService : read] Pause remoto utilizado")
                    } else if (isValidLocalPause(pause)) {
                        PauseSystemService.save(pause)
                        Logger.i("[ReaderSystemService : read] Pause local utilizado")
                    } else {
                        Logger.i("[ReaderSystemService : read] Sem pause valido para ser utilizado")
                    }
                } else {
                    Logger.i("[ReaderSystemService : read] Sem acesso a internet")
                }

                // Runs after the sync attempt in every case, including when offline, so a missing
                // pause never blocks opening the book.
                withContext(Dispatchers.Main) {
                    openReader(context, product, listId, previewMode, refAction, refScreen, refSearch, refActionForSubscription, refScreenForSubscription, listener)
                }
            }
        } else if (state == ReaderSystemServiceStateEnum.ADD_BOOKMARKS) {
            launch(Dispatchers.IO) {
                BookmarkSystemService.updateAll(product.catalogId, product.catalogType, CustomerHelper.getToken())

                withContext(Dispatchers.Main) {
                    openReaderAfterBookmarks(context, product, listId, previewMode, refAction, refScreen, refSearch, refActionForSubscription, refScreenForSubscription, listener)
                }
            }
        } else if (state == ReaderSystemServiceStateEnum.ADD_TO_FAVORITES) {
            launch(Dispatchers.IO) {
                // Adds the product to listId with the other id fixed at 0 and the flag set to
                // false.
                val addData = MyProductSystemService.add(product.catalogId, 0L, listId, false)

                if (addData.added) {
                    withContext(Dispatchers.Main) {
                        openReaderAfterFavorite(context, product, listId, previewMode, refAction, refScreen, refSearch, refActionForSubscription, refScreenForSubscription, listener)
                    }
                } else if (MyProductRepository.findWithProductByCatalogIdAndListId(product.catalogId, listId).id > 0L) {
                    launch(Dispatchers.Main) {
                        readAfterExistingFavorite(context, product, listId, previewMode, refAction, refScreen, refSearch, refActionForSubscription, refScreenForSubscription, listener)
                    }
                } else {
                    launch(Dispatchers.Main) {
                        onFavoriteNotAdded(listener, addData)
                    }
                }
            }
        } else if (state == ReaderSystemServiceStateEnum.DOWNLOAD) {
            // This runs on the calling thread, which is main when reached through the chain. The
            // product is read back from the repository, so analytics and the file lookup below use
            // the stored MyProduct rather than the Product argument.
            val myProduct = MyProductRepository.findWithProductByCatalogIdAndListId(product.catalogId, listId)

            // Preview and full reads fire different analytics events built from the same
            // ReferenceProduct fields.
            if (previewMode) {
                val referenceProduct = ReferenceProduct(myProduct.product.catalogId, myProduct.product.catalogType, myProduct.product.title, myProduct.product.analyticsCategoryName, myProduct.product.analyticsSubcategoryName)
                AppEvents.onProductPreview(referenceProduct, refAction, refScreen, refSearch)
            } else {
                val referenceProduct = ReferenceProduct(myProduct.product.catalogId, myProduct.product.catalogType, myProduct.product.title, myProduct.product.analyticsCategoryName, myProduct.product.analyticsSubcategoryName)
                AppEvents.onProductReproduce(referenceProduct, refAction, refScreen, refSearch)
            }

            // Only "ebook-epub" and "ebook-pdf" are handled. For any other engine this step makes
            // no further listener call.
            if (previewMode) {
                if (product.engine == "ebook-epub") {
                    processForEngineEpub(context, myProduct, listId, listener, previewMode, refAction, refScreen, refSearch)
                } else if (product.engine == "ebook-pdf") {
                    processForEnginePDF(context, myProduct, listId, listener, previewMode, refAction, refScreen, refSearch)
                }
            } else {
                // Only full reads record an "audience" event, holding the token, catalog id and
                // current time in seconds.
                val eventData = HashMap<String, String>()
                eventData["token"] = CustomerHelper.getToken()
                eventData["catalog-id"] = product.catalogId.toString()
                eventData["event-at"] = DateTime.getCurrentTimestampInSecondsAsString()

                var event = EventHelper.createWithData("audience", eventData)
                // The event is inserted first so that its generated id is written back with
                // changeId before the event is processed.
                val eventId = EventRepository.insert(event)
                event = EventHelper.changeId(event, eventId)

                // Processing is launched on IO without being awaited, so the file branch below
                // starts without waiting for the event to be sent.
                launch(Dispatchers.IO) {
                    EventSystemService.process(event)
                }

                if (product.engine == "ebook-epub") {
                    processForEngineEpub(context, myProduct, listId, listener, previewMode, refAction, refScreen, refSearch)
                } else if (product.engine == "ebook-pdf") {
                    processForEnginePDF(context, myProduct, listId, listener, previewMode, refAction, refScreen, refSearch)
                }
            }
        }
    }

    /**
     * Looks up the download record by catalogId. A downloaded record whose pdf file exists opens
     * the reader, and one whose file is missing reports onFailed. A record not yet downloaded
     * starts a download on IO.
     */
    private fun processForEnginePDF(context: Context, myProduct: MyProduct, listId: Long, listener: ReaderSystemServiceProcessListener?, isPreview: Boolean, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?) {

        val download = DownloadRepository.findByCatalogId(myProduct.catalogId)
        if (download.downloaded) {
            // The file path depends on isPreview, so a preview file and a full file for the same
            // catalogId are checked separately.
            if (FileHelper.isFile(EnvironmentHelper.getPdfDownloadFilePath(myProduct.product.catalogId, isPreview))) {
                launch(Dispatchers.Main) { openPdf(context, myProduct, listId, isPreview) }
            } else {
                launch(Dispatchers.Main) { onPdfFileMissing(listener) }
            }
        } else {
            launch(Dispatchers.IO) { downloadPdf(isPreview, myProduct, download, listId, listener, context) }
        }


    }

    /**
     * Follows the same three-way choice as the pdf path, but first copies the record's "drm-key"
     * entry into readerData before opening.
     */
    private fun processForEngineEpub(context: Context, myProduct: MyProduct, listId: Long, listener: ReaderSystemServiceProcessListener?, isPreview: Boolean, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?) {


        val download = DownloadRepository.findByCatalogId(myProduct.catalogId)
        if (download.downloaded) {
            if (FileHelper.isFile(EnvironmentHelper.getEpubDownloadFilePath(myProduct.product.catalogId, isPreview))) {

                if (download.data.containsKey("drm-key")) {
                    // toString() is applied to the map value, so the stored key is its string
                    // form.
                    Application.getInstance().readerData.drmKey = download.data["drm-key"].toString()
                }

                launch(Dispatchers.Main) { openEpub(context, myProduct, listId, isPreview) }

            } else {
                launch(Dispatchers.Main) { onEpubFileMissing(listener) }
            }
        } else {

            // Qualified with the object so the member downloadEpub is called, which logs analytics
            // before the file download.
            launch(Dispatchers.IO) { this@ReaderSystemService.downloadEpub(isPreview, myProduct, download, listId, listener, context) }
        }
    }

    /**
     * A remote pause counts only when it names a positive catalogId and a time of 0 or more.
     */
    private fun isValidRemotePause(pause: RemotePause?): Boolean {
        return pause != null && pause.catalogId > 0 && pause.time >= 0
    }

    /**
     * A local pause counts only when it has a positive id and a time of 0 or more.
     */
    private fun isValidLocalPause(pause: LocalPause?): Boolean {
        return pause != null && pause.id > 0 && pause.time >= 0
    }

    /**
     * Logs the preview or full download-start event, then hands off to the pdf download routine.
     */
    private fun downloadPdf(isPreview: Boolean, myProduct: MyProduct, download: Download, listId: Long, listener: ReaderSystemServiceProcessListener?, context: Context) {

        if (isPreview) {
            val product = ReferenceProduct(myProduct.product.catalogId, myProduct.product.catalogType, myProduct.product.title, myProduct.product.analyticsCategoryName, myProduct.product.analyticsSubcategoryName)
            AppEvents.onProductDownloadPdfPreviewStart(product)
        } else {
            val product = ReferenceProduct(myProduct.product.catalogId, myProduct.product.catalogType, myProduct.product.title, myProduct.product.analyticsCategoryName, myProduct.product.analyticsSubcategoryName)
            AppEvents.onProductDownloadPdfStart(product)
        }

        // The record is passed inside a Ref.ObjectRef, a mutable holder whose element starts as
        // the looked-up download.
        processForEnginePdfDownload(isPreview, myProduct, Ref.ObjectRef<Download?>().apply { element = download }, listId, listener, context)
    }

    private fun openPdf(context: Context, myProduct: MyProduct, listId: Long, isPreview: Boolean) {
        openReaderAfterDownload(context, myProduct, listId, isPreview)
    }

    /**
     * Logs the preview or full epub download-start event, then calls the file download.
     */
    private fun downloadEpub(isPreview: Boolean, myProduct: MyProduct, download: Download, listId: Long, listener: ReaderSystemServiceProcessListener?, context: Context) {
        if (isPreview) {
            val product = ReferenceProduct(myProduct.product.catalogId, myProduct.product.catalogType, myProduct.product.title, myProduct.product.analyticsCategoryName, myProduct.product.analyticsSubcategoryName)
            AppEvents.onProductDownloadEpubPreviewStart(product)
        } else {
            val product = ReferenceProduct(myProduct.product.catalogId, myProduct.product.catalogType, myProduct.product.title, myProduct.product.analyticsCategoryName, myProduct.product.analyticsSubcategoryName)
            AppEvents.onProductDownloadEpubStart(product)
        }

        // The alias import makes this call resolve to the package-level downloadEpub. An
        // unqualified call with these arguments would resolve to this member and call itself.
        downloadEpubFile(isPreview, myProduct, download, listId, listener, context)
    }

    private fun openEpub(context: Context, myProduct: MyProduct, listId: Long, isPreview: Boolean) {
        openReaderAfterEpub(context, myProduct, listId, isPreview)
    }

    /**
     * A downloaded record with no epub file on disk reaches the listener only as onFailed, with no
     * message.
     */
    private fun onEpubFileMissing(listener: ReaderSystemServiceProcessListener?) {
        listener?.onFailed()
    }

    /**
     * Reports a missing pdf file the same way as a missing epub, through onFailed with no message.
     */
    private fun onPdfFileMissing(listener: ReaderSystemServiceProcessListener?) {
        listener?.onFailed()
    }

}
