package br.com.brisatia.ubookapp.event

import br.com.brisatia.ubookapp.enums.PlayerStateEnum

/**
 * Positions and durations in milliseconds, with their values in seconds; progress is in percent.
 */
class EventPlayerMediaDataChanged(
    val state: PlayerStateEnum,
    val currentPosition: Long,
    val duration: Long,
    val currentPositionInSeconds: Int,
    val durationInSeconds: Long,
    val progress: Int
)
