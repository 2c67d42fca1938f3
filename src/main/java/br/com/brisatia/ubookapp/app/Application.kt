/*
 * Sets up process-wide state when the app process starts and offers helpers that other code calls
 * later. onCreate runs a fixed sequence: crash reporting and AppData, the native library, platform
 * services for SharedData, HttpClient and FileHelper, then ApplicationCore, followed by
 * preferences, theme, image loading, notification channels, lifecycle observers and a connectivity
 * receiver. The companion keeps the single Application so other code can reach appData,
 * playerData, readerData and purchaseData. Periodic work, analytics and the upgrade flag wait for
 * startAllServices, which acts once, and the install referrer and reader settings finish later in
 * coroutines on this scope.
 */
package br.com.brisatia.ubookapp.app

import android.app.Activity
import android.app.Dialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.backgroundservice.ConsumptionBackgroundService
import br.com.brisatia.ubookapp.backgroundservice.EventBackgroundService
import br.com.brisatia.ubookapp.backgroundservice.MyProductBookmarkBackgroundService
import br.com.brisatia.ubookapp.backgroundservice.MyProductPauseBackgroundService
import br.com.brisatia.ubookapp.backgroundservice.NewsBackgroundService
import br.com.brisatia.ubookapp.backgroundservice.PingBackgroundService
import br.com.brisatia.ubookapp.backgroundservice.ProcessIABPurchasesStarterBackgroundService
import br.com.brisatia.ubookapp.backgroundservice.PushNotificationBackgroundService
import br.com.brisatia.ubookapp.data.AppData
import br.com.brisatia.ubookapp.data.PlayerData
import br.com.brisatia.ubookapp.data.PurchaseData
import br.com.brisatia.ubookapp.data.ReaderData
import br.com.brisatia.ubookapp.enums.ChannelEnum
import br.com.brisatia.ubookapp.enums.JobEnum
import br.com.brisatia.ubookapp.enums.ReaderThemeEnum
import br.com.brisatia.ubookapp.model.ReaderSettings
import br.com.brisatia.ubookapp.receiver.ConnectivityChangeReceiver
import br.com.brisatia.ubookapp.theme.ThemeUtils
import br.com.brisatia.ubookapp.utils.AppActivityLifecycleCallbackListener
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppLifecycleListener
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.TelnetroUtil
import br.com.brisatia.ubookapp.utils.CrashlyticsUtils
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.LoggerUtil
import br.com.brisatia.ubookapp.utils.PlayerUtil
import br.com.brisatia.ubookapp.utils.ReaderSettingsUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import coil.Coil
import coil.ImageLoader
import com.cioccarellia.kite.Kite
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.brisatia.core.ApplicationCore
import com.brisatia.data.SharedData
import com.brisatia.data.SharedDataPlatformServiceImpl
import com.brisatia.djinni.JNILoader
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.ReferenceHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.io.FileHelper
import com.brisatia.io.FileHelperPlatformServiceImpl
import com.brisatia.net.http.HttpClient
import com.brisatia.net.http.HttpClientPlatformServiceImpl
import com.brisatia.util.Logger
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Acts as its own CoroutineScope, so the launch calls below run on the main dispatcher unless
 * another dispatcher is passed.
 */
class Application : MultiDexApplication(), CoroutineScope {

    companion object {
        /**
         * Assigned in the init block, which runs when the system constructs the Application,
         * before onCreate. Reading it before construction throws
         * UninitializedPropertyAccessException, as for any unset lateinit.
         */
        internal lateinit var instance: Application

        /**
         * Returns the instance captured at construction; initializeAppData calls it, which works
         * because init has already run.
         */
        fun getInstance(): Application {
            return this.instance
        }

        private const val LOG_GROUP = "BRISATIA"
        /**
         * Request code handed to the Google Play services error dialog; the result of that dialog
         * comes back to the given activity under this code.
         */
        private const val REQUEST_GOOGLE_PLAY_SERVICES = 9000
    }

    /**
     * The context holds no Job, so coroutines launched here cannot be cancelled as a group and
     * live as long as the process.
     */
    override val coroutineContext = Dispatchers.Main

