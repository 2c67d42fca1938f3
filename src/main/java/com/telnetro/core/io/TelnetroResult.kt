package com.telnetro.core.io

import com.telnetro.readingsystem.exception.TelnetroException

/**
 * Result wrapper for calls that either yield a value or fail with a TelnetroException. Error is
 * typed Nothing, so a single Error fits any TelnetroResult<T>.
 */
sealed class TelnetroResult<out T> {
    /**
     * Encapsulates a successful calculation, wrapping the return value in [data].
     */
    data class Success<out T>(val data: T) : TelnetroResult<T>()

    /**
     * Encapsulates an unsuccessful calculation, wrapping the error exception in [exception].
     */
    data class Error(val exception: TelnetroException) : TelnetroResult<Nothing>()

    /**
     * For chaining, allows to specify a lambda you wish to execute if the result was successful.
     */
    fun onSuccess(action: (T) -> Unit): TelnetroResult<T> {
        /**
         * Returns the same instance unchanged, so onSuccess and onError can be chained and exactly
         * one of the two actions runs.
         */
        if (this is Success) {
            action(data)
        }
        return this
    }

    /**
     * For chaining, allows to specify a lambda you wish to execute if there was an error.
     */
    fun onError(action: (TelnetroException) -> Unit): TelnetroResult<T> {
        if (this is Error) {
            action(exception)
        }
        return this
    }
}
