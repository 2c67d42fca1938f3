package io.audioengine.mobile

/**
 * Names the log lines of [FindawayDebugTree] and gives it the engine's log level.
 */
data class LoggingConfig(
    val applicationName: String,
    val applicationVersion: String,
    val audioEngineConfig: AudioEngineConfig
)
