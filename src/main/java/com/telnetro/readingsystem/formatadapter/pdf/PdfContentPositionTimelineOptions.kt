/*
 * Models the two PDF timeline unit choices as a sealed class. Each subclass fixes its unit, writes
 * it as a "unit" field and rebuilds itself from JSON.
 */
package com.telnetro.readingsystem.formatadapter.pdf

import com.telnetro.readingsystem.base.ContentPositionTimelineUnit
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * The private constructor means only the nested Pages and Documents can exist.
 */
public sealed class PdfContentPositionTimelineOptions private constructor(
    public val unit: ContentPositionTimelineUnit,
) {
    public open fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("unit")
        unit.serialize(generator)
    }

    public class Pages : PdfContentPositionTimelineOptions(
        unit = ContentPositionTimelineUnit.PAGES,
    ) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        public companion object {
            /**
             * Reads nothing from the node, since the subclass alone determines the unit.
             */
            public fun parse(node: ObjectNode): Pages {
                return Pages()
            }
        }
    }

    public class Documents : PdfContentPositionTimelineOptions(
        unit = ContentPositionTimelineUnit.DOCUMENTS,
    ) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        public companion object {
            public fun parse(node: ObjectNode): Documents {
                return Documents()
            }
        }
    }
}
