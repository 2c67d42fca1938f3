package com.telnetro.readingsystem.exception

import com.telnetro.nativebridge.message.NativeBridgeErrorResponse

/**
 * Catch-all class for all errors that are thrown from the SDK
 * @property message The error message
 * @property errorType The error type
 * @property namespace The namespace from which the error was thrown
 * @property stack The stack trace of the error
 * @property cause The causing exception
 */
open class TelnetroException(
    message: String?,
    val errorType: String = "undefined",
    val namespace: String? = null,
    val stack: String? = null,
    cause: Throwable? = null
) : Exception(message, cause)

/**
 * Copies the bridge error's fields verbatim; no cause is attached because the error originated on
 * the other side of the bridge.
 */
fun NativeBridgeErrorResponse.toTelnetroException(): TelnetroException = TelnetroException(
    message = message,
    errorType = errorType,
    namespace = namespace,
    stack = stack
)

/**
 * Returns an existing TelnetroException unchanged so its errorType and namespace survive; anything
 * else is wrapped with errorType "undefined".
 */
fun Throwable.toTelnetroException(): TelnetroException = when (this) {
    is TelnetroException -> this
    else -> TelnetroException(message = message, cause = this)
}
