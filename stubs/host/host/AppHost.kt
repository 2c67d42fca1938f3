// Host runner: Robolectric plays the device. It starts the app as a launcher does (the Application
// named in the manifest, then the MAIN/LAUNCHER activity), follows the activities the app starts,
// prints the visible text of the screen it reaches and saves a PNG of it under target/.
// Start command: mvn -q test -Dtest=AppHost
package host

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.app.job.JobWorkItem
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.core.app.JobIntentService
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.CustomerSystemService
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.model.FrameworkMethod
import org.robolectric.DefaultTestLifecycle
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.TestLifecycle
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowJobScheduler
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowService
import org.xmlpull.v1.XmlPullParser
import java.io.File
import java.io.FileOutputStream
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import kotlin.concurrent.thread

/**
 * Robolectric, but as a device does: the manifest's content providers are created before Application.onCreate,
 * binding a service of the manifest creates it and hands on its binder, and an uncaught exception is logged
 * as FATAL EXCEPTION and ends the process. Each test is a new app process: the reading SDK's set-once licence
 * options start unset, as they do in a new process (the app sets them again in Application.onCreate), and no event
 * bus subscriber or job queue is left from the last test.
 * The installed app holds its install-time permissions and the device is online ([Device]), Play services are
 * installed ([ShadowGoogleApiAvailability]), the services the app starts run ([HostServices]) and the work the app
 * enqueues runs ([AppHost.runPendingWork]).
 */
class HostRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        MediaServer.start()
        System.setProperty("robolectric.bindRealServices", "true")
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            System.err.println("FATAL EXCEPTION: ${thread.name}")
            e.printStackTrace()
            System.exit(1)
        }
        val loader = sandbox.robolectricClassLoader
        fun static(cls: String, name: String) = loader.loadClass(cls).getDeclaredField(name).apply { isAccessible = true }
        for (name in listOf("apiKey", "apiSecret")) static("app.reader.LicenseCredentials", name).set(null, null)
        // a new process: no event bus subscribers and no job queues left from the last test
        static("org.greenrobot.eventbus.EventBus", "defaultInstance").set(null, null)
        (static("androidx.core.app.JobIntentService", "sClassWorkEnqueuer").get(null) as MutableMap<*, *>).clear()
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(environment, true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    override fun getTestLifecycleClass(): Class<out TestLifecycle> = Device::class.java
}

/**
 * The device once the app is installed and started: the install-time permissions that the manifest asks for are
 * granted, as their definitions say (the platform's manifest, the app's own; those defined by neither are the Play
 * Store's and Play services', normal there); runtime ones stay ungranted, as on a fresh phone. The active network
 * (the mobile one) reaches the internet, as a phone's validated network does. WorkManager starts empty in the new
 * process.
 */
class Device : DefaultTestLifecycle() {
    override fun beforeTest(method: Method) {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val ns = "http://schemas.android.com/apk/res/android"
        val levels = mutableMapOf<String, Int>()
        Resources.getSystem().assets.openXmlResourceParser("AndroidManifest.xml").use { platform ->
            while (platform.next() != XmlPullParser.END_DOCUMENT) {
                if (platform.eventType != XmlPullParser.START_TAG || platform.name != "permission") continue
                levels[platform.getAttributeValue(ns, "name")] = platform.getAttributeIntValue(ns, "protectionLevel", 0)
            }
        }
        val pm = app.packageManager
        val requested = pm.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions.orEmpty()
        shadowOf(app).grantPermissions(*requested.filter { name ->
            val level = runCatching { pm.getPermissionInfo(name, 0).protectionLevel }.getOrNull() ?: levels[name] ?: 0
            // Every requested permission whose base protection level is not dangerous is granted,
            // signature-level ones included, and a level found nowhere counts as 0, normal. On a
            // device a signature permission is granted only to an app signed with the defining
            // app's certificate.
            level and PermissionInfo.PROTECTION_MASK_BASE != PermissionInfo.PROTECTION_DANGEROUS
        }.toTypedArray())
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // The active network always reports cellular transport with internet and validated
        // capabilities, whatever the host machine's own connection.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        super.beforeTest(method)
    }
}

/**
 * Play services installed and up to date. The library's own check wants Play services and the Play Store signed
 * with Google's certificate, which no package on the host can be.
 */
@Implements(GoogleApiAvailability::class)
class ShadowGoogleApiAvailability {
    /**
     * Returns SUCCESS for any context and minApkVersion, ignoring both. The library's method
     * returns codes such as SERVICE_MISSING or SERVICE_VERSION_UPDATE_REQUIRED when Play services
     * are absent or older than that version.
     */
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context, minApkVersion: Int) = ConnectionResult.SUCCESS
}

