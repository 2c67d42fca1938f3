/*
 * Exposes one spine document of a reader publication as a ReaderDocument, answering mostly from
 * its ReaderDocumentData and pointing back to the owning ReaderPublicationImpl.
 */
package app.reader

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.core.publication.base.ContentDocumentData
import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.base.ReaderDocumentData
import com.telnetro.readingsystem.base.ReaderPublication
import com.telnetro.readingsystem.base.SyncMediaFormat

internal class ReaderDocumentImpl(
    private val readerPublicationImpl: ReaderPublicationImpl,
    internal val readerDocumentData: ReaderDocumentData,
    override val sourceContentDocument: ContentDocumentData,
) : ReaderDocument {

    /**
     * Taken from the owning publication once at construction.
     */
    internal val publicationHandle = readerPublicationImpl.publicationHandle

    /**
     * Stored at construction, unlike the properties below, which read readerDocumentData on each
     * access.
     */
    override val availableSyncMediaFormats: List<SyncMediaFormat> = readerDocumentData.availableSyncMediaFormats

    override val indexInSpine: Int
        get() = readerDocumentData.indexInSpine

    override val locator: SimpleLocatorData
        get() = readerDocumentData.locator

    /**
     * Returns the owner as the public interface type.
     */
    override val readerPublication: ReaderPublication
        get() = readerPublicationImpl

    override val reflowable: Boolean
        get() = readerDocumentData.reflowable
}
