/*
 * Holds seven values (two resolved locators, three timeline ranges of which two may be null, a
 * relative-position value and a trigger) and converts them to and from JSON. serialize writes the
 * fields into an object the caller has already opened, and parse reads them back from an
 * ObjectNode. Both sides expect every key to be present, so the nullable ranges are written as
 * explicit JSON null rather than left out. Any missing key or wrongly typed node makes parse throw
 * IOException instead of falling back to a default.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class SyncMediaReaderViewSynchronizationStateData(
    val mediaPlayerPositionRelativeToVisibleRange: SyncMediaPositionRelativeToVisibleRange,
    val nextTimelineRange: SyncMediaTimelineRangeData?,
    val previousTimelineRange: SyncMediaTimelineRangeData?,
    val resolvedMediaPlayerPosition: SyncMediaResolvedLocatorData,
    val resolvedReaderViewReadingPosition: SyncMediaResolvedLocatorData,
    val triggeredBy: SyncMediaSyncEventTrigger,
    val visibleTimelineRange: SyncMediaTimelineRangeData,
) {
    /**
     * Writes only field-name/value pairs with no enclosing braces, so the caller must call
     * writeStartObject before and writeEndObject after. Outside an open object, the generator
     * rejects the first writeFieldName.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("mediaPlayerPositionRelativeToVisibleRange")
        // No braces are added here because this value writes its own complete JSON value; parse
        // likewise hands it the raw node with no object check.
        mediaPlayerPositionRelativeToVisibleRange.serialize(generator)
        nextTimelineRange?.let {
            generator.writeFieldName("nextTimelineRange")
            // Braces are opened and closed here around the nested range's fields, matching parse,
            // which requires an ObjectNode for this key.
            generator.writeStartObject()
            nextTimelineRange.serialize(generator)
            generator.writeEndObject()
        } ?: run {
            // A null range still gets its key, written as JSON null, because parse treats an
            // absent key as an error.
            generator.writeNullField("nextTimelineRange")
        }
        previousTimelineRange?.let {
            generator.writeFieldName("previousTimelineRange")
            generator.writeStartObject()
            previousTimelineRange.serialize(generator)
            generator.writeEndObject()
        } ?: run {
            // Same rule as for nextTimelineRange: the key is kept, with a null value.
            generator.writeNullField("previousTimelineRange")
        }
        generator.writeFieldName("resolvedMediaPlayerPosition")
        generator.writeStartObject()
        // Both resolved positions are non-null, so they are always written as objects, never as
        // null.
        resolvedMediaPlayerPosition.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("resolvedReaderViewReadingPosition")
        generator.writeStartObject()
        resolvedReaderViewReadingPosition.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("triggeredBy")
        triggeredBy.serialize(generator)
        generator.writeFieldName("visibleTimelineRange")
        generator.writeStartObject()
        visibleTimelineRange.serialize(generator)
        generator.writeEndObject()
    }
    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaReaderViewSynchronizationStateData {
            val mediaPlayerPositionRelativeToVisibleRange = run {
                // ObjectNode.get returns null for an absent key, and the elvis turns that into an
                // IOException. A key present with a JSON null value is a NullNode instead, so it
                // passes this check.
                val mediaPlayerPositionRelativeToVisibleRangeNode = node.get("mediaPlayerPositionRelativeToVisibleRange") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaReaderViewSynchronizationStateData: 'mediaPlayerPositionRelativeToVisibleRange'")
                SyncMediaPositionRelativeToVisibleRange.parse(mediaPlayerPositionRelativeToVisibleRangeNode)
            }
            val nextTimelineRange = run {
                val nextTimelineRangeNode = node.get("nextTimelineRange") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaReaderViewSynchronizationStateData: 'nextTimelineRange'")
                // An explicit JSON null becomes a null range, which is how serialize's
                // writeNullField output reads back.
                if (nextTimelineRangeNode.isNull) {
                    null
                } else {
                    // A present, non-null value that is not an object (for example a string or an
                    // array) is rejected before the nested parser sees it.
                    if (nextTimelineRangeNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelineRangeData. Actual: $nextTimelineRangeNode")
                    SyncMediaTimelineRangeData.parse(nextTimelineRangeNode)
                }
            }
            val previousTimelineRange = run {
                val previousTimelineRangeNode = node.get("previousTimelineRange") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaReaderViewSynchronizationStateData: 'previousTimelineRange'")
                if (previousTimelineRangeNode.isNull) {
                    null
                } else {
                    if (previousTimelineRangeNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelineRangeData. Actual: $previousTimelineRangeNode")
                    SyncMediaTimelineRangeData.parse(previousTimelineRangeNode)
                }
            }
            val resolvedMediaPlayerPosition = run {
                val resolvedMediaPlayerPositionNode = node.get("resolvedMediaPlayerPosition") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaReaderViewSynchronizationStateData: 'resolvedMediaPlayerPosition'")
                // Unlike the adjacent ranges, this locator is required: a JSON null fails the
                // ObjectNode check and throws.
                if (resolvedMediaPlayerPositionNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaResolvedLocatorData. Actual: $resolvedMediaPlayerPositionNode")
                SyncMediaResolvedLocatorData.parse(resolvedMediaPlayerPositionNode)
            }
            val resolvedReaderViewReadingPosition = run {
                val resolvedReaderViewReadingPositionNode = node.get("resolvedReaderViewReadingPosition") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaReaderViewSynchronizationStateData: 'resolvedReaderViewReadingPosition'")
                if (resolvedReaderViewReadingPositionNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaResolvedLocatorData. Actual: $resolvedReaderViewReadingPositionNode")
                SyncMediaResolvedLocatorData.parse(resolvedReaderViewReadingPositionNode)
            }
            val triggeredBy = run {
                val triggeredByNode = node.get("triggeredBy") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaReaderViewSynchronizationStateData: 'triggeredBy'")
                // Like the relative-position value, the trigger gets the raw node, so any check of
                // its type is left to its own parser.
                SyncMediaSyncEventTrigger.parse(triggeredByNode)
            }
            val visibleTimelineRange = run {
                val visibleTimelineRangeNode = node.get("visibleTimelineRange") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaReaderViewSynchronizationStateData: 'visibleTimelineRange'")
                if (visibleTimelineRangeNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelineRangeData. Actual: $visibleTimelineRangeNode")
                SyncMediaTimelineRangeData.parse(visibleTimelineRangeNode)
            }
            // Arguments follow the constructor's declaration order, which serialize also uses when
            // writing keys.
            return SyncMediaReaderViewSynchronizationStateData(mediaPlayerPositionRelativeToVisibleRange, nextTimelineRange, previousTimelineRange, resolvedMediaPlayerPosition, resolvedReaderViewReadingPosition, triggeredBy, visibleTimelineRange)
        }
    }
}
