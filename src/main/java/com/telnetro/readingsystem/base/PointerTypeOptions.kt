/*
 * Holds which pointer kinds, mouse, pen and touch, are enabled, and reads or writes them as JSON
 * booleans.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

public data class PointerTypeOptions(
    public val mouse: Boolean = false,
    public val pen: Boolean = false,
    public val touch: Boolean = true
) {
    /**
     * Always writes all three fields, with no enclosing object.
     */
    public fun serialize(generator: JsonGenerator) {

        generator.writeFieldName("mouse")
        generator.writeBoolean(this.mouse)
        generator.writeFieldName("pen")
        generator.writeBoolean(this.pen)
        generator.writeFieldName("touch")
        generator.writeBoolean(this.touch)
    }

    public companion object {
        public fun parse(node: ObjectNode): PointerTypeOptions {
            // Each absent key falls back to the constructor default, so an empty object parses to
            // the same value as PointerTypeOptions(): touch only.
            val _mouse = node.get("mouse")?.asBoolean() ?: false
            val _pen = node.get("pen")?.asBoolean() ?: false
            val _touch = node.get("touch")?.asBoolean() ?: true
            return PointerTypeOptions(_mouse, _pen, _touch)
        }
    }
}
