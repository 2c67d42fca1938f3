/*
 * Each value is read through a function, so an implementation may compute it on every call rather
 * than store it.
 */
package io.audioengine.mobile

import android.content.Context

/**
 * What the engines are configured with: the host context, the session sent with every request,
 * the log level, the service end point (ending with a slash) and the SDK version.
 */
interface AudioEngineConfig {
    fun context(): Context
    fun sessionId(): String
    fun logLevel(): LogLevel
    fun endPoint(): String
    fun version(): String
}
