/*
 * Forwards lifecycle start and stop callbacks to the Application singleton, so it learns when the
 * app enters the foreground or the background.
 */
package br.com.brisatia.ubookapp.utils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import br.com.brisatia.ubookapp.app.Application

class AppLifecycleListener : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        Application.getInstance().onMoveToForeground()
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        Application.getInstance().onMoveToBackground()
    }
}
