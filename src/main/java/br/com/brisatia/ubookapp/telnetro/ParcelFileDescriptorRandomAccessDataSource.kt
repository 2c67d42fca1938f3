/*
 * Serves random-access byte ranges of a file opened through a ParcelFileDescriptor by reading a
 * FileChannel from the descriptor's stream. The size comes from statSize. It also acts as a
 * coroutine scope on the main dispatcher, tied to its own job.
 */
package br.com.brisatia.ubookapp.telnetro

import android.os.ParcelFileDescriptor
import com.telnetro.core.io.RandomAccessDataSource
import java.io.FileInputStream
import java.io.IOException
import java.nio.ByteBuffer
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class ParcelFileDescriptorRandomAccessDataSource(private val parcelFileDescriptor: ParcelFileDescriptor) :
    RandomAccessDataSource, CoroutineScope {
    private val fileChannel =
        FileInputStream(parcelFileDescriptor.fileDescriptor).channel
    private val job = Job()
    override val size: Long
        get() = parcelFileDescriptor.statSize

    @Throws(IOException::class)
    override fun fetchChunk(startOffset: Long, endOffset: Long): ByteArray {
        // endOffset is exclusive: offsets 100 and 164 give a 64-byte buffer filled from position
        // 100, and this positional read leaves the channel position unchanged.
        val buf = ByteBuffer.allocate((endOffset - startOffset).toInt())
        fileChannel.read(buf, startOffset)
        return buf.array()
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    companion object {
        private const val TAG = "ParcelFileDataSource"
    }
}
