/*
 * Plain mutable fields with no synchronization: the callers decide when each flag is set and
 * cleared and who drains the list.
 */
package br.com.brisatia.ubookapp.data

import com.android.billingclient.api.Purchase

/**
 * Billing state shared by the activities: the purchases waiting to be sent to the server, whether
 * a loop is sending them, and whether the next purchase update answers a purchase the user just
 * started.
 */
class PurchaseData {
    val purchasesToProcess = ArrayList<Purchase>()
    var isProcessingPurchases = false
    var isStartingPurchase = false
}
