package br.com.brisatia.ubookapp.browse

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.browse.Browse.carousel
import br.com.brisatia.ubookapp.browse.Browse.loginAndLaunch
import br.com.brisatia.ubookapp.browse.Browse.resumed
import br.com.brisatia.ubookapp.browse.Browse.shown
import br.com.brisatia.ubookapp.browse.Browse.tapItem
import br.com.brisatia.ubookapp.browse.Browse.texts
import br.com.brisatia.ubookapp.browse.Browse.waitFor
import br.com.brisatia.ubookapp.ui.fragment.FeaturedFragmentForTabHome
import br.com.brisatia.ubookapp.ui.news.views.FeaturedFragmentForId
import br.com.brisatia.ubookapp.ui.product.details.views.ProductDetailsFragment
import host.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Each browse job from the main screen, as a user reaches it, on the seeded catalogue. */
@RunWith(HostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
class BrowseJobsTest {

    @Test
    fun theHomeTabListsASeededSectionAndACardOpensTheProductWithItsChapters() {
        val activity = loginAndLaunch()
        val home = resumed<FeaturedFragmentForTabHome>(activity)

        tapItem(carousel({ home.requireView() }, "Popular audiobooks"), "The Lighthouse Keeper")

        val details = resumed<ProductDetailsFragment>(activity)
        shown({ details.requireView() }, "Chapter 3: The Ship")
        val shownTexts = texts(details.requireView())
        assertTrue(shownTexts.toString(), shownTexts.containsAll(listOf("The Lighthouse Keeper", "Chapter 1: The Lamp", "Chapter 2: The Storm")))
    }

    @Test
    fun aLayoutBannerOpensItsFeaturedPage() {
        val activity = loginAndLaunch()
        val home = resumed<FeaturedFragmentForTabHome>(activity)
        val pager = waitFor("banner") { home.requireView().findViewById<ViewPager>(R.id.viewPager) }

        pager.currentItem = 1
        shown({ pager }, "Summer picks").performClick()

        val page = resumed<FeaturedFragmentForId>(activity)
        val picks = carousel({ page.requireView() }, "Summer picks")
        assertEquals(3, picks.adapter!!.itemCount)
        assertEquals("Summer picks", Browse.text(page.requireView(), R.id.tvTitle))
    }
}
