package com.telnetro.core.io

import com.telnetro.core.io.base.ResourceMetadata

/**
 * Responsible for retrieving resources for the reading system. The resource fetch methods are synchronous.
 */
interface ResourceProvider {
    /**
     * Fetch a resource at the provided path.
     */
    fun fetch(path: String, options: ResourceRequestOptions = ResourceRequestOptions()): ResourceResponse

    /**
     * Fetch metadata about a resource at the provided path. This can for example be used to fetch the content size of a
     * resource at the provided path.
     */
    fun fetchMetadata(path: String, options: ResourceRequestOptions = ResourceRequestOptions()): ResourceMetadata

    /**
     * Metadata of all resources available from this provider.
     */
    val resourceManifest: List<ResourceMetadata>
}
