/*
 * Runs end-to-end user journeys against the seeded catalogue through the Browse helpers. Each test
 * logs in and launches the main screen, then reaches a screen by tapping cards, tabs or rows. It
 * then checks what is shown, what the repository stored or which intent the app started. Fragment
 * views are re-read through lambdas, since they may be rebuilt while data loads. The tall screen
 * qualifier lays out more of each page at once, which matters because the helpers see only views
 * that are laid out and visible. NUMBER_WORDS maps the kids number pad's positions to their word
 * strings.
 */
package br.com.brisatia.ubookapp.browse

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.browse.Browse.carousel
import br.com.brisatia.ubookapp.browse.Browse.follow
import br.com.brisatia.ubookapp.browse.Browse.loginAndLaunch
import br.com.brisatia.ubookapp.browse.Browse.resumed
import br.com.brisatia.ubookapp.browse.Browse.shown
import br.com.brisatia.ubookapp.browse.Browse.tap
import br.com.brisatia.ubookapp.browse.Browse.tapCompose
import br.com.brisatia.ubookapp.browse.Browse.tapItem
import br.com.brisatia.ubookapp.browse.Browse.texts
import br.com.brisatia.ubookapp.browse.Browse.waitFor
import br.com.brisatia.ubookapp.enums.ShareSocialNetwork
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import br.com.brisatia.ubookapp.ui.activity.VoucherActivity
import br.com.brisatia.ubookapp.ui.fragment.CategoryFragment
import br.com.brisatia.ubookapp.ui.fragment.ExploreFragment
import br.com.brisatia.ubookapp.ui.fragment.FeaturedFragmentForTabHome
import br.com.brisatia.ubookapp.ui.fragment.MyProductListFragment
import br.com.brisatia.ubookapp.ui.fragment.ProductListFragment
import br.com.brisatia.ubookapp.ui.fragment.SearchFragmentNotFullContent
import br.com.brisatia.ubookapp.ui.kids.activity.KidsMainActivity
import br.com.brisatia.ubookapp.ui.kids.fragment.KidsDialogFragment
import br.com.brisatia.ubookapp.ui.kids.fragment.KidsFeaturedFragment
import br.com.brisatia.ubookapp.ui.news.views.FeaturedFragmentForId
import br.com.brisatia.ubookapp.ui.product.details.views.ProductDetailsFragment
import br.com.brisatia.ubookapp.ui.product.details.views.ProductDetailsMoreInfoFragment
import br.com.brisatia.ubookapp.ui.sharestory.product.views.ShareStoryForProductActivity
import br.com.brisatia.ubookapp.web.WebAppInterface
import com.brisatia.helper.ApplicationDataHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.ProductSystemService
import com.cioccarellia.kite.Kite
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import host.AppHost
import host.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Each browse job from the main screen, as a user reaches it, on the seeded catalogue. */
@RunWith(HostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
class BrowseJobsTest {

    @Test
    fun theHomeTabListsASeededSectionAndACardOpensTheProductWithItsChapters() {
        val activity = loginAndLaunch()
        val home = resumed<FeaturedFragmentForTabHome>(activity)

        // The carousel is found by its section title, then the card by its title, scrolling the
        // carousel until that card is bound.
        tapItem(carousel({ home.requireView() }, "Popular audiobooks"), "The Lighthouse Keeper")

        val details = resumed<ProductDetailsFragment>(activity)
        // Waiting for the last chapter means the chapter list has loaded before the snapshot of
        // texts is taken below.
        shown({ details.requireView() }, "Chapter 3: The Ship")
        val shownTexts = texts(details.requireView())
        // texts sees only visible views, so every expected title must be on screen at the test's
        // screen size, not just in an adapter.
        assertTrue(shownTexts.toString(), shownTexts.containsAll(listOf("The Lighthouse Keeper", "Chapter 1: The Lamp", "Chapter 2: The Storm")))
    }

    @Test
    fun aLayoutBannerOpensItsFeaturedPage() {
        val activity = loginAndLaunch()
        val home = resumed<FeaturedFragmentForTabHome>(activity)
        // The pager may appear after the fragment resumes, so it is polled for.
        val pager = waitFor("banner") { home.requireView().findViewById<ViewPager>(R.id.viewPager) }

        // Page 1 is selected directly, and the banner is then matched inside the pager only, by
        // its text or a content description starting with it.
        pager.currentItem = 1
        shown({ pager }, "Summer picks").performClick()

        val page = resumed<FeaturedFragmentForId>(activity)
        val picks = carousel({ page.requireView() }, "Summer picks")
        // The featured page reuses the carousel layout, so the same finder works on it. The seeded
        // section holds three products.
        assertEquals(3, picks.adapter!!.itemCount)
        assertEquals("Summer picks", Browse.text(page.requireView(), R.id.tvTitle))
    }

    @Test
    fun exploreListsTheCategoriesAndACategoryItsProducts() {
        val activity = loginAndLaunch()
        // Setting selectedItemId on the right bar switches tabs as a tap would, through the bar's
        // selection listener.
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation_right).selectedItemId = R.id.tab_explore_right

        val explore = resumed<ExploreFragment>(activity)
        // Waiting for one category shows the list has loaded before another is tapped. tap then
        // climbs to the clickable row.
        shown({ explore.requireView() }, "Science")
        tap({ explore.requireView() }, "Fiction")

        val category = resumed<CategoryFragment>(activity)
        shown({ category.requireView() }, "Mystery")
        // The subcategory opens ProductListFragment, whose listing must include the subcategory's
        // titles and exclude one from elsewhere.
        tap({ category.requireView() }, "Adventure")

        val products = resumed<ProductListFragment>(activity)
        shown({ products.requireView() }, "River Tales: Part One")
        val listed = texts(products.requireView())
        assertTrue(listed.toString(), listed.contains("A Garden in Three Seasons"))
        // This negative check shows the list is filtered by the subcategory rather than showing
        // the whole catalogue.
        assertFalse(listed.toString(), listed.contains("The Lighthouse Keeper"))
    }

    @Test
    fun aSearchFindsASeededTitleByAWordOfIt() {
        val activity = loginAndLaunch()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation_right).selectedItemId = R.id.tab_explore_right
        val explore = resumed<ExploreFragment>(activity)
        // The explore page's search row shares the id edQuery with the search fragment's input.
        // Clicking it opens that fragment instead of typing in place.
        waitFor("search row") { explore.requireView().findViewById<View>(R.id.edQuery) }.performClick()

        val search = resumed<SearchFragmentNotFullContent>(activity)
        val query = search.requireView().findViewById<EditText>(R.id.edQuery)
        query.setText("lighthouse")
        // The query is submitted through the editor action, as the keyboard's search key would do
        // it.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)

        shown({ search.requireView() }, "The Lighthouse Keeper")
        // A seeded title without the word must not be listed, so the search really filters.
        assertFalse(texts(search.requireView()).contains("Stars Over the Valley"))
    }

    @Test
    fun thePodcastDetailsShowItsEpisodesAndInfo() {
        val activity = loginAndLaunch()
        val home = resumed<FeaturedFragmentForTabHome>(activity)
        tapItem(carousel({ home.requireView() }, "Podcasts"), "Morning Science")

        val details = resumed<ProductDetailsFragment>(activity)
        shown({ details.requireView() }, "Episode 1: Magnets")
        // distinct drops the duplicates that texts yields when a row has both text and a matching
        // content description. The expected order is screen order, newest episode first.
        val episodes = texts(details.requireView()).filter { it.startsWith("Episode ") }.distinct()
        assertEquals(listOf("Episode 3: Rainbows", "Episode 2: Tides", "Episode 1: Magnets"), episodes)

        // The tab label is read from the string resources through Kite, so the test uses the same
        // text the tab shows.
        tap({ details.requireView() }, Kite.string[R.string.product_details_tab_more_info]!!)
        val info = resumed<ProductDetailsMoreInfoFragment>(activity)
        // The wait continues while the button exists but is not VISIBLE, so the click happens only
        // once it is shown.
        waitFor("more info button") { info.requireView().findViewById<View>(R.id.btMoreInfo).takeIf { it.visibility == View.VISIBLE } }.performClick()
        // ShadowDialog gives the most recently created dialog; isShowing rules out one that was
        // created and then dismissed.
        val dialog = waitFor("info dialog") { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        // The dialog's texts are joined, so the seeded credit can match inside a longer line.
        assertTrue(texts(dialog.window!!.decorView).joinToString().contains("Lab Radio 2025"))
    }

    @Test
    fun aProductAddedToMyListIsFoundInMyProductsAndRemovedAgain() {
        val activity = loginAndLaunch()
        val home = resumed<FeaturedFragmentForTabHome>(activity)
        tapItem(carousel({ home.requireView() }, "Popular audiobooks"), "The Lighthouse Keeper")
        val details = resumed<ProductDetailsFragment>(activity)
        // This button reference is kept and clicked again after the tab round trip below. That
        // relies on the same view still being attached to the details fragment.
        val favorite = waitFor("my list button") { details.requireView().findViewById<View>(R.id.btFavorite) }

        favorite.performClick()
        // The wait reads the repository rather than the screen, so the entry is stored before the
        // my products tab opens. 101 is this product's catalogue id, the one its shared address
        // ends in.
        waitFor("added") { MyProductRepository.hasByCatalogIdAndListId(101, -1).takeIf { it } }
        val bottomLeft = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation_left)
        bottomLeft.selectedItemId = R.id.tab_my_products_left
        val myProducts = resumed<MyProductListFragment>(activity)
        shown({ myProducts.requireView() }, "The Lighthouse Keeper")

        bottomLeft.selectedItemId = R.id.tab_home_left
        favorite.performClick()
        // The negated flag goes through takeIf, so the wait ends only once the entry is gone.
        waitFor("removed") { (!MyProductRepository.hasByCatalogIdAndListId(101, -1)).takeIf { it } }
        bottomLeft.selectedItemId = R.id.tab_my_products_left
        // The empty-state body appears once the list holds nothing, and the check after it
        // confirms the title itself is gone.
        shown({ myProducts.requireView() }, Kite.string[R.string.my_products_empty_result_body]!!)
        assertFalse(texts(myProducts.requireView()).contains("The Lighthouse Keeper"))
    }

    @Test
    fun theKidsButtonOpensKidsModeAndTheNumberPadLeadsBackToTheMainScreen() {
        val main = loginAndLaunch()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation_right).selectedItemId = R.id.tab_account_right
        // The account screen is Compose, so its kids option is found in the semantics tree and its
        // click action is invoked.
        tapCompose(main, Kite.string[R.string.account_option_go_to_kids]!!)

        // KidsMainActivity is built from the intent the account screen started, and kids mode must
        // be on afterwards.
        val kids = follow(main, KidsMainActivity::class.java)
        assertTrue(ApplicationDataHelper.isKidsMode())
        val pages = Browse.fragments(kids.supportFragmentManager).filterIsInstance<KidsFeaturedFragment>()
        // Each kids tab page is a KidsFeaturedFragment. They are listed parent-first in tab order,
        // and screenName tells them apart.
        assertEquals(listOf("kids-audiobooks", "kids-ebooks"), pages.map { it.screenName })
        shown({ pages[0].requireView() }, "The Little Red Boat")
        // Clicking the tab's own view selects it as a touch would, bringing the second page's
        // content into view.
        kids.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.view.performClick()
        shown({ pages[1].requireView() }, "Counting Clouds")

        // Back in kids mode does not leave directly. It shows KidsDialogFragment with three drawn
        // number words and a nine-key pad.
        kids.onBackPressed()
        val dialog = resumed<KidsDialogFragment>(kids).requireView()
        val pad = dialog.findViewById<RecyclerView>(R.id.rvNumberPad)
        // The three drawn numbers are read as words, in the order they must be entered.
        val words = listOf(R.id.tvRandomNumber1, R.id.tvRandomNumber2, R.id.tvRandomNumber3).map { Browse.text(dialog, it) }
        // A drawn number tapped twice is a wrong try, which starts the pad over.
        for (word in listOf(words[0], words[0], words[1]) + words) {
            // A word's index in NUMBER_WORDS is taken as its pad position: the word for five is
            // index 4, so item 4 is tapped. The six taps are w1, w1, w2, then w1, w2, w3, with the
            // drawn order last. A word not in the list gives -1, which has no view holder.
            val number = NUMBER_WORDS.indexOfFirst { Kite.string[it] == word }
            Browse.item(pad, number).findViewById<View>(R.id.numberPad).performClick()
        }

        // After the correct sequence the app starts MainActivity again, and follow checks it by
        // class name.
        follow(kids, MainActivity::class.java)
    }

    @Test
    fun shareGivesTheChooserTheProductsAddress() {
        val activity = loginAndLaunch()
        val home = resumed<FeaturedFragmentForTabHome>(activity)
        tapItem(carousel({ home.requireView() }, "Popular audiobooks"), "The Lighthouse Keeper")
        val details = resumed<ProductDetailsFragment>(activity)

        // The share button starts a chooser, which started picks up from the activity's queue.
        details.requireView().findViewById<View>(R.id.btShare).performClick()

        val chooser = waitFor("the chooser") { Browse.started(activity) }
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The real share intent travels as EXTRA_INTENT inside the chooser. Its text is the
        // marketplace address followed by /audiobook/ and the catalogue id, here /audiobook/101.
        val sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(MarketplaceHelper.getMarketplaceUrl() + "/audiobook/101", sent.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun theShareStoryScreenOpensWithTheProductsCover() {
        val main = loginAndLaunch()
        // The story screen is opened directly, using its own intent factory and the product loaded
        // from the service, rather than through a share button.
        val product = ProductSystemService.get(101, false, true).product
        val intent = ShareStoryForProductActivity.newIntent(main, ShareSocialNetwork.INSTAGRAM, product)
        val story = Robolectric.buildActivity(ShareStoryForProductActivity::class.java, intent).setup().get()

        // The cover's accessibility label joins the visible texts once the image is shown, which
        // marks the screen as loaded.
        waitFor("the cover") { AppHost.visibleText(story).takeIf { Kite.string[R.string.accessibility_product_cover_image] in it } }
        tapCompose(story, Kite.string[R.string.button_share]!!)

        val sticker = File(EnvironmentHelper.getTempFilePath("share-to-story"))
        // Sharing first writes the cover into the share-to-story temp folder. The wait ends when
        // one non-empty file exists there.
        waitFor("the cover saved as the sticker") { sticker.listFiles()?.firstOrNull { it.length() > 0 } }
        val notInstalled = Kite.string[R.string.error_generic_external_application_is_not_installed]
        // No app that takes the story is installed on the test device, so sharing ends with a
        // dialog whose texts include the not-installed message.
        waitFor("no story app") { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && notInstalled in texts(it.window!!.decorView) } }
    }

    @Test
    fun theSubscriptionPopupAnswersThePagesCalls() {
        val activity = loginAndLaunch()
        val home = resumed<FeaturedFragmentForTabHome>(activity)
        // This product is locked for the test customer, so its details show a subscribe button, as
        // BrowseRulesTest checks.
        tapItem(carousel({ home.requireView() }, "Popular audiobooks"), "Stars Over the Valley")
        val details = resumed<ProductDetailsFragment>(activity)
        waitFor("subscribe") { details.requireView().findViewById<View>(R.id.btSubscribe) }.performClick()

        val popup = waitFor("the popup") { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        val page = popup.findViewById<WebView>(R.id.webView)
        // The interface registered under the name AndroidApp is fetched from the shadow WebView
        // and called directly, in place of the page's JavaScript.
        val app = shadowOf(page).getJavascriptInterface("AndroidApp") as WebAppInterface
        // The token handed to the page must be the logged-in customer's.
        assertEquals("token-1001", app.getCustomerToken())
        // Choosing the voucher method from the page must close the popup and then start
        // VoucherActivity, both checked below.
        app.goToSubscriptionByMethod("voucher", null)

        waitFor("popup closed") { popup.takeIf { !it.isShowing } }
        assertEquals(VoucherActivity::class.java.name, waitFor("voucher screen") { Browse.started(activity) }.component?.className)
    }

    private companion object {
        /**
         * Index i holds the word for pad position i, from one at 0 to nine at 8.
         */
        val NUMBER_WORDS = listOf(R.string.kids_number_pad_number_one, R.string.kids_number_pad_number_two, R.string.kids_number_pad_number_three,
            R.string.kids_number_pad_number_four, R.string.kids_number_pad_number_five, R.string.kids_number_pad_number_six,
            R.string.kids_number_pad_number_seven, R.string.kids_number_pad_number_eight, R.string.kids_number_pad_number_nine)
    }
}