/** The job scheduler keeps when each job is due and the work enqueued with it, for [AppHost.runPendingWork]. */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
class HostJobScheduler : ShadowJobScheduler.ShadowJobSchedulerImpl() {
    val due = mutableMapOf<Int, Long>()
    val work = mutableMapOf<Int, MutableList<JobWorkItem>>()

    @Implementation
    override fun schedule(job: JobInfo): Int {
        due[job.id] = SystemClock.elapsedRealtime() + job.minLatencyMillis
        return super.schedule(job)
    }

    @Implementation
    override fun enqueue(job: JobInfo, item: JobWorkItem): Int {
        work.getOrPut(job.id) { mutableListOf() }.add(item)
        return super.enqueue(job, item)
    }
}

/**
 * The device runs the services that the app starts, as Android does: `startService` / `startForegroundService`
 * (also through a notification action's PendingIntent) creates the service once, on the main thread, and hands it
 * each start (`onStartCommand`, with the start id given when it was asked for); `stopService`, and `stopSelf` with
 * the latest start id, destroy it. The app's own services run; the libraries' (Firebase's measurement service, which
 * needs Google's servers) stay recorded only, as plain Robolectric keeps them. When the process ends (after each
 * test) the services still running are destroyed, so that their players let go.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
class HostServices : ShadowContextImpl() {
    /** Also `startForegroundService`, which Robolectric's context hands on to this. */
    @Implementation
    override fun startService(service: Intent): ComponentName? = super.startService(service).also { start(service) }

    @Implementation
    override fun stopService(name: Intent): Boolean = super.stopService(name) or stop(name.component?.className, -1)

    companion object {
        private val running = mutableMapOf<String, ServiceController<out Service>>()
        private val lastStart = mutableMapOf<String, Int>()
        private val pending = ArrayDeque<() -> Unit>()
        private var delivering = false

        /**
         * Runs [action] on the main thread after what was asked before it. Creating or starting a service lets the
         * main looper run, which may deliver the next ones: they wait for this one.
         */
        private fun deliver(action: () -> Unit) {
            synchronized(pending) { pending.addLast(action) }
            Handler(Looper.getMainLooper()).post {
                if (delivering) return@post
                delivering = true
                try {
                    while (true) (synchronized(pending) { pending.removeFirstOrNull() } ?: break)()
                } finally {
                    delivering = false
                }
            }
        }

        @Synchronized
        private fun start(intent: Intent) {
            val app = ApplicationProvider.getApplicationContext<android.app.Application>()
            val name = intent.component?.className?.takeIf { it.startsWith(app.packageName + ".") } ?: return
            val startId = lastStart.getOrDefault(name, 0) + 1
            lastStart[name] = startId
            deliver {
                @Suppress("UNCHECKED_CAST")
                val service = running.getOrPut(name) { Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create() }
                service.withIntent(intent).startCommand(0, startId)
            }
        }

        /** Stops the service when it runs and [startId] is -1 or its latest start; answers whether it stops. */
        @Synchronized
        fun stop(name: String?, startId: Int): Boolean {
            if (name == null || name !in lastStart || (startId != -1 && startId != lastStart[name])) return false
            lastStart.remove(name)
            deliver { running.remove(name)?.destroy() }
            return true
        }

        /** The process ends: the services still running are destroyed. */
        @JvmStatic
        @Synchronized
        fun endProcess() {
            running.values.forEach { runCatching { it.destroy() } }
            running.clear()
            lastStart.clear()
            synchronized(pending) { pending.clear() }
        }
    }
}

/** A service's own stop, as [HostServices] runs it. */
@Implements(Service::class)
class HostService : ShadowService() {
    @RealObject
    private lateinit var service: Service

    @Implementation
    override fun stopSelf() {
        super.stopSelf()
        HostServices.stop(service.javaClass.name, -1)
    }

    @Implementation
    override fun stopSelf(startId: Int) {
        super.stopSelf(startId)
        HostServices.stop(service.javaClass.name, startId)
    }

    @Implementation
    override fun stopSelfResult(startId: Int): Boolean {
        super.stopSelfResult(startId)
        return HostServices.stop(service.javaClass.name, startId)
    }
}

