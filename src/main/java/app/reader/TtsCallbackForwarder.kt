package app.reader

import app.bridge.channel.TtsChannel
import com.telnetro.nativebridge.message.tts.TtsOutgoingNotification
import com.telnetro.readingsystem.base.TtsSynthesizerCallbacks

/**
 * Relays each synthesizer callback as a notification tagged with synthesizerId, so the receiving side
 * can match it to the right synthesizer.
 */
class TtsCallbackForwarder(private val synthesizerId: Int, private val ttsChannel: TtsChannel) : TtsSynthesizerCallbacks {
    override fun onUtteranceEnd(utteranceId: Int) {
        ttsChannel.send(
            TtsOutgoingNotification.OnUtteranceEnd(synthesizerId, utteranceId)
        )
    }

    /**
     * length may be null and is passed through unchanged.
     */
    override fun onUtteranceBoundary(utteranceId: Int, startOffset: Int, length: Int?) {
        ttsChannel.send(
            TtsOutgoingNotification.OnUtteranceBoundary(synthesizerId, utteranceId, startOffset, length)
        )
    }

    override fun onUtterancePaused(utteranceId: Int) {
        ttsChannel.send(
            TtsOutgoingNotification.OnUtterancePaused(synthesizerId, utteranceId)
        )
    }

    override fun onUtteranceError(utteranceId: Int, errorMessage: String) {
        ttsChannel.send(
            TtsOutgoingNotification.OnUtteranceError(synthesizerId, utteranceId, errorMessage)
        )
    }
}
