/*
 * Modifier that fires a click again and again while the element is held, speeding up each time.
 * For each gesture, a launched coroutine emits the press and loops onClick with a shrinking delay.
 * Meanwhile the gesture waits until every pointer is up, then cancels that loop and emits the
 * matching release.
 */
package br.com.brisatia.ubookapp.ui.common.composable

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.LocalIndication
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.pointerInput

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Gap before the first repeat; MIN_DELAY_MILLIS is the floor the gap never goes below.
 */
private const val MAX_DELAY_MILLIS = 1000L
private const val MIN_DELAY_MILLIS = 5L
private const val DELAY_DECAY_FACTOR = .20f

/**
 * A click that repeats while the element is held: onClick runs on the press, then again after a
 * delay that shrinks by DELAY_DECAY_FACTOR on each repeat (from one second down to a few
 * milliseconds) until the pointer is released. The press is reported to interactionSource so the
 * ripple shows it.
 */
fun Modifier.repeatingClickable(
    interactionSource: MutableInteractionSource,
    enabled: Boolean,
    onClick: () -> Unit = {}
): Modifier = composed {
    // Keeps the latest onClick, so a running gesture calls the new lambda without restarting
    // pointerInput.
    val currentClick = rememberUpdatedState(onClick)

    indication(interactionSource, LocalIndication.current)
        .pointerInput(interactionSource, enabled) {
            if (!enabled) return@pointerInput
            coroutineScope {
                awaitEachGesture {
                    // requireUnconsumed = false lets a press that a child has already consumed
                    // still start the repeats.
                    val down = awaitFirstDown(requireUnconsumed = false)
                    val press = PressInteraction.Press(down.position)
                    val repeat = launch {
                        interactionSource.emit(press)
                        var currentDelay = MAX_DELAY_MILLIS
                        // Runs until cancelled; the first click happens at once, before any delay.
                        while (true) {
                            currentClick.value()
                            delay(currentDelay)
                            // Each gap loses 20 percent, truncated: 1000, 800, 640, 512, 410, and
                            // so on. Near the floor, 6 becomes 5, and 5 would drop to 4 but is
                            // held at 5.
                            val next = currentDelay - (currentDelay * DELAY_DECAY_FACTOR).toLong()
                            currentDelay = next.coerceAtLeast(MIN_DELAY_MILLIS)
                        }
                    }
                    // Waits until every pointer is up, then stops the repeats.
                    do {
                        val event = awaitPointerEvent()
                    } while (event.changes.any { it.pressed })
                    // Cancellation stops the loop at its next delay.
                    repeat.cancel()
                    // The Release wraps the same Press object, so the indication ends that exact
                    // press.
                    launch { interactionSource.emit(PressInteraction.Release(press)) }
                }
            }
        }
}
