/*
 * Holds three page progression timeline switches and converts them to and from JSON through
 * Jackson. `serialize` writes all three fields into an object the caller has opened. `parse` never
 * fails on a missing key; it falls back to the same defaults the constructor uses.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * By default, recalculation waits until pages are visible, the timeline is enabled, and complete
 * rendition is not forced.
 */
public data class PageProgressionTimelineOptions(
    public val delayRecalculationUntilPagesVisible: Boolean = true,
    public val enabled: Boolean = true,
    public val forceCompleteRendition: Boolean = false
) {
    
    
    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator): Unit {
        generator.writeFieldName("delayRecalculationUntilPagesVisible")
        generator.writeBoolean(this.delayRecalculationUntilPagesVisible)
        generator.writeFieldName("enabled")
        generator.writeBoolean(this.enabled)
        generator.writeFieldName("forceCompleteRendition")
        generator.writeBoolean(this.forceCompleteRendition)
    }
    
    public companion object {
        /**
         * Unlike the event parsers, this method declares no `IOException`, because every key is
         * optional.
         */
        public fun parse(node: ObjectNode): PageProgressionTimelineOptions {
            val delayRecalculationUntilPagesVisibleJsonNode = node.get("delayRecalculationUntilPagesVisible")
            // Only an absent key takes the default. An explicit JSON null goes through `asBoolean`
            // and becomes false, so `"enabled": null` turns the timeline off.
            val delayRecalculationUntilPagesVisible = if(delayRecalculationUntilPagesVisibleJsonNode == null)  true else  delayRecalculationUntilPagesVisibleJsonNode.asBoolean()
            
            val enabledJsonNode = node.get("enabled")
            val enabled = if(enabledJsonNode == null)  true else  enabledJsonNode.asBoolean()
            
            val forceCompleteRenditionJsonNode = node.get("forceCompleteRendition")
            val forceCompleteRendition = if(forceCompleteRenditionJsonNode == null)  false else  forceCompleteRenditionJsonNode.asBoolean()
            
            return PageProgressionTimelineOptions(delayRecalculationUntilPagesVisible, enabled, forceCompleteRendition)
        }
    }
}
