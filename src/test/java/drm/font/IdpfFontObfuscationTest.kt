package drm.font

import com.telnetro.core.base.XmlElementNodeData
import com.telnetro.core.drm.XmlEncryptionEntry
import com.telnetro.core.io.ResourceRequestOptions
import com.telnetro.core.io.ZipResourceProvider
import com.telnetro.core.io.base.ByteRangeRequest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import zipresource.ByteArrayDataSource
import zipresource.DecryptingResourceProvider
import zipresource.EpubArchiveFixture
import zipresource.ResourceException
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class IdpfFontObfuscationTest {
    private val identifier = "urn:uuid:0f1e2d3c-4b5a-6978-8796-a5b4c3d2e1f0"
    private val font = ByteArray(3000) { (it * 7 + 3).toByte() }

    /** Obfuscates as IDPF says: the first 1040 bytes XOR the SHA-1 of the identifier without whitespace. */
    private fun obfuscate(bytes: ByteArray, id: String): ByteArray {
        // A SHA-1 digest is 20 bytes, so i % 20 repeats the key across the first 1040 bytes. The
        // id is hashed exactly as given.
        val key = MessageDigest.getInstance("SHA-1").digest(id.toByteArray())
        return ByteArray(bytes.size) { i -> if (i < 1040) (bytes[i].toInt() xor key[i % 20].toInt()).toByte() else bytes[i] }
    }

    /**
     * Only the path and the algorithm vary between entries. The other fields are fixed.
     */
    private fun entry(path: String, algorithm: String = "http://www.idpf.org/2008/embedding") = XmlEncryptionEntry(
        algorithm, "https://appinternal.telnetro.com/resourceprovider/0/$path", "../$path", null, null,
        XmlElementNodeData(emptyList(), emptyList(), null, "EncryptedData", null)
    )

    private val fixture = EpubArchiveFixture(listOf(
        Triple("OEBPS/fonts/body.otf", obfuscate(font, identifier), true),
        Triple("OEBPS/fonts/other.otf", obfuscate(font, identifier), false),
        Triple("OEBPS/style.css", "body { margin: 0 }".toByteArray(), false)
    ))
    /**
     * Reads the fixture's archive bytes together with the archive information the fixture
     * computed.
     */
    private val zip = ZipResourceProvider(ByteArrayDataSource(fixture.bytes), fixture.information)

    @Test
    fun fontListedInEncryptionXmlIsServedDeobfuscated() {
        // whitespace in the package identifier is not part of the key
        val provider = DecryptingResourceProvider(
            listOf(entry("OEBPS/fonts/body.otf")), listOf(IdpfFontObfuscation(" $identifier\n")), zip, 0
        )
        assertArrayEquals(font, provider.fetch("OEBPS/fonts/body.otf").asBytes())
        // style.css has no entry, so it is served unchanged.
        assertEquals("body { margin: 0 }", String(provider.fetch("OEBPS/style.css").asBytes()))
        // An entry that is decrypted reports that it does not accept byte ranges.
        assertEquals(false, provider.fetchMetadata("OEBPS/fonts/body.otf").acceptsRanges)
    }

    @Test
    fun deobfuscationTouchesOnlyTheFirst1040Bytes() {
        val method = IdpfFontObfuscation(identifier)
        val metadata = zip.fetchMetadata("OEBPS/fonts/body.otf")
        // decrypt is called directly, and the whole 3000-byte font must come back.
        val out = method.decrypt(obfuscate(font, identifier), metadata, entry("OEBPS/fonts/body.otf"))
        assertArrayEquals(font, out)
        // a short font is de-obfuscated whole; a wrong identifier gives other bytes
        val short = font.copyOf(100)
        assertArrayEquals(short, method.decrypt(obfuscate(short, identifier), metadata, entry("x")))
        // A different identifier hashes to a different key, so the result differs from the font.
        assertTrue(!font.contentEquals(IdpfFontObfuscation("urn:uuid:other").decrypt(obfuscate(font, identifier), metadata, entry("x"))))
    }

    @Test
    fun encryptedEntriesRefuseRangesAndUnknownAlgorithms() {
        // This time other.otf has an entry. style.css is marked with an algorithm that none of the
        // given methods handles.
        val provider = DecryptingResourceProvider(
            listOf(entry("OEBPS/fonts/other.otf"), entry("OEBPS/style.css", "http://www.w3.org/2001/04/xmlenc#aes256-cbc")),
            listOf(IdpfFontObfuscation(identifier)), zip, 0
        )
        try {
            // A range request on an encrypted entry must throw RangeNotSupportedException. Serving
            // it reaches the AssertionError instead.
            provider.fetch("OEBPS/fonts/other.otf", ResourceRequestOptions(range = ByteRangeRequest(0, 10)))
            throw AssertionError("range served")
        } catch (e: ResourceException.RangeNotSupportedException) {
        }
        try {
            // With no method for its algorithm, the stylesheet throws
            // EncryptionMethodNotFoundException instead of being served.
            provider.fetch("OEBPS/style.css")
            throw AssertionError("unknown algorithm served")
        } catch (e: ResourceException.EncryptionMethodNotFoundException) {
        }
    }
}