@RunWith(HostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {

    /** The start; with -Dhost.login=<e-mail or phone>:<password> a stored account is logged in first, as after a log-in. */
    @Test
    fun start() {
        System.getProperty("host.login")?.let { login ->
            val data = CustomerSystemService.login(login.substringBefore(':'), login.substringAfter(':'), "")
            if (data.response.success) CustomerHelper.onCustomerLogin(data.customer) else println("== Log-in refused: ${data.response.message}")
        }
        val activity = launch()
        settle()
        println("== Screen: ${activity.javaClass.simpleName}")
        visibleText(activity).forEach { println(it) }
        println("== PNG: ${screenshot(activity, "screen").absolutePath}")
    }

    companion object {
        /** Launches the MAIN/LAUNCHER activity and follows every activity it starts; returns the last one. */
        fun launch(): Activity {
            val app = ApplicationProvider.getApplicationContext<android.app.Application>()
            var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
                ?: error("no MAIN/LAUNCHER activity in the manifest")
            var current: ActivityController<out Activity>? = null
            while (intent != null) {
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(intent.component!!.className) as Class<out Activity>
                current?.pause()?.stop()
                current = Robolectric.buildActivity(cls, intent).setup()
                ShadowLooper.idleMainLooper()
                runPendingWork()
                intent = shadowOf(app).nextStartedActivity ?: shadowOf(current.get()).nextStartedActivity
            }
            ShadowLooper.idleMainLooper()
            runPendingWork()
            return current!!.get()
        }

        /** Lets work off the main thread (images, background loads) finish, as a user waits a moment. */
        fun settle(millis: Long = 2000) {
            val end = System.currentTimeMillis() + millis
            while (System.currentTimeMillis() < end) {
                Thread.sleep(100)
                ShadowLooper.idleMainLooper()
            }
        }

        /**
         * Runs the work that the app has enqueued, as the device does soon after: WorkManager's work (the device
         * meets its constraints and initial delays; periodic work runs once, its first period) and the job
         * scheduler's due jobs (a JobService is started with its job, a JobIntentService handles the work enqueued
         * with it), on a background thread while the main looper turns.
         */
        fun runPendingWork() {
            val app = ApplicationProvider.getApplicationContext<android.app.Application>()
            val work = WorkManager.getInstance(app).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get()
            val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
            val scheduler = app.getSystemService(JobScheduler::class.java)
            val host = Shadow.extract<HostJobScheduler>(scheduler)
            val now = SystemClock.elapsedRealtime()
            // A job counts as due once its minimum latency has passed. Its other constraints
            // (network, charging, idle) are never checked, while Android's JobScheduler waits for
            // them. A due periodic job is pushed one interval on, and a one-off job is cancelled.
            val jobs = scheduler.allPendingJobs.filter { host.due.getValue(it.id) <= now }.map { job ->
                if (job.isPeriodic) host.due[job.id] = now + job.intervalMillis else scheduler.cancel(job.id)
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildService(Class.forName(job.service.className) as Class<Service>).create() to job
            }
            for ((service, job) in jobs) (service.get() as? JobService)?.onStartJob(JobParameters(null, null, job.id,
                job.extras, job.transientExtras, null, 0, false, false, false, null, null, null))
            val handleWork = JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
                .apply { isAccessible = true }
            val device = thread(isDaemon = true) {
                work.forEach { driver.setInitialDelayMet(it.id); driver.setAllConstraintsMet(it.id) }
                for ((service, job) in jobs) host.work.remove(job.id).orEmpty().forEach {
                    try {
                        handleWork.invoke(service.get(), it.intent)
                    } catch (e: InvocationTargetException) {
                        throw e.targetException
                    }
                }
            }
            val end = System.currentTimeMillis() + 60_000
            do { device.join(10); ShadowLooper.idleMainLooper() } while (device.isAlive && System.currentTimeMillis() < end)
            if (!device.isAlive) jobs.filter { it.first.get() is JobIntentService }.forEach { it.first.destroy() }
        }

        /** The text a user sees: visible TextViews and Compose semantics (texts, content descriptions). */
        fun visibleText(activity: Activity): List<String> {
            val out = mutableListOf<String>()
            fun walkNode(node: SemanticsNode) {
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { out.add(it.text) }
                node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { out.add(it) }
                node.children.forEach { walkNode(it) }
            }
            fun walk(v: View) {
                if (v.visibility != View.VISIBLE) return
                if (v is ViewRootForTest) walkNode(v.semanticsOwner.unmergedRootSemanticsNode)
                if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
                else if (!v.contentDescription.isNullOrBlank()) out.add(v.contentDescription.toString())
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(activity.window.decorView)
            return out
        }

        /** Draws the window's decor view onto a bitmap and saves it as target/<name>.png. */
        fun screenshot(activity: Activity, name: String): File {
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/$name.png")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            return file
        }
    }
}
