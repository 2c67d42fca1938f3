package com.telnetro.core.io

import com.telnetro.core.io.base.ResourceMetadata
import java.io.IOException
import java.io.InputStream

/**
 * A resource response represents an unprocessed fetched file that is returned by the resource fetch method of the
 * resource provider.
 */
interface ResourceResponse {
    /**
     * Returns the current resource response metadata.
     */
    val metadata: ResourceMetadata

    /**
     * Returns the data as a stream.
     */
    fun asInputStream(): InputStream

    /**
     * Returns the data as a byte array.
     */
    fun asBytes(): ByteArray

    /**
     * Aborts a currently active load of the underlying data.
     */
    @Throws(IOException::class)
    fun abort()
}
