/*
 * Covers two refusals. A paid purchase of a plan code the server does not sell is recorded but not
 * uploaded, and the customer stays unsubscribed. A licence exchange search for a book outside the
 * licence's library shows the not-found message, and the licence stays on catalog item 301.
 */
package br.com.brisatia.ubookapp.purchase

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.account.User.dialogText
import br.com.brisatia.ubookapp.account.User.follow
import br.com.brisatia.ubookapp.account.User.text
import android.view.View
import br.com.brisatia.ubookapp.purchase.Screens.licenceBook
import br.com.brisatia.ubookapp.purchase.Screens.licenceList
import br.com.brisatia.ubookapp.purchase.Screens.search
import br.com.brisatia.ubookapp.purchase.Screens.plansPage
import br.com.brisatia.ubookapp.purchase.Screens.profileTab
import com.brisatia.core.ApplicationCore
import host.AppHost
import host.BillingShadows
import host.CoreStore
import host.HostRunner
import host.PurchaseShadows.ShadowDigitalLicenseSystemService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/** The checks the purchase and licence jobs rest on. */
@RunWith(HostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PurchaseRulesTest {
    @Test
    fun aPaidPurchaseOfAPlanTheServerDoesNotSellIsRefusedWithItsMessage() {
        BillingShadows.paid = true
        val main = profileTab()

        plansPage(main).goToSubscriptionByMethod("google-iab", """{"billingCode":"plan.weekly"}""")
        AppHost.settle(4000)

        assertTrue(dialogText().toString(), dialogText().contains(text(R.string.error_google_iab_invalid_plan)))
        // Unlike an accepted plan, the purchase row exists but its uploaded flag stays false.
        assertFalse(CoreStore.table("purchases").single().optBoolean("uploaded"))
        assertFalse(ApplicationCore.shared().customer.hasSubscription)
    }

    @Test
    fun aLicenceOffersNoBookOutsideItsLibrary() {
        ShadowDigitalLicenseSystemService.grant(1001, 301, 900)
        val book = licenceBook(licenceList())
        book.findViewById<View>(R.id.exchangeableProductButton).performClick()

        // search only types and submits the query and picks no row, so the not-found dialog is the
        // whole outcome.
        search(follow(book), "Birds")

        assertTrue(dialogText().toString(), dialogText().contains(text(R.string.error_product_not_found)))
        assertEquals(301L, ApplicationCore.shared().customer.bundleDigitalLicenses.single().product.catalogId)
    }
}
