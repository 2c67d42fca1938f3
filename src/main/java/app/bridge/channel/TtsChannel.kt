/*
 * Registers TTS synthesizers under integer ids and, when the channel resets, destroys every
 * registered synthesizer and forgets them all.
 */
package app.bridge.channel

import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.readingsystem.base.TtsSynthesizer

class TtsChannel : BridgeChannel() {

    override val channelId: NativeBridgeChannelId  = NativeBridgeChannelId.TTS

    internal val synthesizers = mutableMapOf<Int, TtsSynthesizer>()
    private var id = 0
    fun addSynthesizer(synthesizer: TtsSynthesizer): Int {
        // Adding a synthesizer that is equal to one already registered throws instead of returning
        // its id.
        if (synthesizers.containsValue(synthesizer)) {
            throw IllegalArgumentException("Synthesizer already added!")
        }

        val existingId = synthesizers.entries.find { it.value == synthesizer }?.key

        return existingId ?: run {
            // Ids start at 0 and rise by one per add; onReset does not rewind the counter, so ids
            // are never reused after a reset.
            val synthesizerId = id++
            synthesizers[synthesizerId] = synthesizer
            synthesizerId
        }
    }

    override fun onReset() {
        synthesizers.entries.forEach {
            it.value.destroy()
        }
        synthesizers.clear()
    }

}
