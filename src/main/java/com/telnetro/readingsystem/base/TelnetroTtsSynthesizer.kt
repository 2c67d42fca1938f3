package com.telnetro.readingsystem.base

import android.speech.tts.TextToSpeech

import com.telnetro.core.base.LocalizableString

import app.reader.AndroidTtsSynthesizer

/**
 * Implementation of a TTS synthesizer, providing access to the TextToSpeech Android class
 *
 * @param textToSpeech The native android TextToSpeech
 */
public class TelnetroTtsSynthesizer(
    textToSpeech: TextToSpeech
) : AndroidTtsSynthesizer(
    textToSpeech
) {
    /**
     * Call this method in order to use a synthesizer configuration listener
     *
     * @param listener The synthesizer configuration listener
     */
    public fun setTelnetroTtsSynthesizerConfigurationListener(listener: TelnetroTtsSynthesizerConfigurationListener?) {
        // The parameter is nullable, so null can be passed.
        setTelnetroTtsSynthesizerConfigurationListenerInternal(listener)
    }

    /**
     * Callback that receives the text about to be spoken
     */
    @Deprecated(message = "Use the new setTelnetroTtsSynthesizerConfigurationListener method instead")
    var onBeforeSpeak: (TextToSpeech, LocalizableString) -> Unit
        get() {
            // The deprecated property still works by routing through the base class accessors.
            return onBeforeSpeakInternal
        }
        set(value) {
            // Unlike the listener, this callback gets no TtsUtteranceData and cannot skip an
            // utterance.
            onBeforeSpeakInternal = value
        }
}
