/*
 * Synchronises Google Play subscription purchases with the local purchase store and a remote
 * server as a queued background job. process reads the tag and restore flag from the intent, opens
 * a billing connection, then blocks until onBillingSetupFinished sets iabSetupFinished.
 * processAllPurchases runs only when that setup returned OK. The billing callbacks and the job
 * thread share state through the fields: the purchase lists, the count and the two setup flags.
 * For that reason setupGooglePlayBilling clears the flags before each connection attempt.
 * afterProcess then posts EventProcessIAPPurchasesFinished with the tag and purchase count, and
 * closes the billing connection.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import br.com.brisatia.ubookapp.enums.JobEnum
import br.com.brisatia.ubookapp.event.EventProcessIAPPurchasesFinished
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.Utils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.PurchaseRepository
import com.brisatia.systemservice.SubscriptionSystemService
import com.brisatia.time.DateTime
import com.brisatia.util.Logger
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus

class ProcessIABPurchasesBackgroundService : BaseBackgroundService(), BillingClientStateListener {
    private var billingClient: BillingClient? = null
    /**
     * Rows from PurchaseRepository that are not yet uploaded; reloaded after the Google purchases
     * have been stored.
     */
    private var localPurchases: List<com.brisatia.domain.Purchase>? = null
    /**
     * Subscriptions delivered by the queryPurchasesAsync callback; while it is null,
     * processAllPurchases inserts nothing from Google.
     */
    private var googlePurchases: List<com.android.billingclient.api.Purchase>? = null
    /**
     * Size of the last query result, or 0 when that result was null; it is logged and carried in
     * the finish event.
     */
    private var purchasesCount = 0
    /**
     * Set by onBillingSetupFinished whatever the response code, or by process when setup throws;
     * the loop in process waits on it.
     */
    private var iabSetupFinished = false
    /**
     * True only when billing setup returned OK; it gates processAllPurchases.
     */
    private var iabSetupConnected = false
    /**
     * Read from the restorePurchaseMode extra, false when absent; it chooses between rebuilding
     * the local store and incremental processing.
     */
    private var restorePurchaseMode = false
    private var tag: String? = null
    private var addedToOtherCustomer = false
    private var email: String? = null

    public override fun process(intent: Intent?) {
        super.process(intent)
        intent?.let { work ->
            tag = work.getStringExtra("tag")
            restorePurchaseMode = work.getBooleanExtra("restorePurchaseMode", false)
        }
        // If setup throws, iabSetupFinished is forced true so the wait below cannot spin forever;
        // processing then runs only if iabSetupConnected was already set.
        try {
            setupGooglePlayBilling()
        } catch (e: Exception) {
            Logger.e("[ProcessIABPurchasesBackgroundService : process] Error when process: ${e.message}")
            e.printStackTrace()
            iabSetupFinished = true
        }
        // Blocks the job thread, polling, until a setup callback fires; a disconnect that calls
        // setupGooglePlayBilling again resets the flag, so the wait extends to the new attempt.
        while (!iabSetupFinished) {
            Utils.sleep(100)
        }
        if (iabSetupConnected) {
            processAllPurchases()
        }
    }

    private fun processAllPurchases() {
        Logger.d("[ProcessIABPurchasesBackgroundService : processAllPurchases] Total de compras: $purchasesCount")
        // Restore mode rebuilds the local table from Google's list with every row marked not
        // uploaded, then sends the pending rows in one batch call.
        if (restorePurchaseMode) {
            Logger.d("[ProcessIABPurchasesBackgroundService : processAllPurchases] Modo recuperação de compras")

            //Limpando o banco de compras local
            PurchaseRepository.truncate()

            // Each row gets id 0, type "subs", the order id, a map holding the customer token and
            // the raw purchase JSON, uploaded false, and the current time for both timestamps.
            googlePurchases?.let { purchases ->
                for (purchase in purchases) {
                    Logger.d("[ProcessIABPurchasesBackgroundService : processAllPurchases] Nova compra recuperada: ${purchase.orderId}")
                    val purchaseData = HashMap<String, String>()
                    purchaseData["token"] = CustomerHelper.getToken()
                    purchaseData["original-json"] = purchase.originalJson
                    PurchaseRepository.insert(
                        com.brisatia.domain.Purchase(
                            0,
                            "subs",
                            purchase.orderId,
                            purchaseData,
                            false,
                            DateTime.getCurrentDateTime(),
                            DateTime.getCurrentDateTime()
                        )
                    )
                }
            }

            // Re-reads the rows still not uploaded, which after the truncate come from the inserts
            // above.
            localPurchases = PurchaseRepository.findAllNotUploaded()
            localPurchases?.let { purchases ->
                if (purchases.isEmpty()) {
                    Logger.d("[ProcessIABPurchasesBackgroundService : processAllPurchases] Não há compras a serem processadas")
                } else {
                    Logger.d("[ProcessIABPurchasesBackgroundService : processAllPurchases] Total de compras a ser processada: ${purchases.size}")

                    val result =
                        SubscriptionSystemService.recoveryGoogleIabPurchaseList(purchases as ArrayList<com.brisatia.domain.Purchase>, true, CustomerHelper.getToken())
                    // The batch upload is all or nothing: on success every sent row is marked
                    // uploaded, and on failure no row is marked.
                    if (result.response.success) {
                        for (purchase in purchases) {
                            PurchaseRepository.setUploadedById(purchase.id, true)
                        }
                    } else {
                        Logger.e("[ProcessIABPurchasesBackgroundService : processAllPurchases] Falha ao enviar a compra para o servidor remoto")
                    }

                    // Runs after the batch call whether or not it succeeded.
                    AppUtil.onSubscriptionRecovered();

                    //Delay
                    Utils.sleep(TimeUnit.SECONDS.toMillis(1))
                    for (purchase in purchases) {
                        Logger.d("[ProcessIABPurchasesBackgroundService : processAllPurchases] Nova compra: $purchase")
                    }
                }
            }
        } else {
            // Normal mode skips Google purchases whose order id is already stored, inserts new
            // ones as not uploaded, then uploads every pending row one call at a time.
            Logger.d("[ProcessIABPurchasesBackgroundService : processAllPurchases] Modo processamento de compras")
            googlePurchases?.let { purchases ->
                for (purchase in purchases) {
                    val oldPurchase = PurchaseRepository.findByOrderId(purchase.orderId)
                    // An id above 0 means a stored row exists, so a purchase saved on an earlier
                    // run is not inserted twice.
                    if (oldPurchase.id > 0) {
                        Logger.d("[ProcessIABPurchasesBackgroundService : processAllPurchases] Esta compra já existe: ${purchase.orderId}")
                        continue
                    }

                    val purchaseData = HashMap<String, String>()
                    purchaseData["token"] = CustomerHelper.getToken()
                    purchaseData["original-json"] = purchase.originalJson
                    PurchaseRepository.insert(
                        com.brisatia.domain.Purchase(
                            0,
                            "subs",
                            purchase.orderId,
                            purchaseData,
                            false,
                            DateTime.getCurrentDateTime(),
                            DateTime.getCurrentDateTime()
                        )
                    )
                }
            }

            // Also picks up rows left by earlier runs whose upload failed, so those rows are
            // retried here.
            localPurchases = PurchaseRepository.findAllNotUploaded()
            if (localPurchases.isNullOrEmpty()) {
                Logger.i("[ProcessIABPurchasesBackgroundService : processAllPurchases] Não há compras a serem processadas")
            } else {
                Logger.d("[ProcessIABPurchasesBackgroundService : processAllPurchases] Total de compras a ser processada: ${localPurchases?.size ?: 0}")
                localPurchases?.let { arrayList ->
                    for (localPurchase in arrayList) {
                        Logger.d("[ProcessIABPurchasesBackgroundService : processAllPurchases] Nova compra: $localPurchase")

                        // A failure leaves only this row not uploaded, and the loop moves on to
                        // the next row.
                        val result = SubscriptionSystemService.addGoogleIabPurchase(localPurchase, true)
                        if (result.response.success) {
                            Logger.i("[ProcessIABPurchasesBackgroundService : processAllPurchases] Sucesso ao enviar a compra para o servidor remoto")
                            PurchaseRepository.setUploadedById(localPurchase.id, true)
                        } else {
                            Logger.e("[ProcessIABPurchasesBackgroundService : processAllPurchases] Falha ao enviar a compra para o servidor remoto")
                        }

                        //Delay
                        Utils.sleep(TimeUnit.SECONDS.toMillis(1))
                    }
                }
            }
        }

        Logger.i("[ProcessIABPurchasesBackgroundService : processAllPurchases] Processamento de compras concluído")
    }

    /**
     * Receives purchase updates from the client but only logs them; it changes no state.
     */
    private val purchaseUpdateListener = PurchasesUpdatedListener { billingResult, purchases ->
        Logger.d("[ProcessIABPurchasesBackgroundService : purchaseUpdateListener] Billing result: ${billingResult.responseCode} and debug message: ${billingResult.debugMessage}")
        purchases?.let { purchases ->
            for (purchase in purchases) {
                Logger.d("[ProcessIABPurchasesBackgroundService : purchaseUpdateListener] Purchase: $purchase")
            }
        }
    }

    override fun onBillingSetupFinished(result: BillingResult) {
        Logger.d("[ProcessIABPurchasesBackgroundService : onBillingSetupFinished] Code: ${result.responseCode}")
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            Logger.d("[ProcessIABPurchasesBackgroundService : onBillingSetupFinished] Connected")
            // queryPurchasesAsync returns before its callback runs; googlePurchases and
            // purchasesCount are filled in that callback, while the flags below are set right
            // away.
            billingClient?.apply {
                queryPurchasesAsync(
                    QueryPurchasesParams
                        .newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()) { _, results ->
                    googlePurchases = results
                    purchasesCount = results?.size ?: 0
                }
            }
            iabSetupConnected = true
        }
        // Set even on a failed response code, so process stops waiting and skips processing.
        iabSetupFinished = true
    }

    override fun onBillingServiceDisconnected() {
        Logger.d("[ProcessIABPurchasesBackgroundService : onBillingServiceDisconnected] Restarting connection...")
        // Builds a new client and reconnects, which also clears both setup flags.
        setupGooglePlayBilling()
    }

    private fun setupGooglePlayBilling() {
        // Cleared first so any waiter blocks until this attempt's onBillingSetupFinished.
        iabSetupFinished = false
        iabSetupConnected = false

        // A client that is still connected is closed before it is replaced.
        if (billingClient != null && billingClient!!.isReady) {
            billingClient!!.endConnection()
        }
        // The service itself serves as both the context and the connection listener, with pending
        // purchases enabled.
        billingClient = BillingClient.newBuilder(this)
            .setListener(purchaseUpdateListener)
            .enablePendingPurchases()
            .build()

        if (!billingClient!!.isReady) {
            billingClient!!.startConnection(this)
        }
    }

    /**
     * The event is posted even when billing never connected; purchasesCount is then 0 unless the
     * query callback stored a count, and a null email is sent as an empty string.
     */
    override fun afterProcess(intent: Intent?) {
        super.afterProcess(intent)
        EventBus.getDefault().post(
            EventProcessIAPPurchasesFinished(
                tag,
                purchasesCount,
                addedToOtherCustomer,
                email ?: ""
            )
        )
        // The connection is closed only while it is still ready, after the event has been posted.
        if (billingClient != null && billingClient!!.isReady) {
            billingClient!!.endConnection()
        }
    }

    override fun getLogClassName(): String =
        "ProcessIABPurchasesBackgroundService"

    companion object {
        @JvmStatic
        fun enqueueWork(context: Context, work: Intent) {
            JobIntentService.enqueueWork(
                context,
                ProcessIABPurchasesBackgroundService::class.java,
                JobEnum.PROCESS_IAB_BACKGROUND_SERVICE.id,
                work
            )
        }
    }
}
