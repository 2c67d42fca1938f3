/*
 * Checks three refusals through the screens: a wrong password, an e-mail already taken at sign-up
 * and a wrong SMS code. Each test asserts the message in the latest dialog. It also checks that
 * nobody is logged in or no duplicate row appears, and that the app stays on the same screen.
 */
package br.com.brisatia.ubookapp.account

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.account.User.follow
import br.com.brisatia.ubookapp.account.User.tap
import br.com.brisatia.ubookapp.account.User.text
import br.com.brisatia.ubookapp.account.User.type
import br.com.brisatia.ubookapp.ui.start.loginmobile.views.activity.StartLoginMobileActivity
import br.com.brisatia.ubookapp.ui.start.signup.views.activity.StartSignUpActivity
import com.brisatia.helper.CustomerHelper
import host.AppHost
import host.CoreStore
import host.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** What the server refuses, and what the user then sees. */
@RunWith(HostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountRulesTest {
    @Test
    fun aWrongPasswordShowsTheLogInFailure() {
        var screen = AppHost.launch()
        tap(screen, text(R.string.home_marketplace_selector_label))
        screen = follow(screen)
        tap(screen, text(R.string.marketplace_title_pt))
        screen = follow(screen)
        tap(screen, text(R.string.button_login))
        // The e-mail login screen, reached the same way as the account jobs' e-mail login helper
        // does.
        screen = follow(screen)

        type(screen, "ana@example.com", "secret999")
        tap(screen, text(R.string.button_login))

        assertTrue(User.dialogText().toString(), User.dialogText().contains(text(R.string.login_fail)))
        assertFalse(CustomerHelper.isLogged())
        // The failed attempt started no activity; follow is not called here, so the queue is read
        // directly.
        assertEquals(null, shadowOf(User.app).nextStartedActivity)
    }

    @Test
    fun signingUpWithATakenEmailShowsTheServersMessage() {
        var screen = AppHost.launch()
        tap(screen, text(R.string.button_start))
        screen = follow(screen)

        // The e-mail belongs to a seeded account.
        type(screen, "Ana", "ana@example.com", "pass1234", "pass1234")
        User.tick(screen)
        tap(screen, text(R.string.button_confirm))

        assertTrue(User.dialogText().toString(), User.dialogText().contains("This e-mail is already in use"))
        // follow returns the same screen when nothing was started.
        assertTrue(follow(screen) is StartSignUpActivity)
        // Exactly one account still holds the e-mail, so the refused sign-up added no row.
        assertEquals(1, CoreStore.table("accounts").count { it.getJSONObject("customer").getString("email") == "ana@example.com" })
    }

    @Test
    fun aWrongSmsCodeIsRefused() {
        var screen = AppHost.launch()
        tap(screen, text(R.string.button_login))
        screen = follow(screen)
        type(screen, "11", "912345678")
        tap(screen, text(R.string.nextButton))
        val code = CoreStore.find("smsCodes", "phone", "11912345678")!!.getString("code")

        // Picks a code that always differs from the stored one: 000001 when the stored code is
        // 000000, and 000000 otherwise.
        type(screen, if (code == "000000") "000001" else "000000")
        tap(screen, text(R.string.next))

        assertTrue(User.dialogText().toString(), User.dialogText().contains("The code is not valid"))
        assertFalse(CustomerHelper.isLogged())
        assertTrue(follow(screen) is StartLoginMobileActivity)
    }
}
