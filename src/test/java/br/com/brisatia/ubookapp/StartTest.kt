package br.com.brisatia.ubookapp

import androidx.test.core.app.ApplicationProvider
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import br.com.brisatia.ubookapp.ui.start.intro.views.activity.StartIntroActivity
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.CustomerSystemService
import host.AppHost
import host.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(HostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    private fun text(id: Int) = ApplicationProvider.getApplicationContext<android.content.Context>().getString(id)

    @Test
    fun withNobodyLoggedInTheStartReachesTheIntroSlides() {
        val activity = AppHost.launch()

        assertTrue(activity is StartIntroActivity)
        val shown = AppHost.visibleText(activity)
        assertTrue(shown.toString(), shown.contains(text(R.string.home_slide_page_title_1)))
        assertTrue(shown.toString(), shown.contains(text(R.string.button_login)))
        assertTrue(shown.toString(), shown.contains(text(R.string.button_start)))
    }

    @Test
    fun aLoggedInCustomerReachesTheMainScreen() {
        val login = CustomerSystemService.login("ana@example.com", "secret123", "")
        assertTrue(login.response.success)
        CustomerHelper.onCustomerLogin(login.customer)

        val activity = AppHost.launch()

        assertEquals(MainActivity::class.java, activity.javaClass)
        assertTrue((activity as MainActivity).fragment!!.isAdded)
    }
}
