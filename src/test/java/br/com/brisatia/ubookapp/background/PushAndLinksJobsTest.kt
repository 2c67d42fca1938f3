/*
 * Covers the ways the app is entered from outside: a push message handled by the messaging
 * service, deep links and web links, and the install referrer read at first start. Links are
 * opened by resolving a browsable VIEW intent through the package manager's intent filters, as the
 * device would, and building the matching activity with Robolectric. The shown details are found
 * by walking every fragment for a ProductDetailsFragment and reading its product argument. The
 * referrer test registers a fake store package, service and binder with the shadow package manager
 * and application, so the app's bind is answered in-process.
 */
package br.com.brisatia.ubookapp.background

import android.app.Activity
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.Parcel
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.test.core.app.ApplicationProvider
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.FcmBackgroundService
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import br.com.brisatia.ubookapp.ui.activity.ProductDetailsActivity
import br.com.brisatia.ubookapp.ui.product.details.views.ProductDetailsFragment
import com.brisatia.domain.Product
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.CustomerSystemService
import com.google.firebase.messaging.RemoteMessage
import host.AppHost
import host.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

@RunWith(HostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PushAndLinksJobsTest {
    /**
     * A getter, so each read returns the current application instance.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    private fun logIn() = CustomerHelper.onCustomerLogin(CustomerSystemService.login("ana@example.com", "secret123", "").customer)

    /** Sends a VIEW intent as the device does: to the activity whose filters match it; null when none does. */
    private fun open(link: String): Activity? {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        // resolveActivity answers null when no filter matches, which the test for an unrouted site
        // page relies on.
        val target = app.packageManager.resolveActivity(intent, 0) ?: return null
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(target.activityInfo.name) as Class<out Activity>
        // The intent is pinned to the resolved class, and AppHost.settle() lets the activity's
        // startup work finish before it is returned.
        return Robolectric.buildActivity(type, intent.setClassName(app, target.activityInfo.name)).setup().get().also { AppHost.settle() }
    }

    private fun fragments(manager: FragmentManager): List<Fragment> = manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /** The product of the details screen the main screen shows, or null. */
    private fun productDetailsShown(activity: Activity): Product? =
        fragments((activity as FragmentActivity).supportFragmentManager).filterIsInstance<ProductDetailsFragment>().singleOrNull()
            ?.requireArguments()?.getParcelable("product", Product::class.java)

    @Test
    fun aPushForAProductPostsItsNotificationAndTappingItOpensTheProductsDetails() {
        logIn()
        // The message data: mt selects the product kind and catalog-id selects the product.
        val message = Bundle().apply {
            putString("mt", "product")
            putString("catalog-id", "101")
            putString("title", "New this week")
            putString("message", "The Lighthouse Keeper is here")
        }
        // The service is created as the system would create it and handed the message directly.
        Robolectric.buildService(FcmBackgroundService::class.java).create().get().onMessageReceived(RemoteMessage(message))

        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("New this week", shadowOf(notification).contentTitle)
        // The tap's intent is taken from the notification's PendingIntent and used to start
        // MainActivity, which must then start the details activity.
        val tap = shadowOf(notification.contentIntent).savedIntent
        val main = Robolectric.buildActivity(MainActivity::class.java, tap).setup().get()
        AppHost.settle()

        val details = shadowOf(main).nextStartedActivity
        assertEquals(ProductDetailsActivity::class.java.name, details.component!!.className)
        // The product reaches the details screen as a Parcelable extra.
        assertEquals(101L, details.getParcelableExtra("product", Product::class.java)!!.catalogId)
    }

    @Test
    fun aDeepLinkToAProductOpensItsDetails() {
        logIn()
        val main = open("brisatia-go://product/101")!!

        assertTrue(main is MainActivity)
        assertEquals(101L, productDetailsShown(main)?.catalogId)
        val shown = AppHost.visibleText(main).map { it.trim() }
        // Lines are trimmed before matching, and the whole list serves as the failure message.
        assertTrue(shown.toString(), shown.contains("A keeper counts ships through one long winter."))
    }

    @Test
    fun anAppLinkToAProductOpensItsDetails() {
        logIn()
        val main = open("https://www.brisatia.com/audiobook/101?utm_source=newsletter&utm_campaign=spring")!!

        assertTrue(main is MainActivity)
        assertEquals(101L, productDetailsShown(main)?.catalogId)
        // The link's utm query parameters are kept in appData.referenceUtm.
        assertEquals("newsletter", app.appData.referenceUtm?.utmSource)
    }

    @Test
    fun anUnknownLinkLeavesTheMainScreenAsItIs() {
        logIn()
        val main = open("brisatia-go://unknown/101")!!

        assertTrue(main is MainActivity)
        assertNull(productDetailsShown(main))
        // The unknown path must also start no other activity.
        assertNull(shadowOf(main).nextStartedActivity)
        // a page of the site that the app does not route is not sent to the app at all
        assertNull(open("https://www.brisatia.com/about"))
    }

    @Test
    fun theFirstStartReadsTheInstallReferrersCampaignOnce() {
        // Counts calls into the fake referrer service; exactly one is expected.
        var asked = 0
        val store = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        val pm = shadowOf(app.packageManager)
        // The store package must be installed, its service added and a filter registered for the
        // bind action, or the app's bind would not resolve.
        pm.installPackage(PackageInfo().apply {
            packageName = store.packageName
            @Suppress("DEPRECATION")
            versionCode = 80837300
            applicationInfo = ApplicationInfo().apply { packageName = store.packageName }
        })
        pm.addServiceIfNotPresent(store)
        pm.addIntentFilterForService(store, IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"))
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(store), store,
            // the store's referrer service: its one call answers the referrer the app was installed with
            object : Binder() {
                override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                    asked++
                    reply!!.writeNoException()
                    reply.writeInt(1)
                    Bundle().apply { putString("install_referrer", "utm_source=partner&utm_medium=banner") }.writeToParcel(reply, 0)
                    return true
                }
            })

        // Runs pending main-looper work before the customer logs in and the app starts.
        ShadowLooper.idleMainLooper()
        logIn()
        AppHost.launch()

        // One call in total means the referrer was asked once. The helper's flag records that it
        // has been collected.
        assertEquals(1, asked)
        assertEquals("partner", app.appData.referenceUtm?.utmSource)
        assertEquals("banner", app.appData.referenceUtm?.utmMedium)
        assertTrue(SharedDataHelper.getCollectedInstallReferrer())
    }
}
