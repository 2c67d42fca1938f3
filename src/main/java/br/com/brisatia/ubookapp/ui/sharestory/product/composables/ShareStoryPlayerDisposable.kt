/*
 * Cleanup for a disposable effect: when the effect leaves composition, it detaches the lifecycle
 * observer and then shuts down the player.
 */
package br.com.brisatia.ubookapp.ui.sharestory.product.composables

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.google.android.exoplayer2.ExoPlayer

class ShareStoryPlayerDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
    private val exoPlayer: ExoPlayer
) : DisposableEffectResult {
    override fun dispose() {
        // The observer is removed first, so no later lifecycle event reaches the player after
        // release.
        lifecycle.removeObserver(observer)
        exoPlayer.stop()
        // After release, the player must not be used again.
        exoPlayer.release()
    }
}
