/*
 * Reports a failed subscription: after AppEvents.checkSession, the plan id and the possibly null
 * name, price and error message go to four helpers in turn, Firebase first; an exception stops the
 * calls after it.
 */
package br.com.brisatia.ubookapp.utils

suspend fun appEventsOnSubscriptionError(
    planId: String,
    planName: String?,
    planPrice: String?,
    errorMessage: String?
) {
    AppEvents.checkSession()
    FirebaseUtils.onSubscriptionError(planId, planName, planPrice, errorMessage)
    KochavaUtils.onSubscriptionError(planId, planName, planPrice, errorMessage)
    FacebookUtils.onSubscriptionError(planId, planName, planPrice, errorMessage)
    CleverTapUtils.onSubscriptionError(planId, planName, planPrice, errorMessage)
}
