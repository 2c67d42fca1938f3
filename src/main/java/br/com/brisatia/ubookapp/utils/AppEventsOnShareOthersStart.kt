/*
 * Calls AppEvents.checkSession, then passes the possibly null product reference being shared to
 * four tracking helpers in sequence.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.domain.ReferenceProduct

suspend fun appEventsOnShareOthersStart(refProduct: ReferenceProduct?) {
    AppEvents.checkSession()
    FacebookUtils.onShareOthersStart(refProduct)
    FirebaseUtils.onShareOthersStart(refProduct)
    KochavaUtils.onShareOthersStart(refProduct)
    CleverTapUtils.onShareOthersStart(refProduct)
}
