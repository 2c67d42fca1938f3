/*
 * Declares the controls a text-to-speech engine must offer: callback setup, queueing utterances,
 * volume, rate, mute, playback and teardown.
 */
package com.telnetro.readingsystem.base

interface TtsSynthesizer {
    fun init(callbacks: TtsSynthesizerCallbacks)
    fun addUtterance(speechData: TtsUtteranceData)
    fun setVolume(volume: Double)
    fun setPlaybackRate(playbackRate: Double)
    fun setMuted(muted: Boolean)
    fun play()
    fun pause()
    fun clearAndPause()
    fun destroy()
}
