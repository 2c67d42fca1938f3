/*
 * Tracks which activity is resumed: resuming records it, and pausing or destruction clears it only
 * while it is still that same activity.
 */
package br.com.brisatia.ubookapp.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Registered by the Application; keeps the activity in the foreground, so code outside an activity
 * (push, web popups) can show its dialogs over it. Null while no activity is resumed.
 */
class AppActivityLifecycleCallbackListener : Application.ActivityLifecycleCallbacks {

    /**
     * Written only by these callbacks.
     */
    var currentActivity: Activity? = null
        private set

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        // Compared by identity, so a pause of another activity leaves the tracked one in place.
        if (currentActivity === activity) {
            currentActivity = null
        }
    }

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        // An activity that is finishing is destroyed after the next one has resumed, so without
        // this check its destruction would clear the new foreground activity.
        if (currentActivity === activity) {
            currentActivity = null
        }
    }
}
