package com.telnetro.readingsystem.base

/**
 * This interface is used when implementing an external tts synthesizer.
 *
 * A TtsSynthesizer is responsible for providing text to speech synthesization using a Speech engine,
 * such as the one provided by the Android system.
 */
interface TtsSynthesizerCallbacks {
    /**
     * This function must be called when a tts utterance finishes speaking.
     *
     * @param utteranceId an id uniquely identifying the utterance. Note that the id must be unique
     * across tts utterances spoken by the reading system, such that the id also can be used
     * to clear the speech queue.
     */
    fun onUtteranceEnd(utteranceId: Int)

    /**
     * This function must be called if an error occurs while speaking a tts utterance.
     *
     * @param utteranceId an id uniquely identifying the utterance.
     * @param errorMessage an error message describing what went wrong.
     */
    fun onUtteranceError(utteranceId: Int, errorMessage: String)

    /**
     * This function must be called when the speech library reaches a word boundary during the
     * spoken text.
     *
     * @param utteranceId an id uniquely identifying the utterance.
     * @param startOffset increasing offset into the utterance text where the utterance boundary occurred.
     * @param length the number of characters in the utter at the point of the utterance boundary.
     * This parameter can be `null`.
     */
    fun onUtteranceBoundary(utteranceId: Int, startOffset: Int, length: Int?)

    /**
     * This function must be called when the utterance has been paused.
     *
     * @param utteranceId an id uniquely identifying the utterance.
     */
    fun onUtterancePaused(utteranceId: Int)
}
