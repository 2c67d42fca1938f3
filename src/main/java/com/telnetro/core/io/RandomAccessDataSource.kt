package com.telnetro.core.io

import java.io.IOException

/**
 * A source of publication bytes that the reader reads in chunks.
 */
interface RandomAccessDataSource {
    /** Total size of the data in bytes. */
    val size: Long

    /** Returns the bytes from [startOffset] (inclusive) to [endOffset] (exclusive). */
    @Throws(IOException::class)
    fun fetchChunk(startOffset: Long, endOffset: Long): ByteArray
}
