/*
 * Launches a suspend block that returns a TelnetroResult and passes the Success value or the Error
 * exception to callbacks on the scope's dispatcher; the second variant drops the success value.
 */
package zipresource

import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.exception.TelnetroException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun <T> CoroutineScope.launchWithResultCallbacks(
    block: suspend () -> TelnetroResult<out T>,
    onSuccess: (T) -> Unit,
    onError: (TelnetroException) -> Unit
) {
    launch {
        // Only a returned Error reaches onError; an exception thrown inside block propagates to
        // the scope instead.
        when (val result = block()) {
            is TelnetroResult.Success -> onSuccess(result.data)
            is TelnetroResult.Error -> onError(result.exception)
        }
    }
}

fun <T> CoroutineScope.launchWithSuccessAction(
    block: suspend () -> TelnetroResult<out T>,
    onSuccess: () -> Unit,
    onError: (TelnetroException) -> Unit
) {
    launch {
        when (val result = block()) {
            is TelnetroResult.Success -> onSuccess()
            is TelnetroResult.Error -> onError(result.exception)
        }
    }
}
