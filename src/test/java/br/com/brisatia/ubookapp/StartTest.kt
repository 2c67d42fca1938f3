/*
 * Launches the app in the host and checks where the start leads. With no session it lands on the
 * intro slides, which offer login, start and a marketplace choice. After a seeded account logs in,
 * it reaches the main screen, whose home tab shows seeded sections and covers loaded from the
 * media server.
 */
package br.com.brisatia.ubookapp

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.graphics.drawable.toBitmap
import androidx.test.core.app.ApplicationProvider
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import br.com.brisatia.ubookapp.ui.fragment.MainFragmentForBrisatiaGo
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
import java.io.File

@RunWith(HostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    /**
     * Resolves a string resource against the application context, so assertions follow the app's
     * current texts.
     */
    private fun text(id: Int) = ApplicationProvider.getApplicationContext<android.content.Context>().getString(id)

    @Test
    fun withNobodyLoggedInTheStartReachesTheIntroSlides() {
        val activity = AppHost.launch()

        assertTrue(activity is StartIntroActivity)
        val shown = AppHost.visibleText(activity)
        assertTrue(shown.toString(), shown.contains(text(R.string.home_slide_page_title_1)))
        assertTrue(shown.toString(), shown.contains(text(R.string.button_login)))
        assertTrue(shown.toString(), shown.contains(text(R.string.button_start)))
        // two marketplaces: the intro offers the choice, naming the current one
        assertTrue(shown.toString(), shown.contains(text(R.string.home_marketplace_selector_label)))
        assertTrue(shown.toString(), shown.contains(text(R.string.marketplace_title_br)))
    }

    @Test
    fun aLoggedInCustomerReachesTheMainScreen() {
        val login = CustomerSystemService.login("ana@example.com", "secret123", "")
        assertTrue(login.response.success)
        CustomerHelper.onCustomerLogin(login.customer)

        val activity = AppHost.launch()
        // Lets the main screen finish loading its home content before it is inspected.
        AppHost.settle()

        assertEquals(MainActivity::class.java, activity.javaClass)
        // fragment is nullable; the !! fails the test if the main screen has none.
        val main = (activity as MainActivity).fragment!!
        assertEquals(MainFragmentForBrisatiaGo::class.java, main.javaClass)
        assertTrue(main.isAdded)
        // the home tab shows the seeded featured sections and their products
        val shown = AppHost.visibleText(activity)
        assertTrue(shown.toString(), shown.contains("Popular audiobooks"))
        assertTrue(shown.toString(), shown.any { it.startsWith("The Lighthouse Keeper") })
        // the device is online: the covers are drawn from the media server
        fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        // Samples one pixel at the horizontal middle, one twentieth of the way down; on a 200 by
        // 300 bitmap that is (100, 15). The relative position lets bitmaps of different sizes be
        // compared.
        fun topMiddle(image: Bitmap) = image.getPixel(image.width / 2, image.height / 20)
        val cover = File("stubs/host/media/covers/audiobook.png").readBytes().let { topMiddle(BitmapFactory.decodeByteArray(it, 0, it.size)) }
        // Walks every view under the decor view and passes if any shown product image draws the
        // reference cover's pixel.
        assertTrue(views(activity.window.decorView).filter { it.id == R.id.ivProduct && it.isShown }
            .any { (it as ImageView).drawable?.let { drawn -> topMiddle(drawn.toBitmap()) } == cover })
    }
}
