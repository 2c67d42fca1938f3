/*
 * Converts key material between hex strings, Base64 text and raw bytes. keyStringToBytes and
 * bytesToKeyString are inverses, and keyToBytes decodes Base64.
 */
package io.audioengine.mobile

import android.util.Base64
import java.io.IOException
import java.util.Formatter
import kotlin.jvm.JvmStatic

object KeyMangler {
    @JvmStatic
    fun keyStringToBytes(keyString: String): ByteArray {
        // Each pair of hex characters becomes one byte, so "ff01" yields -1 and 1. With an odd
        // length, the last substring runs past the end and throws.
        var i = 0
        val byteCount = keyString.length / 2
        val bytes = ByteArray(byteCount)
        var hexPair: String
        while (i < keyString.length) {
            hexPair = keyString.substring(i, i + 2)
            bytes[i / 2] = Integer.parseInt(hexPair, 16).toByte()
            i += 2
        }
        return bytes
    }

    @JvmStatic
    @Throws(IOException::class)
    fun keyToBytes(key: String): ByteArray {
        return Base64.decode(key.toByteArray(), Base64.DEFAULT)
    }

    @JvmStatic
    fun bytesToKeyString(ba: ByteArray): String {
        val s = StringBuilder()
        val formatter = Formatter(s)

        for (i in ba.indices)
            // %02x writes each byte as two lowercase hex digits, with a byte of -1 becoming "ff",
            // so the output is twice the input length.
            formatter.format("%02x", ba[i])

        formatter.flush()
        formatter.close()

        return s.toString()
    }
}