    /**
     * Mutable holders shared through the singleton; replacing one drops every value set on it
     * during startup, such as isTablet, the video player or isAllServicesStarted.
     */
    var appData = AppData()
    var playerData = PlayerData()
    var readerData = ReaderData()
    var purchaseData = PurchaseData()

    /**
     * Registered in onCreate as the activity lifecycle callback, so every activity of the process
     * reports to this one object.
     */
    var lifecycleManager = AppActivityLifecycleCallbackListener()

    init {
        instance = this
    }

    override fun onCreate() {
        // Called before super.onCreate, so AppEvents sees startup before any other setup in this
        // method runs.
        AppEvents.onBeforeApplicationCreated()
        super.onCreate()

        this.initializeStrictMode()
        CrashlyticsUtils.enable(this)
        // Runs early because setupImageSizes, the preference setup and initializeExternalData
        // below all write to or read from appData.
        this.initializeAppData()

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        // Loads the native library before the SharedData, HttpClient, FileHelper and
        // ApplicationCore setup that follows; a load failure is only logged and startup carries
        // on.
        this.loadNativeLibrary()

        // Platform services are registered before initializeCore, so they are in place when
        // ApplicationCore.initialize is called.
        this.initializeSharedData()
        this.initializeHTTPClient()
        this.initializeFileHelper()
        // initializeExternalData comes right after, so the external product service is handed to
        // ApplicationCore only once it is initialized.
        this.initializeCore()
        this.initializeExternalData()
        // Starts a coroutine and returns at once; the referrer UTM lands in appData later.
        this.initializeInstallReferer()
        // Kite is set up here and before setupNotificationChannels, which reads its channel names
        // through Kite.getString().
        this.initializeKite()
        this.initializeTheme()
        this.setupImageSizes()
        // Also starts a coroutine, so appData.readerSettings can still be null just after onCreate
        // returns.
        this.setupReaderSettings()
        this.setupNetworkPreference()
        this.setupAutoPlayOnlyOnWifiPreference()
        this.setupImageLoader()
        this.setupNotificationChannels()

        // Process-wide foreground and background changes go to AppLifecycleListener, separate from
        // the per-activity callbacks registered next.
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleListener())
        this.registerActivityLifecycleCallbacks(this.lifecycleManager)

        this.registerReceivers()

        this.initializeTelnetro()

