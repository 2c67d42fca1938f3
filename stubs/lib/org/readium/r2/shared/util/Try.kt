// Stand-in for Readium 2.3's Try (org.readium:r2-shared), which no registry serves: the result of
// Streamer.open, with the two callbacks the app chains on it.
package org.readium.r2.shared.util

sealed class Try<out S, out F : Throwable> {

    class Success<S>(val value: S) : Try<S, Nothing>()

    class Failure<F : Throwable>(val exception: F) : Try<Nothing, F>()

    inline fun onSuccess(action: (S) -> Unit): Try<S, F> {
        if (this is Success) action(value)
        return this
    }

    inline fun onFailure(action: (F) -> Unit): Try<S, F> {
        if (this is Failure) action(exception)
        return this
    }
}
