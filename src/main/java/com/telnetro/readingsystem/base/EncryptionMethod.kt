/*
 * Declares a named decryption step that turns a resource's encrypted bytes into plain bytes, using
 * the resource's metadata and its XML encryption entry.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.drm.XmlEncryptionEntry
import com.telnetro.core.io.base.ResourceMetadata

public interface EncryptionMethod {
    public val name: String

    public fun decrypt(encryptedBytes: ByteArray, encryptedResourceMetadata: ResourceMetadata, xmlEncryptionEntry: XmlEncryptionEntry): ByteArray
}
