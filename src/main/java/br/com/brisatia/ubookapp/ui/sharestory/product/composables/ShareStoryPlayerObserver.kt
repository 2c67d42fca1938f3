/*
 * Ties playback to the lifecycle: resume sets play-when-ready, pause clears it, and every other
 * event is ignored.
 */
package br.com.brisatia.ubookapp.ui.sharestory.product.composables

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.exoplayer2.ExoPlayer

class ShareStoryPlayerObserver(private val exoPlayer: ExoPlayer) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // This flag only requests playback, and playback starts once the player is ready.
            Lifecycle.Event.ON_RESUME -> exoPlayer.playWhenReady = true
            Lifecycle.Event.ON_PAUSE -> exoPlayer.playWhenReady = false
            else -> {
            }
        }
    }
}
