package com.telnetro.readingsystem.base

import android.speech.tts.TextToSpeech

import com.telnetro.core.base.LocalizableString

/**
 * Configuration listener for TTS
 *
 * It is possible to read what text that are about to be read aloud and control which of them that should be skipped
 */
public interface TelnetroTtsSynthesizerConfigurationListener {
    /**
     * Get information about the text that is about to be read
     *
     * @param textToSpeech The native android TextToSpeech
     * @param textBeSpoken Localized text segments that are about to be spoken
     * @param utteranceData Information about the utterance that is currently speaking
     */
    public fun onBeforeSpeak(
        textToSpeech: TextToSpeech,
        textBeSpoken: LocalizableString,
        utteranceData: TtsUtteranceData
    ): Unit

    /**
     * Define which text that should be read
     *
     * @param ttsUtteranceData Information about the utterance that is currently speaking
     */
    public fun onShouldSkipUtterance(
        ttsUtteranceData: TtsUtteranceData
    ): Boolean

}
