package app.reader

import app.bridge.channel.ReaderPublicationBridge
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.base.ContentLocationContentResolver

/**
 * Gets text around one locator by delegating to the bridge channel. Every request carries the same
 * publicationHandle and locator, so one resolver serves one location.
 */
class LocatorContentResolver(
    private val publicationHandle: Int,
    private val locator: SimpleLocatorData,
    private val channel: ReaderPublicationBridge
) : ContentLocationContentResolver {
    override suspend fun fetchTextContent(): String = channel.fetchTextContent(publicationHandle, locator)
    override suspend fun fetchTextContentAfter(characterCount: Int): String = channel.fetchTextContentAfter(publicationHandle, locator, characterCount)
    override suspend fun fetchTextContentBefore(characterCount: Int): String = channel.fetchTextContentBefore(publicationHandle, locator, characterCount)
}
