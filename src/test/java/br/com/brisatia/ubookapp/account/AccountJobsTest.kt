/*
 * Drives each account flow the way a user does, starting from the launched app: it taps labels
 * taken from string resources and uses follow to get the screen that each tap opens. Each test
 * then checks the resulting customer in ApplicationCore and CustomerHelper, or the records in
 * CoreStore tables. Some of those tables the tests change before starting. emailLogInScreen
 * supplies the path to the e-mail login screen. logInAs logs an account in without any screen, so
 * that the app starts already logged in.
 */
package br.com.brisatia.ubookapp.account

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.account.User.follow
import br.com.brisatia.ubookapp.account.User.settle
import br.com.brisatia.ubookapp.account.User.tap
import br.com.brisatia.ubookapp.account.User.text
import br.com.brisatia.ubookapp.account.User.type
import br.com.brisatia.ubookapp.event.EventOpenAppRating
import br.com.brisatia.ubookapp.ui.activity.AssociateAccountActivity
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import br.com.brisatia.ubookapp.ui.activity.WebViewActivity
import br.com.brisatia.ubookapp.ui.fragment.WebViewFragment
import br.com.brisatia.ubookapp.ui.start.completeregistration.views.activity.StartCompleteRegistrationActivity
import br.com.brisatia.ubookapp.ui.start.intro.views.activity.StartIntroActivity
import br.com.brisatia.ubookapp.ui.start.login.views.activity.StartLoginActivity
import com.brisatia.core.ApplicationCore
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.CustomerSystemService
import host.AppHost
import host.CoreStore
import host.HostRunner
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Each account job as a user does it, from the app's start. */
@RunWith(HostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountJobsTest {
    /** The intro's marketplace selector: the "pt" marketplace logs in by e-mail. */
    private fun emailLogInScreen(): Activity {
        // Each tap is followed by follow, which turns the tapped screen into the screen it opened.
        var screen = AppHost.launch()
        tap(screen, text(R.string.home_marketplace_selector_label))
        screen = follow(screen)
        tap(screen, text(R.string.marketplace_title_pt))
        screen = follow(screen)
        tap(screen, text(R.string.button_login))
        return follow(screen)
    }

    /**
     * Uses the same service call that sign-up's check uses later, with an empty third argument,
     * and passes the returned customer to onCustomerLogin.
     */
    private fun logInAs(username: String, password: String) =
        CustomerHelper.onCustomerLogin(CustomerSystemService.login(username, password, "").customer)

    @Test
    fun logInWithEmailReachesTheMainScreen() {
        val login = emailLogInScreen()
        assertTrue(login is StartLoginActivity)

        type(login, "ana@example.com", "secret123")
        tap(login, text(R.string.button_login))

        // The screen after the login must be MainActivity, and the logged-in customer must carry
        // the typed e-mail.
        assertEquals(MainActivity::class.java, follow(login).javaClass)
        assertEquals("ana@example.com", ApplicationCore.shared().customer.email)
    }

    @Test
    fun forgotPasswordOpensTheMarketplacesPage() {
        val login = emailLogInScreen()

        tap(login, text(R.string.button_forgot_password))

        val page = follow(login)
        assertTrue(page is WebViewActivity)
        // The expected URL is the marketplace's production base URL followed by
        // "/forgotPassword/?target=app". A change to either the path or the query breaks this
        // check.
        assertEquals(ApplicationCore.shared().marketplace.productionBaseUrl + "/forgotPassword/?target=app",
            page.intent.getStringExtra(WebViewFragment.EXTRA_PARAM_URL))
        // The web page must also show the forgot-password title as visible text.
        assertTrue(AppHost.visibleText(page).contains(text(R.string.title_activity_forgot_password)))
    }

    @Test
    fun logInWithAnSmsCodeLogsInTheCustomerOfThatPhone() {
        // This path skips the marketplace selector, and the login button here leads to a phone
        // screen that takes an area code and a number.
        var screen = AppHost.launch()
        tap(screen, text(R.string.button_login))
        screen = follow(screen)

        type(screen, "11", "912345678")
        tap(screen, text(R.string.nextButton))
        // The code is stored under the area code and number joined with no separator: "11" plus
        // "912345678" gives "11912345678".
        val code = CoreStore.find("smsCodes", "phone", "11912345678")!!.getString("code")
        type(screen, code)
        tap(screen, text(R.string.next))

        // The token must be the one belonging to the account with that phone.
        assertEquals("token-1002", CustomerHelper.getToken())
        // this customer has no e-mail yet: the start asks for one
        assertEquals(StartCompleteRegistrationActivity::class.java, follow(screen).javaClass)
    }

    @Test
    fun signUpAddsAnAccountThatLogsIn() {
        var screen = AppHost.launch()
        tap(screen, text(R.string.button_start))
        screen = follow(screen)

        // Four values: nickname, e-mail, password and the same password again.
        type(screen, "Caio", "caio@example.com", "pass1234", "pass1234")
        User.tick(screen)
        tap(screen, text(R.string.button_confirm))

        assertEquals(MainActivity::class.java, follow(screen).javaClass)
        assertEquals("Caio", ApplicationCore.shared().customer.nickname)
        // Logging out and back in with the new credentials shows that the account itself was
        // stored, not just a session.
        CustomerSystemService.logout()
        assertTrue(CustomerSystemService.login("caio@example.com", "pass1234", "").response.success)
    }

    @Test
    fun completeRegistrationStoresTheEmail() {
        // This account is logged in by its phone number, and it has no e-mail.
        logInAs("+55 11 91234-5678", "secret456")
        val screen = AppHost.launch()
        assertTrue(screen is StartCompleteRegistrationActivity)
        // The empty e-mail must not be printed as the text "null".
        assertFalse(AppHost.visibleText(screen).contains("null"))

        type(screen, "rui@example.com")
        tap(screen, text(R.string.button_confirm))

        assertEquals(MainActivity::class.java, follow(screen).javaClass)
        // Checks the stored account record, not only the in-memory customer.
        val account = CoreStore.table("accounts").first { it.getJSONObject("customer").getLong("customerId") == 1002L }
        assertEquals("rui@example.com", account.getJSONObject("customer").getString("email"))
    }

    @Test
    fun theProfileShowsTheCustomerAndLogsOutToTheIntro() {
        logInAs("ana@example.com", "secret123")
        val main = AppHost.launch()

        main.findViewById<View>(R.id.tab_account_right).performClick()
        settle()
        val shown = AppHost.visibleText(main)
        // On failure, the message shows all the visible text.
        assertTrue(shown.toString(), shown.contains("Ana") && shown.contains("ana@example.com"))

        tap(main, text(R.string.account_option_logout))
        // The logout asks for confirmation in a dialog first.
        User.tapDialog(text(R.string.dialog_yes_button))

        assertFalse(CustomerHelper.isLogged())
        assertTrue(follow(main) is StartIntroActivity)
    }

    @Test
    fun logInWithGoogleReachesTheMainScreen() {
        // The device account is added before the login screen opens.
        User.addDeviceAccount("bia@example.com", "com.google")
        val login = emailLogInScreen()

        tap(login, "Google app")
        User.answerForResult(login)

        assertEquals(MainActivity::class.java, follow(login).javaClass)
        assertEquals("Bia", ApplicationCore.shared().customer.nickname)
    }

    @Test
    fun logInWithFacebookReachesTheMainScreen() {
        // The same device account address, registered under the account type that this test gives
        // the Facebook path.
        User.addDeviceAccount("bia@example.com", "com.facebook.auth.login")
        val login = emailLogInScreen()

        tap(login, "Facebook app")
        settle()

        assertEquals(MainActivity::class.java, follow(login).javaClass)
        assertEquals("Bia", ApplicationCore.shared().customer.nickname)
    }

    @Test
    fun linkingThenUnlinkingGoogleChangesTheProfile() {
        User.addDeviceAccount("ana@example.com", "com.google")
        logInAs("ana@example.com", "secret123")
        val main = AppHost.launch()
        main.findViewById<View>(R.id.tab_account_right).performClick()
        settle()
        tap(main, text(R.string.associated_accounts))
        val accounts = follow(main)
        assertTrue(accounts is AssociateAccountActivity)
        val unlink = accounts.findViewById<View>(R.id.tvDisassociateGoogle)
        // The unlink link starts hidden. Both linking and unlinking come from clicking the same
        // row, and the state decides which one happens.
        assertEquals(View.GONE, unlink.visibility)

        accounts.findViewById<View>(R.id.llGoogleAssociation).performClick()
        User.answerForResult(accounts)

        assertTrue(ApplicationCore.shared().customer.hasGoogle)
        assertEquals(View.VISIBLE, unlink.visibility)

        accounts.findViewById<View>(R.id.llGoogleAssociation).performClick()
        settle()

        assertFalse(ApplicationCore.shared().customer.hasGoogle)
        assertEquals(View.GONE, unlink.visibility)
    }

    @Test
    fun theRatingDialogAfterAChapterEndsSendsTheRating() {
        logInAs("ana@example.com", "secret123")
        AppHost.launch()
        // what the player does when a chapter ends
        assertTrue(CustomerHelper.canShowRatingDialog())
        EventBus.getDefault().post(EventOpenAppRating())
        settle()

        val dialog = ShadowDialog.getLatestDialog()
        // Three stars, then a catalog suggestion with free text.
        dialog.findViewById<RatingBar>(R.id.ratingBar).rating = 3f
        dialog.findViewById<View>(R.id.btSendRight).performClick()
        User.tapDialog(text(R.string.rating_suggestion_catalog))
        dialog.findViewById<EditText>(R.id.edSuggestionText).setText("More titles, please")
        dialog.findViewById<View>(R.id.btSendCentered).performClick()
        settle()

        // The stored rating carries the stars in "rate", the suggestion kind in "productSlug" and
        // the typed text in "productTitle".
        val rating = CoreStore.find("ratings", "customerId", 1001L)!!
        assertEquals(3, rating.getInt("rate"))
        assertEquals("catalog", rating.getString("productSlug"))
        assertEquals("More titles, please", rating.getString("productTitle"))
        assertTrue(User.dialogText().contains(text(R.string.rating_dialog_success_title)))
        // Once a rating is sent, the dialog is no longer offered.
        assertFalse(CustomerHelper.canShowRatingDialog())
    }

    @Test
    fun theRatingDialogClosedWhileItSendsOpensNoStorePage() {
        logInAs("ana@example.com", "secret123")
        AppHost.launch()
        EventBus.getDefault().post(EventOpenAppRating())
        settle()
        // Drains the activities started so far, so the final check sees only those started after
        // the cancel.
        while (shadowOf(User.app).nextStartedActivity != null) Unit

        val dialog = ShadowDialog.getLatestDialog()
        // Five stars this time; the check is that cancelling while the rating is being sent starts
        // no activity at all.
        dialog.findViewById<RatingBar>(R.id.ratingBar).rating = 5f
        dialog.findViewById<View>(R.id.btSendRight).performClick()
        dialog.cancel()
        settle()

        assertEquals(null, shadowOf(User.app).nextStartedActivity)
    }

    @Test
    fun npsSendsTheScore() {
        // a subscriber, as the survey goes to subscribers
        CoreStore.table("accounts").first { it.getJSONObject("customer").getLong("customerId") == 1001L }
            .getJSONObject("customer").put("hasSubscription", true)
        logInAs("ana@example.com", "secret123")
        val main = AppHost.launch() as FragmentActivity
        settle()

        // Found by the tag "nps" right after launch, because this account was made a subscriber
        // above.
        val nps = main.supportFragmentManager.findFragmentByTag("nps") as DialogFragment
        // Picks score 9, which is sent as the string "9".
        nps.requireView().findViewById<View>(R.id.clNps9).performClick()
        nps.requireView().findViewById<View>(R.id.btSubmit).performClick()
        settle()

        val sent = CoreStore.find("events", "type", "rate-nps")!!
        assertEquals("9", sent.getJSONObject("data").getString("rating"))
        // The event must be marked as uploaded, not merely stored.
        assertTrue(sent.getBoolean("uploaded"))
        assertEquals(text(R.string.message_nps_sent), ShadowToast.getTextOfLatestToast())
        assertFalse(CustomerHelper.canShowNpsDialog())
    }
}
