/*
 * Tests ZipResourceProvider over an EpubArchiveFixture. It covers reading stored and deflated
 * entries and byte ranges, and the serialized archive information that create() reads back while
 * checking its header, the archive size and the signature. create() is expected to report failure
 * as TelnetroResult.Error, whose cause wraps the specific ArchiveFormatErrors exception. A local
 * reified assertThrows checks the thrown type.
 */
package zipresource

import com.telnetro.core.io.ResourceRequestOptions
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.ZipResourceProvider
import com.telnetro.core.io.base.ByteRangeRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ZipResourceProviderTest {
    /**
     * The chapter text repeats 200 times, so deflating it gives an entry much smaller than its
     * content.
     */
    private val chapter = ("<html xmlns=\"http://www.w3.org/1999/xhtml\"><body>" + "Chapter one. ".repeat(200) + "</body></html>").toByteArray()
    /**
     * As the EPUB format asks, mimetype comes first and is stored uncompressed; the chapter is the
     * only deflated entry.
     */
    private val fixture = EpubArchiveFixture(listOf(
        Triple("mimetype", "application/epub+zip".toByteArray(), false),
        Triple("OEBPS/chapter1.xhtml", chapter, true),
        Triple("OEBPS/style.css", "body { margin: 0 }".toByteArray(), false)
    ))
    private val source = ByteArrayDataSource(fixture.bytes)

    @Test
    fun servesStoredAndDeflatedEntriesOfTheArchive() {
        val provider = ZipResourceProvider(source, fixture.information)
        assertArrayEquals(chapter, provider.fetch("OEBPS/chapter1.xhtml").asBytes())
        assertArrayEquals("application/epub+zip".toByteArray(), provider.fetch("mimetype").asBytes())
        // a stored entry serves a byte range of its content
        val range = provider.fetch("OEBPS/style.css", ResourceRequestOptions(range = ByteRangeRequest(5, 11))).asBytes()
        // Six bytes from offset 5 of "body { margin: 0 }", so the range's end, 11, is exclusive.
        assertEquals("{ marg", String(range))
        // Only stored entries accept ranges, listed in archive order.
        assertEquals(listOf(true, false, true), provider.resourceManifest.map { it.acceptsRanges })
    }

    @Test
    fun serializedInformationCreatesAVerifiedProvider() {
        val serialized = ZipResourceProvider(source, fixture.information).serializedZipArchiveInformation
        // The serialized form is expected to start with these four ASCII bytes.
        assertEquals("CZAI", String(serialized.copyOfRange(0, 4)))
        val result = runBlocking { ZipResourceProvider.create(source, serialized) }
        val provider = (result as TelnetroResult.Success).data
        assertArrayEquals(chapter, provider.fetch("OEBPS/chapter1.xhtml").asBytes())
    }

    @Test
    fun rejectsMissingEntriesAndBadRanges() {
        val provider = ZipResourceProvider(source, fixture.information)
        // An unknown path throws on both fetch and fetchMetadata.
        assertThrows<ArchiveFormatErrors.ResourceNotFoundException> { provider.fetch("OEBPS/missing.xhtml") }
        assertThrows<ArchiveFormatErrors.ResourceNotFoundException> { provider.fetchMetadata("OEBPS/missing.xhtml") }
        // ranges of a compressed entry, and ranges past the end, are refused
        assertThrows<IllegalArgumentException> {
            // The range is refused on the deflated chapter even though it lies inside the content.
            provider.fetch("OEBPS/chapter1.xhtml", ResourceRequestOptions(range = ByteRangeRequest(0, 10)))
        }
        assertThrows<IllegalArgumentException> {
            // style.css holds 18 bytes, so an end of 500 is past its end.
            provider.fetch("OEBPS/style.css", ResourceRequestOptions(range = ByteRangeRequest(0, 500)))
        }
    }

    @Test
    fun rejectsBadHeadersSizesAndSignatures() {
        val serialized = ZipResourceProvider(source, fixture.information).serializedZipArchiveInformation
        // Unwraps the Error twice, first to the WrappedArchiveException and then to the specific
        // cause.
        fun causeOf(bytes: ByteArray, dataSource: ByteArrayDataSource = source): Throwable? {
            val result = runBlocking { ZipResourceProvider.create(dataSource, bytes) }
            return ((result as TelnetroResult.Error).exception.cause as ArchiveFormatErrors.WrappedArchiveException).cause
        }
        // Five bytes are too few for a whole header.
        assertTrue(causeOf(serialized.copyOfRange(0, 5)) is ArchiveFormatErrors.InvalidArchiveHeader.InvalidHeaderException)
        assertTrue(causeOf("ZZAI".toByteArray() + serialized.copyOfRange(4, serialized.size)) is ArchiveFormatErrors.InvalidArchiveHeader.InvalidMagicException)
        // Setting the fifth byte to 2 is expected to give UnsupportedVersionException.
        assertTrue(causeOf(serialized.copyOf().also { it[4] = 2 }) is ArchiveFormatErrors.InvalidArchiveHeader.UnsupportedVersionException)
        // One extra zero byte makes the data source one byte larger than the recorded archive.
        assertTrue(causeOf(serialized, ByteArrayDataSource(fixture.bytes + 0)) is ArchiveFormatErrors.ArchiveSizeMismatchException)
        // a changed byte in the signed region no longer matches the SHA-1
        val tampered = ByteArrayDataSource(fixture.bytes.copyOf().also { it[40] = (it[40] + 1).toByte() })
        assertTrue(causeOf(serialized, tampered) is ArchiveFormatErrors.ChecksumMismatchException)
    }

    /**
     * Any Throwable from block is caught, including an AssertionError, which then fails as the
     * wrong type. If nothing is thrown, the test fails.
     */
    private inline fun <reified T : Throwable> assertThrows(block: () -> Unit) {
        try {
            block()
        } catch (e: Throwable) {
            assertTrue("expected ${T::class.simpleName}, got $e", e is T)
            return
        }
        throw AssertionError("expected ${T::class.simpleName}")
    }
}
