/*
 * After AppEvents.checkSession, passes the possibly null product reference unchanged to four
 * tracking helpers, one after another.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.domain.ReferenceProduct

suspend fun appEventsOnRemoveFromList(refProduct: ReferenceProduct?) {
    AppEvents.checkSession()
    FacebookUtils.onRemoveFromList(refProduct)
    FirebaseUtils.onRemoveFromList(refProduct)
    KochavaUtils.onRemoveFromList(refProduct)
    CleverTapUtils.onRemoveFromList(refProduct)
}
