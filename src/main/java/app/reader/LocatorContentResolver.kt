package app.reader

import app.bridge.channel.ReaderPublicationBridge
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.base.ContentLocationContentResolver

/**
 * Gets text around one locator by delegating to the bridge channel. Every request carries the same
 * position and locator, so one resolver serves one location.
 */
class LocatorContentResolver(
    private val position: Int,
    private val locator: SimpleLocatorData,
    private val channel: ReaderPublicationBridge
) : ContentLocationContentResolver {
    override suspend fun fetchTextContent(): String = channel.fetchTextContent(position, locator)
    override suspend fun fetchTextContentAfter(characterCount: Int): String = channel.fetchTextContentAfter(position, locator, characterCount)
    override suspend fun fetchTextContentBefore(characterCount: Int): String = channel.fetchTextContentBefore(position, locator, characterCount)
}
