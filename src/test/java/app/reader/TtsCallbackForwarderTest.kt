/*
 * Replaces the TTS channel's dispatcher with one that records every send. It then checks that two
 * synthesizer callbacks come out as notifications carrying the forwarder's synthesizer id, in call
 * order and on the TTS channel.
 */
package app.reader

import app.bridge.channel.TtsChannel
import app.webresource.NativeBridgeDispatcher
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.tts.TtsOutgoingNotification
import kotlinx.coroutines.Deferred
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TtsCallbackForwarderTest {
    @Test
    fun synthesizerCallbacksReachTheEngineOnTheTtsChannel() {
        val sent = ArrayList<Pair<NativeBridgeMessage, NativeBridgeChannelId>>()
        val channel = TtsChannel().apply {
            bridgeInput = object : NativeBridgeDispatcher {
                override fun send(message: NativeBridgeMessage, channelId: NativeBridgeChannelId) {
                    sent += message to channelId
                }
                // Any request fails the test, so the callbacks must only send.
                override fun request(message: NativeBridgeMessage, channelId: NativeBridgeChannelId): Deferred<NativeBridgeMessage> =
                    throw AssertionError("no request expected")
            }
        }
        val forwarder = TtsCallbackForwarder(4, channel)
        // Utterance 9 starting at offset 12, with no length.
        forwarder.onUtteranceBoundary(9, 12, null)
        forwarder.onUtteranceEnd(9)

        // Index 0 is the first callback, since the list records sends in order.
        val boundary = sent[0].first as TtsOutgoingNotification.OnUtteranceBoundary
        assertEquals(listOf(4, 9, 12), listOf(boundary.ttsSynthesizerId, boundary.utteranceId, boundary.startOffset))
        assertNull(boundary.length)
        assertEquals(9, (sent[1].first as TtsOutgoingNotification.OnUtteranceEnd).utteranceId)
        // Collapsing the channels to a set passes only when every send used the TTS channel.
        assertEquals(setOf(NativeBridgeChannelId.TTS), sent.map { it.second }.toSet())
    }
}