        Logger.i("[Application : onCreate] Device density: ${UIUtil.getDeviceDensity(this)}")
    }

    private fun initializeStrictMode() {}

    private fun initializeInstallReferer() {
        Logger.d("[Application : initializeInstallReferer]")

        // Runs on the main dispatcher of this scope, because no other dispatcher is passed.
        launch {
            // A stored flag limits the referrer work to one launch per install data; later
            // launches stop here.
            if (SharedDataHelper.getCollectedInstallReferrer()) {
                Logger.d("[Application : initializeInstallReferer] Referer already collected")
                return@launch
            }

            // The flag is stored before the referrer is read, so only this first launch reaches
            // getReferrerDetails, even when it returns null or an empty string.
            SharedDataHelper.setCollectedInstallReferrer(true)

            InstallReferrerData.getReferrerDetails(this@Application)?.let { referrerDetails ->
                referrerDetails.installReferrer?.let {
                    // An empty referrer leaves referenceUtm untouched and is only logged.
                    if (it.isNotEmpty()) {
                        // A referrer that is not already a URL is appended as a query string to
                        // the site root, so the URL parser can read it. For example
                        // "utm_source=abc&utm_medium=cpc" becomes the root URL followed by
                        // "?utm_source=abc&utm_medium=cpc".
                        val url = if ((it.startsWith("http://") || it.startsWith("https://"))) {
                            it
                        } else {
                            "https://www.brisatia.com/?$it"
                        }
                        Logger.d("[Application : initializeInstallReferer] Referer: $url")
                        appData.referenceUtm = ReferenceHelper.getReferenceUtmByUrl(url)
                    } else {
                        Logger.d("[Application : initializeInstallReferer] Referer is empty")
                    }
                }
            }
        }
    }

    private fun initializeAppData() {
        // isTablet comes from a boolean resource, so the value follows the resource qualifiers
        // chosen for the current device configuration.
        this.appData.isTablet = this.resources.getBoolean(R.bool.isTablet)
        // One ExoPlayer is built per process and kept in appData for video playback; getInstance
        // works here because init has set the instance.
        this.appData.videoPlayer = ExoPlayer.Builder(getInstance()).build()
    }

    private fun initializeExternalData() {
        Logger.d("[Application : initializeExternalData]")
        ApplicationCore.shared().setExternalProductSystemService(this.appData.externalProductSystemService)
    }

    private fun initializeKite() {
        Kite.fly(this)
    }

    /**
     * Called only from startAllServices, so analytics are enabled once, not at onCreate.
     */
    private fun setupAnalyticsLibraries() {
        Logger.d("[Application : setupAnalyticsLibraries]")
        AppEvents.enableAll(applicationContext)
    }

    private fun setupImageLoader() {
        Logger.d("[Application : setupImageLoader]")
        // Hardware bitmaps are disabled, so images Coil loads are software bitmaps that can be
        // drawn on a software canvas and read pixel by pixel.
        val imageLoader = ImageLoader.Builder(this).allowHardware(false).build()
        Coil.setImageLoader(imageLoader)
    }

    private fun registerReceivers() {
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        // Registered on the application context with no matching unregister, so the receiver stays
        // for the life of the process.
        this.registerReceiver(ConnectivityChangeReceiver(), filter)
    }

    private fun loadNativeLibrary() {
        // Both the System.loadLibrary and JNILoader.load steps sit in one try, so if the library
        // is missing JNILoader.load is skipped too.
        try {
            System.loadLibrary("brisatia")
            JNILoader.load()
        } catch (ex: UnsatisfiedLinkError) {
            Log.e(LOG_GROUP, "Could not load native library: ${ex.message}")
            ex.printStackTrace()
        }
    }

    private fun initializeCore() {
        val initializationData = EnvironmentUtil.initializationData
        val deviceData = EnvironmentUtil.deviceData
        // The same initialization and device data go to crash reporting first, so they are stored
        // there before ApplicationCore.initialize runs.
        CrashlyticsUtils.storeSDKData(initializationData, deviceData)
        ApplicationCore.shared().initialize(initializationData, deviceData)
    }

    private fun initializeSharedData() {
        SharedData.shared().setPlatformService(SharedDataPlatformServiceImpl(applicationContext))
    }

    private fun initializeFileHelper() {
        FileHelper.shared().setPlatformService(FileHelperPlatformServiceImpl())
    }

    private fun initializeTheme() {
        ThemeUtils.setupThemeList()
        // The theme list is built before the saved theme is applied, so setCurrentTheme picks from
        // a filled list.
        ThemeUtils.setCurrentTheme(SharedDataHelper.getTheme())
    }

    //Http
    private fun initializeHTTPClient() {
        HttpClient.shared().setPlatformService(HttpClientPlatformServiceImpl(this))
    }

    private fun initializeTelnetro() {
        Logger.d("[Application : initializeTelnetro]")
        TelnetroUtil.initialize()
    }

    /**
     * Enqueues eight periodic WorkManager jobs, each only when a network connection is available.
     * Every job uses a unique name from JobEnum with the KEEP policy, so a job already enqueued
     * under that name is kept as it is, and a changed INTERVAL only applies after that work is
     * cancelled. Intervals are in seconds; WorkManager raises any period under its fifteen minute
     * minimum to that minimum.
     */
    private fun setupJobs() {
        val context: Context = this

        Logger.d("[Application : setupJobs]")

        // Service
        val consumptionBackgroundConstraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        // For example an INTERVAL of 3600 gives a job that runs about once an hour while the
        // device is connected.
        val consumptionBackgroundRequest = PeriodicWorkRequest.Builder(
            ConsumptionBackgroundService::class.java,
            ConsumptionBackgroundService.INTERVAL,
            TimeUnit.SECONDS
        )
            .setConstraints(consumptionBackgroundConstraints)
            .build()
        // Repeated calls, such as on every process start, do not add duplicates, because KEEP
        // leaves the existing unique work in place.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            JobEnum.CONSUMPTION_BACKGROUND_SERVICE.toString(),
            ExistingPeriodicWorkPolicy.KEEP,
            consumptionBackgroundRequest
        )
        LoggerUtil.debugFromClass(
            javaClass.simpleName,
            "setupJobs",
            "Job scheduled successfully: ConsumptionBackgroundService"
        )

        // Service
        val eventBackgroundConstraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val eventBackgroundRequest = PeriodicWorkRequest.Builder(
            EventBackgroundService::class.java,
            EventBackgroundService.INTERVAL,
            TimeUnit.SECONDS
        )
            .setConstraints(eventBackgroundConstraints)
            .build()

        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            JobEnum.EVENT_BACKGROUND_SERVICE.toString(),
            ExistingPeriodicWorkPolicy.KEEP,
            eventBackgroundRequest
        )
        LoggerUtil.debugFromClass(
            javaClass.simpleName,
            "setupJobs",
            "Job scheduled successfully: EventBackgroundService"
        )

        // Service
        val myProductServiceBookmarkToCloudConstraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val myProductServiceBookmarkToCloudRequest = PeriodicWorkRequest.Builder(
            MyProductBookmarkBackgroundService::class.java,
            MyProductBookmarkBackgroundService.INTERVAL,
            TimeUnit.SECONDS
        )
            .setConstraints(myProductServiceBookmarkToCloudConstraints)
            .build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            JobEnum.MY_PRODUCT_BOOKMARK_BACKGROUND_SERVICE.toString(),
            ExistingPeriodicWorkPolicy.KEEP,
            myProductServiceBookmarkToCloudRequest
        )
        LoggerUtil.debugFromClass(
            javaClass.simpleName,
            "setupJobs",
            "Job scheduled successfully: MyProductBookmarkBackgroundService"
        )

        // Service
        val myProductServicePauseToCloudConstraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val myProductServicePauseToCloudRequest = PeriodicWorkRequest.Builder(
            MyProductPauseBackgroundService::class.java,
            MyProductPauseBackgroundService.INTERVAL,
            TimeUnit.SECONDS
        )
            .setConstraints(myProductServicePauseToCloudConstraints)
            .build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            JobEnum.MY_PRODUCT_PAUSE_BACKGROUND_SERVICE.toString(),
            ExistingPeriodicWorkPolicy.KEEP,
            myProductServicePauseToCloudRequest
        )
        LoggerUtil.debugFromClass(
            javaClass.simpleName,
            "setupJobs",
            "Job scheduled successfully: MyProductPauseBackgroundService"
        )

        // Service
        val pingBackgroundConstraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val pingBackgroundRequest = PeriodicWorkRequest.Builder(
            PingBackgroundService::class.java,
            PingBackgroundService.INTERVAL,
            TimeUnit.SECONDS
        )
            .setConstraints(pingBackgroundConstraints)
            .build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            JobEnum.PING_BACKGROUND_SERVICE.toString(),
            ExistingPeriodicWorkPolicy.KEEP,
            pingBackgroundRequest
        )
        LoggerUtil.debugFromClass(
            javaClass.simpleName,
            "setupJobs",
            "Job scheduled successfully: PingBackgroundService"
        )

        // Service
        val processBackgroundPurchasesStarterConstraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val processBackgroundPurchasesStarterRequest = PeriodicWorkRequest.Builder(
            ProcessIABPurchasesStarterBackgroundService::class.java,
            ProcessIABPurchasesStarterBackgroundService.INTERVAL,
            TimeUnit.SECONDS
        )
            .setConstraints(processBackgroundPurchasesStarterConstraints)
            .build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            JobEnum.PROCESS_IAB_BACKGROUND_SERVICE.toString(),
            ExistingPeriodicWorkPolicy.KEEP,
            processBackgroundPurchasesStarterRequest
        )
        LoggerUtil.debugFromClass(
            javaClass.simpleName,
            "setupJobs",
            "Job scheduled successfully: ProcessIABPurchasesStarterBackgroundService"
        )

        // Service
        val pushNotificationBackgroundConstraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val pushNotificationBackgroundRequest = PeriodicWorkRequest.Builder(
            PushNotificationBackgroundService::class.java,
            PushNotificationBackgroundService.INTERVAL,
            TimeUnit.SECONDS
        )
            .setConstraints(pushNotificationBackgroundConstraints)
            .build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            JobEnum.PUSH_NOTIFICATION_BACKGROUND_SERVICE.toString(),
            ExistingPeriodicWorkPolicy.KEEP,
            pushNotificationBackgroundRequest
        )
        LoggerUtil.debugFromClass(
            javaClass.simpleName,
            "setupJobs",
            "Job scheduled successfully: PushNotificationBackgroundService"
        )

        // Service
        val newsBackgroundConstraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val newsBackgroundRequest = PeriodicWorkRequest.Builder(
            NewsBackgroundService::class.java,
            NewsBackgroundService.INTERVAL,
            TimeUnit.SECONDS
        )
            .setConstraints(newsBackgroundConstraints)
            .build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            JobEnum.NEWS_BACKGROUND_SERVICE.toString(),
            ExistingPeriodicWorkPolicy.KEEP,
            newsBackgroundRequest
        )
        LoggerUtil.debugFromClass(
            javaClass.simpleName,
            "setupJobs",
            "Job scheduled successfully: NewsBackgroundService"
        )
    }

    /**
     * Resets the flag so the upgrade request can be shown again in this process; it runs from
     * startAllServices.
     */
    private fun setupUpgradeRequest() {
        this.appData.isUpgradeRequestShowed = false
    }

    private fun setupImageSizes() {
        this.appData.rectangularImageSizeList = AppUtil.allRectangularImageSizes
        this.appData.squareImageSizeList = AppUtil.allSquareImageSizes
        this.appData.newsRectangularImageSizeList = AppUtil.allNewsRectangularImageSizes
    }

    private fun setupNetworkPreference() {
        // The stored preference is copied into appData, so a later change must update both places
        // to stay in step.
        this.appData.isCurrentNetworkChoiceAsWifi = SharedDataHelper.getDownloadOnlyOnWifi()
    }

    private fun setupAutoPlayOnlyOnWifiPreference() {
        this.appData.isCurrentAutoPlayOnlyOnWifi = SharedDataHelper.getAutoPlayOnlyOnWifi()
    }

    private fun setupReaderSettings() {
        // Runs on the IO dispatcher, so appData.readerSettings is written off the main thread and
        // stays null until this finishes.
        launch(Dispatchers.IO) {
            ReaderSettingsUtil.restoreFromLocal()

            // When nothing was restored from local storage, fresh default settings are created, so
            // readerSettings is not null after this coroutine.
            if (appData.readerSettings == null) {
                val readerSettings = ReaderSettings.newInstance()
                appData.readerSettings = readerSettings
            }

            // For the environment flagged by EnvironmentHelper, the theme is forced to THEME_1
            // even when a theme was restored.
            if (EnvironmentHelper.isClaro()) {
                appData.readerSettings?.theme = ReaderThemeEnum.THEME_1
            }
        }
    }

    private fun setupNotificationChannels() {
        Logger.i("[Application : setupNotificationChannels]")

        // Notification channels exist only from API 26; on older devices no channel is needed and
        // the method returns.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        // channel name: GENERAL
        val generalChannel = NotificationChannel(
            ChannelEnum.GENERAL.toString(),
            Kite.getString().get(R.string.notification_channel_name_general_notification),
            NotificationManager.IMPORTANCE_DEFAULT
        )
        val generalNotificationManager =
            this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        generalNotificationManager.createNotificationChannel(generalChannel)

        // channel name: BACKGROUND_SERVICE
        val backgroundServiceChannel = NotificationChannel(
            ChannelEnum.BACKGROUND_SERVICE.toString(),
            Kite.getString().get(R.string.notification_channel_name_background_synchronisation),
            NotificationManager.IMPORTANCE_LOW
        )
        // Background sync notifications are kept silent: low importance, no vibration, lights or
        // sound.
        backgroundServiceChannel.enableVibration(false)
        backgroundServiceChannel.enableLights(false)
        backgroundServiceChannel.vibrationPattern = longArrayOf(0)
        backgroundServiceChannel.setSound(null, null)
        val backgroundService =
            this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        backgroundService.createNotificationChannel(backgroundServiceChannel)

        // channel name: DOWNLOAD_SERVICE
        val serviceChannel = NotificationChannel(
            ChannelEnum.DOWNLOAD_SERVICE.toString(),
            Kite.getString().get(R.string.notification_channel_name_download),
            NotificationManager.IMPORTANCE_LOW
        )
        // The download channel is silent in the same way as the background channel.
        serviceChannel.enableVibration(false)
        serviceChannel.enableLights(false)
        serviceChannel.vibrationPattern = longArrayOf(0)
        serviceChannel.setSound(null, null)
        val manager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(serviceChannel)

        // channel name PLAYER_SERVICE
        val playerServiceChannel = NotificationChannel(
            ChannelEnum.PLAYER_SERVICE.toString(),
            Kite.getString().get(R.string.notification_channel_name_player),
            NotificationManager.IMPORTANCE_DEFAULT
        )
        playerServiceChannel.enableVibration(false)
        playerServiceChannel.enableLights(false)
        playerServiceChannel.vibrationPattern = longArrayOf(0)
        playerServiceChannel.setSound(null, null)
        val playerService =
            this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        playerService.createNotificationChannel(playerServiceChannel)
    }

    fun startServiceOrForegroundService(intent: Intent) {
        try {
            // On API 26 and above ContextCompat calls startForegroundService, and below that
            // startService, so one call covers both.
            ContextCompat.startForegroundService(this, intent)
        } catch (ex: Exception) {
            Logger.e("[Application : startServiceOrForegroundService] Failed to start service (startForegroundService)")
            ex.printStackTrace()
        }
    }

    /**
     * Safe to call many times: the flag in appData makes it act only on the first call while the
     * same AppData is in use.
     */
    fun startAllServices() {
        Logger.d("[Application : startAllServices]")

        if (this.appData.isAllServicesStarted) {
            return
        }

        // The flag is set before the setup steps, so a nested or repeated call during setup
        // returns at once.
        this.appData.isAllServicesStarted = true

        this.setupAnalyticsLibraries()
        this.setupJobs()
        this.setupUpgradeRequest()
    }

    fun onMoveToForeground() {
        Logger.i("[Application : onMoveToForeground] App moved to foreground")
        // Only flips the flag in appData; nothing else happens on the way to the foreground.
        this.appData.isAppInBackground = false
    }

    fun onMoveToBackground() {
        Logger.i("[Application : onMoveToBackground] App moved to background")
        this.appData.isAppInBackground = true
        // Unlike the foreground path, the player is also told the app went to the background.
        PlayerUtil.onAppIsInBackground()
    }

    override fun onTerminate() {
        Logger.i("[Application : onTerminate] App terminated")
        super.onTerminate()
    }

    /**
     * Returns true only when the library is present and Google Play services report SUCCESS; in
     * every other case it returns false.
     */
    fun checkGooglePlayServices(act: Activity): Boolean {
        // We can only perform this operation if we have the library
        if (EnvironmentUtil.hasGooglePlayServices) {
            // Given a missing or outdated Play services install, the result code is not SUCCESS
            // and the branch below decides whether the user can resolve it.
            val resultCode: Int = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(act)
            return if (resultCode != ConnectionResult.SUCCESS) {
                if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                    // The dialog can be null, so it is shown only when one is returned; the method
                    // returns false in either case.
                    val d: Dialog? = GoogleApiAvailability.getInstance().getErrorDialog(
                        act,
                        resultCode, REQUEST_GOOGLE_PLAY_SERVICES
                    )
                    d?.show()
                } else {
                    Logger.i("Application: O device não é suportado (Google Play Services).")
                }
                false
            } else {
                true
            }
        }
        // Reached only when the library is absent, so devices without Google Play services get
        // false without any check.
        return false
    }
}
