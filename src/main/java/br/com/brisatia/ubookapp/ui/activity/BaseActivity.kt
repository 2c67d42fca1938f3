/*
 * Provides a shared base screen that locks orientation, installs the layout and an optional single
 * fragment, colours the system bars, and runs the subscription purchase flow through Google Play
 * Billing. The main screen also gets back-button handling, driven by a menu history list and
 * per-tab counters. Purchasing has a required order: setupGooglePlayBilling stores the purchase
 * context and connects. A successful connection calls the onAfterSetupGoogleIABHelper hook, where
 * a subclass calls startPaymentByBillingCode to launch the billing flow. Results arrive in
 * purchaseUpdateListener, which drains a queue kept in the application-wide purchaseData, records
 * each purchase in PurchaseRepository and sends it to the server, coordinated by the
 * isProcessingPurchases and isStartingPurchase flags.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ResponseSourceEnum
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.MainFragment
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.querySkuDetails
import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.Response
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.repository.PurchaseRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.SubscriptionSystemService
import com.brisatia.time.DateTime
import com.brisatia.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

open class BaseActivity : AppCompatActivity(), CoroutineScope, BillingClientStateListener {
    /**
     * Uses the main dispatcher, so a launch without a dispatcher argument runs on the main thread,
     * where it can touch views and dialogs.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    /**
     * Atributos para gerenciar o histórico das tabas e dos menus
     */
    private val menuBackList = ArrayList<Int>()
    /**
     * Maps a tab page index to a count. removeTabBackListByTabCurrentPage lowers the count for the
     * current page and drops the key once the count would fall below 1.
     */
    private val tabBackList = HashMap<Int, Int>()
    /**
     * Is true only while onBackPressed navigates through the menu history. While it is set,
     * setTabCurrentPageAndAddMenuBackListItem does not record the item, so the navigation that
     * going back triggers is not pushed onto the history again.
     */
    private var isRemovingItemBack = false

    /**
     * Atributos práticas in app purchase
     */
    private var billingCodeToPurchase: String? = null
    /**
     * The action and screen references are stored by setupGooglePlayBilling and passed to the
     * subscribe analytics event once the server accepts a purchase.
     */
    private var refActionToPurchase: ReferenceAction? = null
    private var refScreenToPurchase: ReferenceScreen? = null
    /**
     * Is replaced on each setupGooglePlayBilling call. startPaymentByBillingCode does nothing
     * while this is still null.
     */
    private var billingClient: BillingClient? = null
    /**
     * Is set by startPaymentByBillingCode. It decides whether the success alert leads to the
     * kids-mode suggestion or straight to the main activity.
     */
    private var suggestKidsMode = false

    /**
     * Atributos da activity
     */
    var tabCurrentPage = 0
    /**
     * Is compared with the last menu history entry in onBackPressed to tell whether that entry is
     * the screen already shown.
     */
    var menuItemCurrent = 0

    /**
     * Handles every billing update. New purchases join a queue in the shared purchaseData, and
     * only one processing run may be active at a time. A run started by a user purchase shows
     * progress and result dialogs; other runs are silent.
     */
    private val purchaseUpdateListener: PurchasesUpdatedListener = PurchasesUpdatedListener { billingResult, itemList ->
        Logger.d("[BaseActivity : purchaseUpdateListener] Billing result: ${billingResult.responseCode}" +
                " and debug message: ${billingResult.debugMessage}")

        // Purchases are queued before the busy check. That way, items arriving while a run is
        // active are picked up by that run's while loop instead of being lost.
        itemList?.let {
            Application.instance.purchaseData.purchasesToProcess.addAll(it)
        }

        // Acts as a re-entrancy guard. A second callback during an active run only adds to the
        // queue and returns.
        if (Application.instance.purchaseData.isProcessingPurchases) {
            Logger.d("[BaseActivity : purchaseUpdateListener] Purchases still processing, going out")
            return@PurchasesUpdatedListener
        }

        Application.instance.purchaseData.isProcessingPurchases = true

        // The flag is read and cleared at once. Only the first callback after launchBillingFlow
        // counts as user-started and shows dialogs.
        val isStartingPurchase = Application.instance.purchaseData.isStartingPurchase
        Application.instance.purchaseData.isStartingPurchase = false

        Logger.d("[BaseActivity : purchaseUpdateListener] Purchase list size: ${Application.instance.purchaseData.purchasesToProcess.size}")

        var purchase: Purchase? = null
        var success = false
        var error = false
        // Starts as true so that every failure sends an error event. Only the cancel and
        // developer-error codes clear it.
        var errorProcessing = true
        // Garante que o evento de assinatura seja enviado uma única vez
        var subscribeEventSent = false
        // Keeps only the most recent failed server response. If several purchases fail in one run,
        // the message shown comes from the last one.
        var lastError: Response? = null

        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // An OK result with nothing queued has no work to do, so the busy flag is released at
            // once.
            if (Application.instance.purchaseData.purchasesToProcess.isEmpty()) {
                Application.instance.purchaseData.isProcessingPurchases = false
                Logger.i("[BaseActivity : onIabPurchaseFinished] Purchase list is empty")
            }
            else {
                if (isStartingPurchase) {
                    showGoogleIABProgressDialog()
                }

                // Repository and server calls run on the IO dispatcher. The loop drains the queue
                // one purchase at a time, removing each item before it is processed.
                launch(Dispatchers.IO) {
                    while (Application.instance.purchaseData.purchasesToProcess.isNotEmpty()) {
                        purchase = Application.instance.purchaseData.purchasesToProcess.first()
                        Application.instance.purchaseData.purchasesToProcess.remove(purchase)

                        Logger.d("[BaseActivity : purchaseUpdateListener] Purchase: $purchase")
                        Logger.d("[BaseActivity : purchaseUpdateListener] New purchase list size: ${Application.instance.purchaseData.purchasesToProcess.size}")

                        // The code treats a record with id 0 as not found. A missing orderId is
                        // looked up as an empty string.
                        var purchaseRepository = PurchaseRepository.findByOrderId(purchase?.orderId ?: "")
                        if (purchaseRepository.id == 0L) {
                            val map = HashMap<String, String>()
                            map["token"] = CustomerHelper.getToken()
                            map["original-json"] = purchase?.originalJson ?: ""

                            // Stores a "subs" record with the customer token and the purchase's
                            // original JSON, marked not uploaded and stamped now. It is then read
                            // back so the id assigned on insert is used from here on.
                            PurchaseRepository.insert(com.brisatia.domain.Purchase(0L, "subs",
                                purchase?.orderId ?: "", map, false,
                                DateTime.getCurrentDateTime(), DateTime.getCurrentDateTime()))

                            purchaseRepository = PurchaseRepository.findByOrderId(purchase?.orderId ?: "")
                        }

                        Logger.d("BaseActivity: ${ApplicationCore.shared().customer.subscriptionCaption}")

                        // Sends the stored record to the server with retries. The response's
                        // success flag decides whether this record is marked uploaded.
                        val addGoogleIabPurchase = SubscriptionSystemService.addGoogleIabPurchaseWithRetry(purchaseRepository, true)
                        if (addGoogleIabPurchase.response.success) {
                            purchase?.let {
                                // Sends the subscribe event once per run, for the first accepted
                                // purchase, even if several purchases are accepted.
                                if (!subscribeEventSent) {
                                    subscribeEventSent = true
                                    AppEvents.onSubscribe(it.products.first(), null,
                                        ApplicationCore.shared().customer.subscription.id, refActionToPurchase,
                                        refScreenToPurchase)
                                }
                            }
                            AppUtil.onSubscriptionSuccess()

                            Logger.d("BaseActivity: ${ApplicationCore.shared().customer.subscriptionCaption}")

                            // Records the upload outcome on the stored purchase, either true or
                            // false.
                            PurchaseRepository.setUploadedById(purchaseRepository.id, true)
                            success = true
                        } else {
                            PurchaseRepository.setUploadedById(purchaseRepository.id, false)
                            error = true
                            lastError = addGoogleIabPurchase.response
                        }

                        // Waits one second between purchases within the same run.
                        delay(1000L)
                    }

                    // Releases the busy flag only after the queue is empty, so the next callback
                    // can start a new run.
                    Application.instance.purchaseData.isProcessingPurchases = false

                    // Success wins. If any purchase in the run was accepted, the error branch is
                    // skipped even when others failed.
                    if (success) {
                        if (isStartingPurchase) {
                            withContext(Dispatchers.Main) {
                                hideGoogleIABProgressDialog()

                                // After the user confirms, the app shows the kids-mode suggestion
                                // if it was requested. Otherwise it goes to the main activity.
                                UIUtil.showSingleChoiceAlert(this@BaseActivity,
                                            Kite.string.get(R.string.dialog_subscription_iab_purchase_success),
                                            Kite.string.get(R.string.dialog_title),
                                            Kite.string.get(R.string.dialog_ok_button)) {
                                    if (suggestKidsMode) {
                                        showStartOnKidsModePopupSuggestion()
                                    }
                                    else {
                                        AppUtil.goToMainActivity(this@BaseActivity)
                                    }
                                }
                            }
                        }
                    }
                    else if (error) {
                        // The message is built from the last failed response. The error event
                        // names the first product of the last purchase taken from the queue.
                        val msg = ResponseUtils.getResponseMessage(lastError, ResponseSourceEnum.ADD_GOOGLE_IAB_PURCHASE)

                        purchase?.let {
                            AppEvents.onSubscriptionError(it.products.first(), "GoogleIAB", "0", msg)
                        }

                        if (isStartingPurchase) {
                            withContext(Dispatchers.Main) {
                                hideGoogleIABProgressDialog()

                                UIUtil.showSingleChoiceAlert(this@BaseActivity,
                                            msg,
                                            Kite.string.get(R.string.dialog_title),
                                            Kite.string.get(R.string.dialog_ok_button))
                            }
                        }
                    }

                    // Closes the billing connection after the run. A later purchase needs
                    // setupGooglePlayBilling again.
                    billingClient?.let {
                        if (it.isReady) {
                            it.endConnection()
                        }
                    }
                }
            }
        }
        else {
            // Any non-OK code starts from the generic error text. USER_CANCELED and
            // DEVELOPER_ERROR share the cancel text and send no error event. ITEM_ALREADY_OWNED
            // gets the duplicate text but still sends the event.
            var errorMsg = Kite.string.get(R.string.dialog_subscription_iab_purchase_error)

            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.USER_CANCELED,
                BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                    errorMsg = Kite.string.get(R.string.dialog_subscription_iab_purchase_error_user_canceled)
                    errorProcessing = false
                }
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    errorMsg = Kite.string.get(R.string.dialog_subscription_iab_purchase_error_duplicated)
                }
            }

            if (errorProcessing) {
                AppEvents.onSubscriptionError(billingCodeToPurchase ?: "",
                    "GoogleIAB", "0", errorMsg)
            }

            // The alert is shown only when the user started this purchase, matching the OK branch.
            if (isStartingPurchase) {
                UIUtil.showSingleChoiceAlert(this@BaseActivity,
                            errorMsg,
                            Kite.string.get(R.string.dialog_title),
                            Kite.string.get(R.string.dialog_ok_button))
            }

            // Releases the busy flag before the connection is closed.
            Application.instance.purchaseData.isProcessingPurchases = false

            billingClient?.let {
                if (it.isReady) {
                    it.endConnection()
                }
            }

            Logger.e("[BaseActivity : onIabPurchaseFinished] Ocorreu um erro na compra: ${billingResult.responseCode}" +
                    " e debug message: ${billingResult.debugMessage}")
        }
    }

    /**
     * The order matters. Orientation is set before the layout is inflated, the layout must exist
     * before the fragment is placed into R.id.fragment_container, and createAll runs last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        checkOrientation()
        setContentView(getActivityLayout())
        setContentFragment()
        createAll()
    }

    /**
     * Trava a orientação da activity em portrait ou landscape
     */
    protected open fun checkOrientation() {
        // Chooses between only two fixed orientations: portrait when the environment forces it,
        // landscape otherwise.
        requestedOrientation = (if (EnvironmentUtil.forcePortraitScreenOrientation) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        })
    }

    /**
     * Chamado para incializar a tela
     */
    protected open fun createAll() {
        putColorNavigationBarAndStatusBar()
    }

    /**
     * Chamado para alterar o fragmento da tela
     */
    protected open fun setContentFragment() {
        // Replaces whatever fragment_container holds. With the default null fragment, no
        // transaction is made.
        getFragmentInstance()?.let {
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, it).commit()
        }
    }

    /**
     * Chamado ao pressionar o botão home
     */
    open fun onHomeButtonPressed(): Boolean {
        finish()
        return true
    }

    /**
     * The custom logic applies only when this class's name is contained in MainActivity's name;
     * every other activity uses the default behaviour. In the custom path, a nested fragment back
     * stack is popped first. Next, a tab counter is lowered if the fragment consumes the event.
     * Then the menu history is walked, and finally the activity finishes. If getFragmentInstance
     * returns null, the press does nothing.
     */
    override fun onBackPressed() {
        if (MainActivity::class.java.name.contains(javaClass.name)) {
            getFragmentInstance()?.let {
                if (hasBackStackFragment()) {
                    getCurrentFragmentManager().popBackStack()
                }
                else {
                    // Lowers the tab counter only when the current tab has one and the fragment's
                    // own onBackPressed returns true.
                    if (hasTabBackListItem() && getFragmentInstance()!!.onBackPressed()) {
                        removeTabBackListByTabCurrentPage()
                    }
                    else if (it is MainFragment) {
                        isRemovingItemBack = true

                        var index = -1
                        var idAux = 0

                        if (menuBackList.size > 0) {
                            index = menuBackList.size - 1
                            idAux = menuBackList[menuBackList.size - 1]

                            // Verifica se o último item do histórico é uma tab e já esta sendo exibida
                            if (idAux == menuItemCurrent && !hasBackStackFragment()) {
                                removeMenuBackListItemByIndex(index)
                                if (menuBackList.size > 1) {
                                    index -= 1
                                    idAux = menuBackList[index]
                                }
                                else {
                                    idAux = 0
                                }
                            }

                            // Left and right variants of the same tab lead to the same
                            // destination. The value 0 and any unknown id go home.
                            when (idAux) {
                                R.id.tab_account_right -> AppUtil.goToAccountNavigationItem()
                                R.id.tab_explore_left -> AppUtil.goToExploreNavigationItem()
                                R.id.tab_explore_right -> AppUtil.goToExploreNavigationItem()
                                R.id.tab_home_left -> AppUtil.goToHomeNavigationItem()
                                R.id.tab_library_right -> AppUtil.goToLibraryNavigationItem()
                                R.id.tab_my_products_left -> AppUtil.goToMyProductsNavigationItem()
                                R.id.tab_my_products_right -> AppUtil.goToMyProductsNavigationItem()
                                R.id.tab_news_left -> AppUtil.goToNewsNavigationItem(true)
                                R.id.tab_news_right -> AppUtil.goToNewsNavigationItem(true)
                                R.id.tab_newsstand_left -> AppUtil.goToNewsstandNavigationItem()
                                R.id.tab_podcast_right -> AppUtil.goToPodcastNavigationItem()
                                R.id.tab_radio_right -> AppUtil.goToRadioNavigationItem(true)
                                else -> AppUtil.goToHomeNavigationItem()
                            }
                        }
                        else if (menuBackList.size == 0 && tabCurrentPage != 0) {
                            AppUtil.goToHomeNavigationItem()
                        }
                        else {
                            finish()
                        }

                        // When the history is empty, index stays -1. The removal helper does
                        // nothing for an empty list.
                        removeMenuBackListItemByIndex(index)
                        isRemovingItemBack = false
                    }
                    else {
                        finish()
                    }
                }
            }
        }
        else {
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // The toolbar up button goes through onHomeButtonPressed, which finishes the activity
        // unless a subclass overrides it.
        if (menuItem.itemId == android.R.id.home) {
            return onHomeButtonPressed()
        }
        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * Switches to the main coroutine so the suspend hook and any error alert run on the UI thread.
     * The hook is called only if a billing code was stored.
     */
    override fun onBillingSetupFinished(result: BillingResult) {
        Logger.d("[BaseActivity : onBillingSetupFinished] Code: ${result.responseCode}")

        launch {
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                Logger.d("[BaseActivity : onBillingSetupFinished] Connected")
                billingCodeToPurchase?.let { onAfterSetupGoogleIABHelper(it) }
            }
            else {
                UIUtil.showSingleChoiceAlert(this@BaseActivity,
                            Kite.string.get(R.string.dialog_subscription_iab_initialize_error, result.debugMessage),
                            Kite.string.get(R.string.dialog_title),
                            Kite.string.get(R.string.dialog_ok_button))
            }
        }
    }

    /**
     * Only shows a generic alert. Nothing here reconnects, so a new purchase needs
     * setupGooglePlayBilling again.
     */
    override fun onBillingServiceDisconnected() {
        Logger.d("[BaseActivity : onBillingServiceDisconnected]")

        UIUtil.showSingleChoiceAlert(this,
                    Kite.string.get(R.string.dialog_subscription_iab_initialize_error_generic),
                    Kite.string.get(R.string.dialog_title),
                    Kite.string.get(R.string.dialog_ok_button))
    }

    /**
     * Configura o Google Play Billing para iniciar o processo de compra
     */
    protected fun setupGooglePlayBilling(billingCode: String, refAction: ReferenceAction?,
                                         refScreen: ReferenceScreen?) {
        // Must run before startPaymentByBillingCode. It stores the purchase context, closes any
        // ready client and builds a new one that reports to purchaseUpdateListener with pending
        // purchases enabled.
        Logger.d("[BaseActivity : setupGooglePlayBilling]")

        billingCodeToPurchase = billingCode
        refActionToPurchase = refAction
        refScreenToPurchase = refScreen

        if (billingClient?.isReady == true) {
            billingClient?.endConnection()
        }

        billingClient = BillingClient.newBuilder(this).setListener(purchaseUpdateListener)
                .enablePendingPurchases().build()

        // If the new client is already ready, the hook is called directly. Otherwise the
        // connection starts, and onBillingSetupFinished calls the hook once it is connected.
        if (billingClient?.isReady == true) {
            billingCodeToPurchase?.let { launch { onAfterSetupGoogleIABHelper(it) } }
        }
        else {
            billingClient?.startConnection(this)
        }
    }

    /**
     * Método que deve ser implementado para continuar o processo de compra, somente após realizar a configração
     * do Google Play Billing
     */
    protected open suspend fun onAfterSetupGoogleIABHelper(billingCode: String) {
        // The default does nothing beyond logging. A subclass overrides this to continue the
        // purchase, typically by calling startPaymentByBillingCode, and it runs on the main
        // coroutine.
        Logger.d("[BaseActivity : onAfterSetupGoogleIABHelper]")
    }

    private fun showGoogleIABProgressDialog() {
        UIUtil.showProgressDialog(this@BaseActivity, Kite.string.get(R.string.dialog_title),
                    Kite.string.get(R.string.dialog_progress_processing), false)
    }

    private fun hideGoogleIABProgressDialog() {
        UIUtil.hideProgressDialog()
    }

    /**
     * Retorna o fragment manager atual
     */
    fun getCurrentFragmentManager(): FragmentManager {
        // Looks inside the activity's first fragment and returns the child manager of the first
        // resumed child fragment. If none is resumed, it falls back by marketplace content: index
        // 0 when radio exists, index 2 when news exists, otherwise index 1.
        val fragmentList = supportFragmentManager.fragments[0].childFragmentManager.fragments

        for (fragment in fragmentList) {
            if (fragment.isResumed) {
                return fragment.childFragmentManager
            }
        }

        return if (ApplicationCore.shared().marketplace.hasRadioContent) {
            fragmentList[0].childFragmentManager
        } else if (ApplicationCore.shared().marketplace.hasNewsContent) {
            fragmentList[2].childFragmentManager
        } else {
            fragmentList[1].childFragmentManager
        }
    }

    /**
     * Inicia o processo de compra usando o código informado
     */
    protected fun startPaymentByBillingCode(billingCode: String, needSuggestKidsMode: Boolean) {
        Logger.d("[BaseActivity : startPaymentByBillingCode]")

        billingClient ?: run {
            return
        }

        if (TextUtils.isEmpty(billingCode)) {
            UIUtil.showSingleChoiceAlert(this,
                        Kite.string.get(R.string.error_invalid_subscription_code),
                        Kite.string.get(R.string.dialog_title),
                        Kite.string.get(R.string.dialog_ok_button))

            return
        }

        suggestKidsMode = needSuggestKidsMode

        UIUtil.showProgressDialog(this,
            Kite.string.get(R.string.dialog_title),
            Kite.string.get(R.string.dialog_progress_processing), false)

        // The account request runs on IO. The result, including the error alert, is handled back
        // on the main dispatcher.
        launch(Dispatchers.IO) {
            val getAccount = CustomerSystemService.getGoogleIabObfuscatedAccount()

            withContext(Dispatchers.Main) {
                if (!getAccount.response.success) {
                    Logger.e("[SubscriptionPlanListItemDetailsActivity : startPaymentByBillingCode] Error ao obter dados do serviço")

                    UIUtil.hideProgressDialog()

                    val error = ResponseUtils.getResponseMessage(getAccount.response)

                    UIUtil.showSingleChoiceAlert(this@BaseActivity,
                                Kite.string.get(R.string.dialog_subscription_iab_initialize_error, error),
                                Kite.string.get(R.string.dialog_title),
                                Kite.string.get(R.string.dialog_ok_button))

                    return@withContext
                }

                UIUtil.hideProgressDialog()

                try {
                    Logger.i("[BaseActivity : startPaymentByBillingCode] Start billing...")

                    val obfuscatedAccountId = getAccount.account

                    val skuList = ArrayList<String>()
                    skuList.add(billingCode)

                    val params = SkuDetailsParams.newBuilder()
                    params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)

                    // The query uses the billing library's suspend extension on IO. The result
                    // lands on the main thread, where the flow must be launched.
                    val skuDetails = withContext(Dispatchers.IO) {
                        billingClient?.querySkuDetails(params.build())
                    }

                    skuDetails?.skuDetailsList?.let {
                        // Only one SKU was requested, so only the first detail is used.
                        it[0]?.let { detail ->
                            val billingParams = BillingFlowParams.newBuilder().setSkuDetails(detail)
                                    .setObfuscatedAccountId(obfuscatedAccountId).build()

                            // The flag is set before launchBillingFlow. That way, the listener
                            // treats the next update as user-started and shows its progress and
                            // result dialogs.
                            billingClient?.let { client ->
                                Application.instance.purchaseData.isStartingPurchase = true
                                val responseCode = client.launchBillingFlow(this@BaseActivity, billingParams)
                                Logger.d("[BaseActivity : purchaseUpdateListener] Launch billing flow: ${responseCode.responseCode}" +
                                        " and debug message: ${responseCode.debugMessage}")
                            }
                        }
                    }
                }
                catch (e: Exception) {
                    Logger.e("[SubscriptionPlanListItemDetailsActivity : startPaymentByBillingCode] Error when purchase: ${e.message}")

                    UIUtil.showSingleChoiceAlert(this@BaseActivity,
                                Kite.string.get(R.string.dialog_subscription_iab_initialize_error, e.message ?: ""),
                                Kite.string.get(R.string.dialog_title),
                                Kite.string.get(R.string.dialog_ok_button))
                }
            }
        }
    }

    /**
     * Exibe um popup ao usuáro sugerindo a ativação do kids mode no início do app
     */
    internal fun showStartOnKidsModePopupSuggestion() {
        // Choosing yes saves the start-on-kids-mode preference before opening the main activity.
        // Choosing no only opens the main activity.
        UIUtil.showDoubleChoiceAlert(this,
                    Kite.string.get(R.string.dialog_start_on_kids_mode_after_subscription),
                    Kite.string.get(R.string.dialog_title),
                    Kite.string.get(R.string.dialog_yes_button),
                    Kite.string.get(R.string.dialog_no_button),
                    {
                        SharedDataHelper.setStartOnKidsMode(true)
                        AppUtil.goToMainActivity(this@BaseActivity)
                    },
                    {
                        AppUtil.goToMainActivity(this@BaseActivity)
                    })
    }

    /**
     * Retorna o fragment desta activity
     */
    protected open fun getFragmentInstance(): BaseFragment? {
        return null
    }

    /**
     * Retorna o layout desta activity
     */
    protected open fun getActivityLayout(): Int {
        return R.layout.activity_base
    }

    override fun onStart() {
        super.onStart()

        // Registers in onStart and unregisters in onStop under the same check. registerForEventBus
        // must therefore return the same value at both points.
        if (registerForEventBus()) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()

        if (registerForEventBus()) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Retorna se a activity deve registrar-se ao EventBus
     */
    protected open fun registerForEventBus(): Boolean {
        // Subclasses that return true must declare EventBus subscriber methods, since EventBus
        // rejects registering a class without them.
        return false
    }

    /**
     * Retorna se há o item da tab atual no tab back back
     */
    private fun hasTabBackListItem(): Boolean {
        return tabBackList.containsKey(tabCurrentPage)
    }

    /**
     * Retorna se há um item do tipo home no tab back list
     */
    fun hasTabBackListHomeItem(): Boolean {
        // Checks for page 0, the key that resetAllBackStack sets as the current page.
        return tabBackList.containsKey(0)
    }

    /**
     * Retorna se é possível dar um pop back no fragment
     */
    private fun hasBackStackFragment(): Boolean {
        // Depends on getCurrentFragmentManager, so it checks the back stack of the nested fragment
        // that is resumed or chosen by fallback.
        return getCurrentFragmentManager().backStackEntryCount != 0
    }

    /**
     * Altera a cor da status bar e da navigation bar de acordo com o tema atual
     */
    private fun putColorNavigationBarAndStatusBar() {
        val window = window
        // Both bars take the same colour from the current theme, so both update together when the
        // theme changes.
        window.statusBarColor = Kite.color.get(Application.instance.appData.currentTheme.navigationBarAndStatusBarColor)
        window.navigationBarColor = Kite.color.get(Application.instance.appData.currentTheme.navigationBarAndStatusBarColor)
    }

    /**
     * Records a menu item unless a back navigation is in progress, and skips an item equal to the
     * last entry. For example, [home] plus home stays [home], while [home] plus explore becomes
     * [home, explore]. The tab page is updated in every case.
     */
    fun setTabCurrentPageAndAddMenuBackListItem(tabCurrentViewPager: Int, menuItemId: Int?) {
        if (!isRemovingItemBack) {
            if (menuBackList.size > 0) {
                // Adiciona quando os itens são diferentes de acordo com o último item da lista
                // ou seja, evitar adicionar itens repetidos
                if (menuItemId != menuBackList[menuBackList.size - 1]) {
                    menuBackList.add(menuItemId!!)
                }
            }
            else {
                // Adiciona quando a lista estiver vazia
                menuBackList.add(menuItemId!!)
            }
        }

        // Atualiza a tab current page da Activity
        tabCurrentPage = tabCurrentViewPager
    }

    /**
     * Remove o item existente no backstack de menu através do index informado
     */
    private fun removeMenuBackListItemByIndex(index: Int) {
        // With more than one entry, removes at the given index. With exactly one entry, removes it
        // whatever the index, so onBackPressed's -1 or stale index still clears it. An empty list
        // is left as is.
        if (menuBackList.size > 1) {
            menuBackList.removeAt(index)
        } else if (menuBackList.size == 1) {
            menuBackList.removeAt(0)
        }
    }

    /**
     * Remove o item existente no backstack de tab através da tab current page
     */
    fun removeTabBackListByTabCurrentPage() {
        // Lowers the current page's count by one and removes the key at 1. For example, 3 becomes
        // 2, and 1 removes the entry.
        if (hasTabBackListItem()) {
            tabBackList[tabCurrentPage]?.let {
                if (it > 1) {
                    tabBackList[tabCurrentPage] = it - 1
                }
                else {
                    tabBackList.remove(tabCurrentPage)
                }
            }
        }
    }

    /**
     * Remove todos os itens de histórico da navegação
     */
    fun resetAllBackStack() {
        // Clears both histories and returns to page 0. menuItemCurrent is left unchanged.
        tabBackList.clear()
        menuBackList.clear()
        tabCurrentPage = 0
    }
}
