package io.audioengine.mobile

import org.koin.core.Koin
import org.koin.core.component.KoinComponent

/**
 * An internal class for AudioEngine.
 *
 * This Koin component resolves its dependencies from the AudioEngine's own Koin application
 * instead of the global Koin context.
 *
 * Extend this class in each new internal component implementation that requires injection.
 */
abstract class AEKoinComponent : KoinComponent {
    /**
     * Resolving from AEKoinContext keeps injection isolated from any global Koin started by the
     * host app; koinApp must be assigned before the first lookup.
     */
    override fun getKoin(): Koin {
        return AEKoinContext.koinApp.koin
    }
}
