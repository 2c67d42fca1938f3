/*
 * Drives purchase, voucher, licence and settings flows through the Screens helpers. Results are
 * checked in CoreStore tables, in ApplicationCore's shared customer and in the latest dialog's
 * text. Subscription tests call the plans page's bridge with a method name and a JSON plan code.
 * The first two tests differ only in BillingShadows.paid, and their outcomes flip between the
 * cancelled message with nothing stored and an uploaded purchase with a subscribed customer. Each
 * step is followed by AppHost.settle before its outcome is read.
 */
package br.com.brisatia.ubookapp.purchase

import android.app.job.JobScheduler
import android.view.View
import android.widget.EditText
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.account.User.dialogText
import br.com.brisatia.ubookapp.account.User.follow
import br.com.brisatia.ubookapp.account.User.tapDialog
import br.com.brisatia.ubookapp.account.User.text
import br.com.brisatia.ubookapp.enums.JobEnum
import br.com.brisatia.ubookapp.purchase.Screens.exchangeFor
import br.com.brisatia.ubookapp.purchase.Screens.licenceBook
import br.com.brisatia.ubookapp.purchase.Screens.licenceList
import br.com.brisatia.ubookapp.purchase.Screens.plansPage
import br.com.brisatia.ubookapp.purchase.Screens.profileTab
import br.com.brisatia.ubookapp.purchase.Screens.setting
import br.com.brisatia.ubookapp.purchase.Screens.settingsScreen
import br.com.brisatia.ubookapp.ui.activity.ProductDetailsActivity
import br.com.brisatia.ubookapp.ui.activity.VoucherActivity
import br.com.brisatia.ubookapp.ui.digitallicense.exchange.views.DigitalLicenseExchangeActivity
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Product
import com.brisatia.helper.SharedDataHelper
import host.AppHost
import host.BillingShadows
import host.CoreStore
import host.HostRunner
import host.PurchaseShadows.ShadowDigitalLicenseSystemService
import host.PurchaseShadows.ShadowVoucherSystemService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Each purchase, voucher, licence and settings job as a user does it, from the app's start. */
@RunWith(HostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PurchaseJobsTest {
    @Test
    fun subscribingUnpaidShowsTheCancelledMessageAndSendsNothing() {
        val main = profileTab()

        // The plan code goes to the bridge method as a JSON string, as the page itself passes it.
        plansPage(main).goToSubscriptionByMethod("google-iab", """{"billingCode":"plan.monthly"}""")
        AppHost.settle()

        assertTrue(dialogText().toString(), dialogText().contains(text(R.string.dialog_subscription_iab_purchase_error_user_canceled)))
        // Nothing is written to either table, and the customer stays unsubscribed.
        assertTrue(CoreStore.table("purchases").isEmpty())
        assertTrue(CoreStore.table("storePurchases").isEmpty())
        assertFalse(ApplicationCore.shared().customer.hasSubscription)
    }

    @Test
    fun aPaidSubscriptionIsSentToTheCoreAndTheCustomerIsSubscribed() {
        BillingShadows.paid = true
        val main = profileTab()

        plansPage(main).goToSubscriptionByMethod("google-iab", """{"billingCode":"plan.monthly"}""")
        // This step gets a longer settle, 4000, than the unpaid case, which uses the default.
        AppHost.settle(4000)

        assertTrue(dialogText().toString(), dialogText().contains(text(R.string.dialog_subscription_iab_purchase_success)))
        // single() fails if the purchase was recorded more than once or not at all.
        val recorded = CoreStore.table("purchases").single()
        assertTrue(recorded.optBoolean("uploaded"))
        val taken = CoreStore.table("storePurchases").single()
        // The matching order id ties the app's purchase record to the core's store purchase. That
        // purchase is credited to customer 1001, the same id the voucher and licence tests use.
        assertEquals(recorded.optString("orderId"), taken.optString("orderId"))
        assertEquals(1001L, taken.optLong("customerId"))
        val customer = ApplicationCore.shared().customer
        assertTrue(customer.hasSubscription)
        assertEquals("Monthly plan", customer.subscription.planName)
    }

    @Test
    fun restoringWithNoPurchasesShowsItsMessage() {
        val settings = settingsScreen()

        setting(settings, "retrieveGooglePurchases").performClick()
        // The click leaves a pending job under PROCESS_IAB_BACKGROUND_SERVICE's id. runPendingWork
        // then runs it, and the no-purchases message is read after that.
        assertNotNull(settings.getSystemService(JobScheduler::class.java).getPendingJob(JobEnum.PROCESS_IAB_BACKGROUND_SERVICE.id))
        AppHost.runPendingWork()
        AppHost.settle()

        assertTrue(dialogText().toString(), dialogText().contains(text(R.string.recovery_iab_purchases_without_purchases)))
    }

    @Test
    fun aVoucherIsRefusedWithTheServersMessageUnlessItWasRegistered() {
        val settings = settingsScreen()
        setting(settings, "useVoucher").performClick()
        val voucher = follow(settings)
        assertTrue(voucher is VoucherActivity)
        // The accept checkbox is ticked once, before any code is tried.
        voucher.findViewById<View>(R.id.checkBoxAcceptVoucher).performClick()
        // This helper fills the field, confirms and settles, so each attempt's dialog is read
        // after its own submit.
        fun redeem(code: String) {
            voucher.findViewById<EditText>(R.id.voucherField).setText(code)
            voucher.findViewById<View>(R.id.btConfirm).performClick()
            AppHost.settle()
        }

        // An unknown code brings the server's message naming the code, and an empty code brings
        // the prompt to enter one. Neither attempt subscribes the customer.
        redeem("SUMMER10")
        assertTrue(dialogText().toString(), dialogText().contains("The voucher SUMMER10 does not exist"))
        redeem("")
        assertTrue(dialogText().toString(), dialogText().contains("Enter the voucher code"))
        assertFalse(ApplicationCore.shared().customer.hasSubscription)

        // After WELCOME30 is registered with argument 1, the same redeem succeeds. The customer
        // gets the monthly plan, and the voucher row records 1001 as usedBy.
        ShadowVoucherSystemService.register("WELCOME30", 1)
        redeem("WELCOME30")

        assertTrue(ApplicationCore.shared().customer.hasSubscription)
        assertEquals("Monthly plan", ApplicationCore.shared().customer.subscription.planName)
        assertEquals(1001L, CoreStore.find("vouchers", "code", "WELCOME30").optLong("usedBy"))
    }

    @Test
    fun theLicenceListShowsAGrantedLicenceAndExchangingItSelectsTheBook() {
        // Gives customer 1001 a licence on catalog item 301, with 900 as the third argument, so
        // the list shows that book.
        ShadowDigitalLicenseSystemService.grant(1001, 301, 900)
        val list = licenceList()
        assertTrue(AppHost.visibleText(list).toString(), AppHost.visibleText(list).contains("A Garden in Three Seasons"))

        val book = licenceBook(list)
        book.findViewById<View>(R.id.exchangeableProductButton).performClick()
        val exchange = follow(book)
        assertTrue(exchange is DigitalLicenseExchangeActivity)
        // Exchanging for the first book found by "Quiet" moves the single bundle licence from item
        // 301 to item 302.
        exchangeFor(exchange, "Quiet")

        assertTrue(dialogText().toString(), dialogText().contains(text(R.string.digital_license_exchange_success_message)))
        assertEquals(302L, ApplicationCore.shared().customer.bundleDigitalLicenses.single().product.catalogId)
        // Once OK is tapped, the exchange screen's next started activity is the product details.
        // It carries the chosen product as the "product" parcelable extra.
        tapDialog(text(R.string.dialog_ok_button))
        val details = shadowOf(exchange).nextStartedActivity
        assertEquals(ProductDetailsActivity::class.java.name, details.component!!.className)
        assertEquals("The Quiet Engine", details.getParcelableExtra("product", Product::class.java)!!.title)
    }

    @Test
    fun settingsChangeThePlayerSpeedAndWifiOnlyDownloadsAndReadThemBack() {
        val main = profileTab()
        var settings = settingsScreen(main)
        val speed = setting(settings, "speedPref") as ListPreference
        // callChangeListener runs the preference's listener, and the value is stored only if the
        // listener accepts it, which is the same order a user's pick follows.
        if (speed.callChangeListener("1.5")) speed.value = "1.5"
        // Clicking the checkbox preference toggles it on from its unchecked start.
        setting(settings, "prefChoiceOfDownloadNetwork").performClick()

        assertEquals(1.5f, SharedDataHelper.getPlayerSpeedValue())
        assertTrue(SharedDataHelper.getDownloadOnlyOnWifi())

        // The screen is finished and built again, so the checks show the values are read back.
        // They include the "1.5x" text rendered on screen.
        settings.finish()
        settings = settingsScreen(main)
        assertEquals("1.5", (setting(settings, "speedPref") as ListPreference).value)
        assertTrue((setting(settings, "prefChoiceOfDownloadNetwork") as CheckBoxPreference).isChecked)
        assertTrue(AppHost.visibleText(settings).contains("1.5x"))
    }
}
