/*
 * Reading koinApp before anything assigns it throws UninitializedPropertyAccessException, being
 * lateinit.
 */
package io.audioengine.mobile

import org.koin.core.KoinApplication

/**
 * Holds the AudioEngine's own Koin application, apart from any Koin the host app starts.
 */
object AEKoinContext {
    lateinit var koinApp: KoinApplication
}
