/*
 * A late subscriber to PlayerStateBus sees only the latest of these values, since that bus replays
 * it.
 */
package io.audioengine.mobile

/**
 * State of the player, sent on the [PlayerStateBus].
 */
enum class PlayerState {
    IDLE, PREPARING, BUFFERING, PLAYING, PAUSED, STOPPED
}
