/*
 * Subclasses put their action in onSingleClick; onClick filters clicks by elapsed time before
 * calling it.
 */
package br.com.brisatia.ubookapp.utils

import android.os.SystemClock
import android.view.View

/**
 * Click listener that ignores a click coming less than MIN_CLICK_INTERVAL after the last one it
 * passed on, so a double tap does not run the action twice.
 */
abstract class OnSingleClickListener : View.OnClickListener {

    companion object {
        private const val MIN_CLICK_INTERVAL = 1000L
    }

    private var lastClickTime = 0L

    abstract fun onSingleClick(v: View)

    override fun onClick(v: View) {
        // elapsedRealtime never goes back, so changing the wall clock cannot block or release
        // clicks.
        val now = SystemClock.elapsedRealtime()
        // 0 means no click has passed yet. Example: after a click passes at 5000 ms, a click at
        // 5600 is dropped and does not restart the wait, and one at 6000 passes.
        if (lastClickTime != 0L && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return
        }
        lastClickTime = now
        onSingleClick(v)
    }
}
