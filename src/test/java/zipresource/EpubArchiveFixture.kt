/*
 * Zips files in memory with java.util.zip and describes the archive as ZipArchiveInformation for
 * the ZipResourceProvider tests. Each Triple gives a path, the content and whether to deflate it.
 * Every entry points into a single data chunk that covers the whole archive. ByteArrayDataSource
 * serves the same bytes as a RandomAccessDataSource.
 */
package zipresource

import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.base.ByteRange
import com.telnetro.core.io.resourceprovider.zip.ZipArchiveInformation
import com.telnetro.core.io.resourceprovider.zip.ZipArchiveSignature
import com.telnetro.core.io.resourceprovider.zip.ZipEntry
import drm.font.HexByteFormatter
import drm.font.Sha1Hasher
import java.io.ByteArrayOutputStream
import java.util.zip.CRC32
import java.util.zip.ZipOutputStream
import java.util.zip.ZipEntry as JavaZipEntry

/** Serves a byte array as a data source. */
class ByteArrayDataSource(private val bytes: ByteArray) : RandomAccessDataSource {
    override val size: Long get() = bytes.size.toLong()
    /**
     * The end offset is exclusive, and offsets past the array make Kotlin's copyOfRange throw.
     */
    override fun fetchChunk(startOffset: Long, endOffset: Long): ByteArray =
        bytes.copyOfRange(startOffset.toInt(), endOffset.toInt())
}

/**
 * An EPUB archive zipped by the test, with the archive information the engine would give for it:
 * one data chunk over the whole file, each entry at its local header offset, and a signature over
 * the first 64 bytes.
 */
class EpubArchiveFixture(files: List<Triple<String, ByteArray, Boolean>>) {
    val bytes: ByteArray
    val information: ZipArchiveInformation

    init {
        val out = ByteArrayOutputStream()
        val entries = ArrayList<ZipEntry>()
        ZipOutputStream(out).use { zip ->
            for ((path, content, deflate) in files) {
                // Flushing first makes out.size() count everything written so far, so the offset
                // is where this entry's local header begins.
                zip.flush()
                val offset = out.size()
                val entry = JavaZipEntry(path)
                if (!deflate) {
                    // A STORED entry needs its size and CRC set before putNextEntry, or
                    // ZipOutputStream throws a ZipException.
                    entry.method = JavaZipEntry.STORED
                    entry.size = content.size.toLong()
                    entry.crc = CRC32().apply { update(content) }.value
                }
                zip.putNextEntry(entry)
                zip.write(content)
                zip.closeEntry()
                // compressedSize is read after closeEntry, when it is known for deflated entries
                // too; method 8 is deflate and 0 is stored.
                entries += ZipEntry(
                    compressedSize = entry.compressedSize,
                    compressionMethod = if (deflate) 8 else 0,
                    entrySize = entry.compressedSize.toInt(),
                    numChunks = 1,
                    path = path,
                    startChunkIndex = 0,
                    startOffsetInChunk = offset,
                    uncompressedSize = content.size.toLong()
                )
            }
        }
        bytes = out.toByteArray()
        // The signature is the hex SHA-1 of those 64 bytes, so the archive must be at least 64
        // bytes long or copyOfRange throws.
        val signed = ByteRange(0, 64)
        information = ZipArchiveInformation(
            dataChunkDescriptors = listOf(ByteRange(0, bytes.size.toLong())),
            signature = ZipArchiveSignature(
                0, signed, Sha1Hasher.sha1(bytes.copyOfRange(0, 64)).joinToString("", transform = HexByteFormatter)
            ),
            zipEntries = entries
        )
    }
}
