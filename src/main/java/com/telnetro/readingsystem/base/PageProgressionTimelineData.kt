package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The Page Progression Timeline represents a way of measuring progression through a book section by presenting absolute page numbers. These can be rendered on screen to convey a sense of progression through the content.
 *
 * A page number is represented as points on a timeline, with the index of 0 representing the first page in the section and increasing from there. This means index 0 will always point to the first visible page in the book section (not including preceding duplicated pages).
 *
 * The corresponding visible timeline range is accessible through `visibleTimelineRange`, along with the `totalNumberOfPages` visible in the section.
 *
 * The timeline type can be accessed through `timelineType`. See `Page Progression Timeline Type` to learn more about the different types.
 */
public data class PageProgressionTimelineData(
    /**
     * See [PageProgressionTimelineType] for a description of the different types of timelines available.
     *
     */
    public val timelineType: PageProgressionTimelineType,
    
    /**
     * The total number of pages in the current section, excluding duplicate pages.
     *
     * Pages in this range are "Total Page Index".
     *
     */
    public val totalNumberOfPages: Int,
    
    /**
     * The Visible Timeline Range object (see [PageProgressionTimelineRangeData]) for the current content in the current section. This represents the visible timeline range, excluding any duplicate pages.
     *
     * Note: This range is defined as "Total Page Index" rather than "Content Page Index".
     *
     */
    public val visibleTimelineRange: PageProgressionTimelineRangeData
) {
    
    
    /**
     * Only the fields are written, so the caller must open and close the enclosing object.
     */
    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator): Unit {
        generator.writeFieldName("timelineType")
        this.timelineType.serialize(generator)
        generator.writeFieldName("totalNumberOfPages")
        generator.writeNumber(this.totalNumberOfPages)
        generator.writeFieldName("visibleTimelineRange")
        // The range's serialize writes only fields, so the braces for the nested object are
        // written here.
        generator.writeStartObject()
        this.visibleTimelineRange.serialize(generator)
        generator.writeEndObject()
    }
    
    public companion object {
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): PageProgressionTimelineData {
            val timelineTypeJsonNode = node.get("timelineType")
            val timelineType = if(timelineTypeJsonNode == null)
            throw IOException("JsonParser: Property missing when parsing PageProgressionTimelineData: 'timelineType'")
            else PageProgressionTimelineType.parse(timelineTypeJsonNode)
            
            val totalNumberOfPagesJsonNode = node.get("totalNumberOfPages")
            val totalNumberOfPages = if(totalNumberOfPagesJsonNode == null)
            throw IOException("JsonParser: Property missing when parsing PageProgressionTimelineData: 'totalNumberOfPages'")
            else totalNumberOfPagesJsonNode.asInt()
            
            val visibleTimelineRangeJsonNode = node.get("visibleTimelineRange")
            val visibleTimelineRange = if(visibleTimelineRangeJsonNode == null)
            throw IOException("JsonParser: Property missing when parsing PageProgressionTimelineData: 'visibleTimelineRange'")
            else if (visibleTimelineRangeJsonNode is ObjectNode) PageProgressionTimelineRangeData.parse(visibleTimelineRangeJsonNode) else throw IOException("JsonParser: Expected an object when parsing PageProgressionTimelineRangeData. Actual: " + visibleTimelineRangeJsonNode)
            
            return PageProgressionTimelineData(timelineType, totalNumberOfPages, visibleTimelineRange)
        }
    }
}
