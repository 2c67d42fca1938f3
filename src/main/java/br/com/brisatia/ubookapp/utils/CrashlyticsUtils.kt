/*
 * Sets up Firebase Crashlytics and attaches session details to crash reports as custom keys.
 * enable must run first, because it fills the lateinit handle and sets the flag that
 * onCustomerDataChanged checks; until then that method returns without doing anything.
 * onCustomerDataChanged rewrites the accessibility, login, customer, subscription, marketplace and
 * store keys from the shared application state. storeSDKData records SDK initialization data and
 * device data as strings.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context

import br.com.brisatia.ubookapp.app.Application

import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.DeviceData
import com.brisatia.domain.InitializationData
import com.brisatia.helper.CustomerHelper

object CrashlyticsUtils {
    /**
     * Set only by enable; any use before that throws UninitializedPropertyAccessException, and
     * storeSDKData has no flag check to prevent it.
     */
    private lateinit var firebaseCrashlytics: FirebaseCrashlytics
    private var isEnabled = false

    fun enable(context: Context) {
        firebaseCrashlytics = FirebaseCrashlytics.getInstance()
        FirebaseApp.initializeApp(context)
        FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled = true
        isEnabled = true
    }

    fun forceCrash() {
        throw RuntimeException("This is a crash")
    }

    fun onCustomerDataChanged() {

        if (!isEnabled) {
            return
        }

        val isAccessibilityModeEnabled = AppUtil.isAccessibilityEnabled(Application.getInstance())
        // Stored as the strings YES or NO rather than as a boolean.
        if (isAccessibilityModeEnabled) firebaseCrashlytics.setCustomKey(
            "session-accessibility-mode-enabled",
            "YES"
        ) else firebaseCrashlytics.setCustomKey("session-accessibility-mode-enabled", "NO")
        // Customer keys are written only while logged in. When logged out, only the logged-in and
        // subscription flags are reset to false, so customer keys set by an earlier logged-in call
        // keep their old values.
        if (CustomerHelper.isLogged()) {
            firebaseCrashlytics.setUserId(CustomerHelper.getToken())
            firebaseCrashlytics.setCustomKey("session-token", CustomerHelper.getToken())
            firebaseCrashlytics.setCustomKey(
                "session-customer-name",
                ApplicationCore.shared().customer.name
            )
            firebaseCrashlytics.setCustomKey(
                "session-customer-email",
                ApplicationCore.shared().customer.email
            )
            firebaseCrashlytics.setCustomKey(
                "session-facebook-id",
                ApplicationCore.shared().customer.facebookId
            )
            firebaseCrashlytics.setCustomKey(
                "session-has-subscription",
                CustomerHelper.isAppSubscriptionActive()
            )
            // A zero or negative id is recorded as 0.
            firebaseCrashlytics.setCustomKey(
                "session-customer-id",
                if (ApplicationCore.shared().customer.customerId > 0L) ApplicationCore.shared().customer.customerId else 0L)
            firebaseCrashlytics.setCustomKey(
                "session-subscription-plan-description",
                ApplicationCore.shared().customer.subscriptionCaption
            )
            firebaseCrashlytics.setCustomKey(
                "session-logged-in", true
            )
        } else {
            firebaseCrashlytics.setCustomKey(
                "session-logged-in", false
            )
            firebaseCrashlytics.setCustomKey(
                "session-has-subscription", false
            )
        }

        firebaseCrashlytics.setCustomKey(
            "session-marketplace", ApplicationCore.shared().marketplace.marketplaceId
        )
        firebaseCrashlytics.setCustomKey(
            "session-store", EnvironmentUtil.appStoreName
        )
    }

    fun storeSDKData(initializationData: InitializationData?, deviceData: DeviceData) {
        // A null initializationData is stored as the text null, because Kotlin's toString on a
        // nullable receiver returns that.
        firebaseCrashlytics.setCustomKey("sdk-init-data", initializationData.toString())
        firebaseCrashlytics.setCustomKey("sdk-dev-data", deviceData.toString())
    }
}
