/*
 * Checks the rules the browse journeys depend on, using the same Browse helpers. It covers the
 * premium badge and subscribe button for a product the customer may not play, and the not-found
 * state of a search with no match. It also covers removing a my-list entry from the my products
 * screen through its confirmation dialog. Each test checks both the screen and the service or
 * repository behind it, so a correct screen cannot hide a wrong stored state.
 */
package br.com.brisatia.ubookapp.browse

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.browse.Browse.carousel
import br.com.brisatia.ubookapp.browse.Browse.item
import br.com.brisatia.ubookapp.browse.Browse.loginAndLaunch
import br.com.brisatia.ubookapp.browse.Browse.resumed
import br.com.brisatia.ubookapp.browse.Browse.shown
import br.com.brisatia.ubookapp.browse.Browse.tap
import br.com.brisatia.ubookapp.browse.Browse.tapItem
import br.com.brisatia.ubookapp.browse.Browse.texts
import br.com.brisatia.ubookapp.browse.Browse.waitFor
import br.com.brisatia.ubookapp.ui.fragment.ExploreFragment
import br.com.brisatia.ubookapp.ui.fragment.FeaturedFragmentForTabHome
import br.com.brisatia.ubookapp.ui.fragment.MyProductListFragment
import br.com.brisatia.ubookapp.ui.fragment.SearchFragmentNotFullContent
import br.com.brisatia.ubookapp.ui.product.details.views.ProductDetailsFragment
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.ProductSystemService
import com.cioccarellia.kite.Kite
import com.google.android.material.bottomnavigation.BottomNavigationView
import host.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The rules the browse jobs rest on: paid content for a non-subscriber, an empty search, my list's entries. */
@RunWith(HostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
class BrowseRulesTest {

    @Test
    fun aPaidProductIsLockedForANonSubscriberAndItsDetailsOfferTheSubscription() {
        val activity = loginAndLaunch()
        val home = resumed<FeaturedFragmentForTabHome>(activity)
        val popular = carousel({ home.requireView() }, "Popular audiobooks")
        // The badge on card 0 must be INVISIBLE, not GONE, and the one on card 1 VISIBLE. item
        // scrolls the carousel so each card is bound before it is read.
        assertEquals(View.INVISIBLE, item(popular, 0).findViewById<View>(R.id.clPremiumOnly).visibility)
        assertEquals(View.VISIBLE, item(popular, 1).findViewById<View>(R.id.clPremiumOnly).visibility)

        tapItem(popular, "Stars Over the Valley")

        val top = resumed<ProductDetailsFragment>(activity).requireView()
        val subscribe = waitFor("subscribe button") { top.findViewById<View>(R.id.btSubscribe) }
        // For a locked product the subscribe button shows and play is GONE.
        assertEquals(View.VISIBLE, subscribe.visibility)
        assertEquals(View.GONE, top.findViewById<View>(R.id.btPlay).visibility)
        // The service must agree with the screen: product 102 is refused with the reason
        // unauthorized.
        assertEquals("unauthorized", CustomerSystemService.canAccessProduct(ProductSystemService.get(102, false, true).product).reason)
    }

    @Test
    fun aSearchThatMatchesNothingShowsTheNotFoundState() {
        val activity = loginAndLaunch()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation_right).selectedItemId = R.id.tab_explore_right
        // resumed runs inside the wait, so each poll looks at whichever explore fragment is
        // current.
        waitFor("search row") { resumed<ExploreFragment>(activity).requireView().findViewById<View>(R.id.edQuery) }.performClick()
        val search = resumed<SearchFragmentNotFullContent>(activity)
        val query = search.requireView().findViewById<EditText>(R.id.edQuery)

        query.setText("submarine")
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)

        // The not-found message comes from the string resources, and waiting for it also means the
        // search has finished.
        shown({ search.requireView() }, Kite.string[R.string.error_search_empty_result]!!)
        // Any text starting with The fails the test, the way the seeded titles checked here begin,
        // so no result row may remain behind the empty state.
        assertFalse(texts(search.requireView()).any { it.startsWith("The ") })
    }

    @Test
    fun aProductAddedFromItsCardIsListedInMyProductsAndGoneOnceRemovedThere() {
        val activity = loginAndLaunch()
        val home = resumed<FeaturedFragmentForTabHome>(activity)
        val card = item(carousel({ home.requireView() }, "Popular audiobooks"), 0)

        // The card's own add button is used here, not the details screen, and the repository is
        // polled until the entry is stored.
        card.findViewById<View>(R.id.btAddToMyProductList).performClick()
        waitFor("added") { MyProductRepository.hasByCatalogIdAndListId(101, -1).takeIf { it } }
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation_left).selectedItemId = R.id.tab_my_products_left
        val myProducts = resumed<MyProductListFragment>(activity)
        // views lists parents before children, so a row whose content description starts with the
        // title is found before its title TextView. btDelete is then searched in that view's
        // subtree.
        val entry = shown({ myProducts.requireView() }, "The Lighthouse Keeper")

        entry.findViewById<View>(R.id.btDelete).performClick()
        val confirm = waitFor("confirmation") { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        // The dialog's remove button is found by its resource text and tapped as a user would.
        tap({ confirm.window!!.decorView }, Kite.string[R.string.remove]!!)

        // The empty state shows the list refreshed, and the repository check confirms the removal
        // was stored.
        shown({ myProducts.requireView() }, Kite.string[R.string.my_products_empty_result_body]!!)
        assertFalse(MyProductRepository.hasByCatalogIdAndListId(101, -1))
    }
}
