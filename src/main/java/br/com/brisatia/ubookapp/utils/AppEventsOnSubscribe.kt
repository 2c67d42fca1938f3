/*
 * Reports a subscription: after AppEvents.checkSession, it picks one action reference and sends it
 * with the plan and screen details to four helpers, starting with FirebaseUtils.
 */
package br.com.brisatia.ubookapp.utils

import br.com.brisatia.ubookapp.app.Application

import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen

suspend fun appEventsOnSubscribe(
    refAction: ReferenceAction?,
    planId: String,
    planName: String?,
    subscriptionId: Long?,
    refScreen: ReferenceScreen?
) {
    AppEvents.checkSession()
    // An action stored in the app data takes precedence over the one passed in
    val action = Application.instance.appData.referenceAction ?: refAction
    // All four helpers get the same chosen action, and refAction reaches them only when the stored
    // one is null.
    FirebaseUtils.onSubscribe(planId, planName, subscriptionId, action, refScreen)
    KochavaUtils.onSubscribe(planId, planName, subscriptionId, action, refScreen)
    FacebookUtils.onSubscribe(planId, planName, subscriptionId, action, refScreen)
    CleverTapUtils.onSubscribe(planId, planName, subscriptionId, action, refScreen)
}
