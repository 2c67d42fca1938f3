/*
 * Groups the ids and data of a loaded publication and is passed as the response to the reader
 * publication constructors; encryptionEntries is empty unless given.
 */
package app.reader

import com.telnetro.core.drm.XmlEncryptionEntry
import com.telnetro.core.publication.base.PublicationData
import com.telnetro.readingsystem.base.ReaderPublicationData

data class PublicationLoadedResponse(
    val publicationId: Int,
    val dataSourceId: Int,
    val readerPublicationData: ReaderPublicationData,
    val publicationData: PublicationData,
    val encryptionEntries: List<XmlEncryptionEntry> = emptyList(),
)
