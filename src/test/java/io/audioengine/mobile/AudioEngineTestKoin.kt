/*
 * Gives the audio engine tests a fresh Koin application over the Robolectric application, so
 * singles made in one test are not reused by the next. Tests call startTestEngine in setUp, then
 * fetch engines from AEKoinContext.koinApp.
 */
package io.audioengine.mobile

import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.parametersOf
import org.koin.dsl.koinApplication
import org.robolectric.RuntimeEnvironment

/**
 * The engine's configuration for tests. The end point is never called: the tests take the paths
 * that need no service.
 */
class TestEngineConfig(private val context: Context) : AudioEngineConfig {
    override fun context() = context
    override fun sessionId() = "test-session"
    override fun logLevel() = LogLevel.ERROR
    override fun endPoint() = "https://audio-engine.test/v4/"
    override fun version() = "test"
}

/**
 * Starts the engine's own Koin application with its three modules, as [AudioEngine] does, and
 * makes the download engine (which the playback side looks up without parameters).
 */
fun startTestEngine(): TestEngineConfig {
    val context: Context = RuntimeEnvironment.getApplication()
    val config = TestEngineConfig(context)
    // The modules keep their singles until the Koin application that made them is closed.
    try {
        // On the first run koinApp is not yet set, and reading it throws. That exception is
        // ignored.
        AEKoinContext.koinApp.close()
    } catch (e: UninitializedPropertyAccessException) {
    }
    // A new application replaces the old one only after the old one is closed.
    AEKoinContext.koinApp = koinApplication {
        androidContext(context)
        modules(commonModule, persistenceModule, playbackModule)
    }
    // Requested with this config before any parameterless lookup happens.
    AEKoinContext.koinApp.koin.get<DownloadEngine> { parametersOf(config) }
    return config
}
