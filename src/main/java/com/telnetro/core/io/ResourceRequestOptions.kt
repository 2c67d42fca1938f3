package com.telnetro.core.io

import com.telnetro.core.io.base.ByteRangeRequest

/**
 * Both fields default to null, so a plain ResourceRequestOptions() applies no media-type or
 * byte-range restriction.
 */
class ResourceRequestOptions(
    /**
     * An array of media types that the rendering engine is able to handle.
     **/
    val accept: List<String>? = null,

    /**
     * The byte range of the resource to return.
     */
    val range: ByteRangeRequest? = null
)
