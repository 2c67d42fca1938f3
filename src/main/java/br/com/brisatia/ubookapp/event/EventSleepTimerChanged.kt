/*
 * Carries the sleep timer's chosen time, time left and visibility.
 */
package br.com.brisatia.ubookapp.event

/**
 * millisUntilFinished counts down from selectedTimeToSleep; isCanShow is false once the timer
 * ended or was cancelled.
 */
class EventSleepTimerChanged(val selectedTimeToSleep: Long, val millisUntilFinished: Long, val isCanShow: Boolean) {

    /**
     * For posts that only set visibility; both times become 0.
     */
    constructor(isCanShow: Boolean) : this(0L, 0L, isCanShow)
}
