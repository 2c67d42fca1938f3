/*
 * Holds three focus flags for a reading position and moves them to and from JSON with Jackson.
 * serialize writes the flags as fields into an object the caller has opened, and parse reads them
 * back from an ObjectNode, where each flag is required.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class FocusOnReadingPositionOptions (
    val focusOnPageContainer: Boolean,

    val focusOnPageBodyElement: Boolean,

    val focusNearContentLocation: Boolean,
){

    /**
     * Writes all three fields even when they are false, which matches parse, since parse rejects a
     * missing one.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("focusOnPageContainer")
        generator.writeBoolean(this.focusOnPageContainer)

        generator.writeFieldName("focusOnPageBodyElement")
        generator.writeBoolean(this.focusOnPageBodyElement)

        generator.writeFieldName("focusNearContentLocation")
        generator.writeBoolean(this.focusNearContentLocation)
    }

    companion object {
        fun parse(node: ObjectNode): FocusOnReadingPositionOptions {
            // asBoolean coerces the value instead of checking its type, so 1 reads as true, the
            // text "true" as true and a JSON null as false; only an absent key raises IOException.
            val focusOnPageContainer = node["focusOnPageContainer"]?.let {
                it.asBoolean()
            } ?: throw IOException("JsonParser: Property missing when parsing FocusOnReadingPositionOptions: 'focusOnPageContainer'")

            val focusOnPageBodyElement = node["focusOnPageBodyElement"]?.let {
                it.asBoolean()
            } ?: throw IOException("JsonParser: Property missing when parsing FocusOnReadingPositionOptions: 'focusOnPageBodyElement'")

            val focusNearContentLocation = node["focusNearContentLocation"]?.let {
                it.asBoolean()
            } ?: throw IOException("JsonParser: Property missing when parsing FocusOnReadingPositionOptions: 'focusNearContentLocation'")

            return FocusOnReadingPositionOptions(focusOnPageContainer, focusOnPageBodyElement, focusNearContentLocation)
        }
    }
}
