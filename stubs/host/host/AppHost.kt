// Host runner: Robolectric plays the device. It starts the app as a launcher does (the Application
// named in the manifest, then the MAIN/LAUNCHER activity), follows the activities the app starts,
// prints the visible text of the screen it reaches and saves a PNG of it under target/.
// Start command: mvn -q test -Dtest=AppHost
package host

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.CustomerSystemService
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.model.FrameworkMethod
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream
import java.lang.reflect.Method

/**
 * Robolectric, but as a device does: the manifest's content providers are created before Application.onCreate,
 * binding a service of the manifest creates it and hands on its binder, and an uncaught exception is logged
 * as FATAL EXCEPTION and ends the process. Each test is a new app process: the reading SDK's set-once licence
 * options start unset, as they do in a new process (the app sets them again in Application.onCreate).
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
        val credentials = sandbox.robolectricClassLoader.loadClass("app.reader.LicenseCredentials")
        for (name in listOf("apiKey", "apiSecret")) credentials.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(environment, true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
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
                intent = shadowOf(app).nextStartedActivity ?: shadowOf(current.get()).nextStartedActivity
            }
            ShadowLooper.idleMainLooper()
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
