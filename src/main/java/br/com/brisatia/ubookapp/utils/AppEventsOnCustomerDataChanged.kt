/*
 * Notifies the Crashlytics, Firebase, Kochava and CleverTap helpers of changed customer data,
 * without a session check.
 */
package br.com.brisatia.ubookapp.utils

fun onCustomerDataChanged() {
    CrashlyticsUtils.onCustomerDataChanged()
    FirebaseUtils.onCustomerDataChanged()
    KochavaUtils.onCustomerDataChanged()
    CleverTapUtils.onCustomerDataChanged()
}
