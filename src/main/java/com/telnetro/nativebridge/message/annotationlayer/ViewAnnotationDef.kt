/*
 * Holds one view annotation to create, an integer id and a SimpleLocatorData locator, and writes
 * or reads it as JSON. serialize emits the two fields into an object its caller opens and closes,
 * as CreateViewAnnotations does for each list element. parse reads the same keys back and throws
 * IOException when either key is missing or when locator is not an object.
 */
package com.telnetro.nativebridge.message.annotationlayer

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

@Suppress("CanBeParameter", "MemberVisibilityCanBePrivate", "PropertyName", "RedundantVisibilityModifier", "RemoveRedundantBackticks", "unused")
public data class ViewAnnotationDef(val viewAnnotationId: Int, val locator: SimpleLocatorData) {

    // region serialize / parse


    public fun serialize(generator: JsonGenerator) {
        // Begin: viewAnnotationId
        run {
            generator.writeFieldName("viewAnnotationId")
            generator.writeNumber(this.viewAnnotationId)
        }
        // End: viewAnnotationId
        // Begin: locator
        run {
            generator.writeFieldName("locator")
            // The locator's fields are wrapped in an object opened and closed here, which is the
            // shape parse requires under the locator key.
            generator.writeStartObject()
            this.locator.serialize(generator)
            generator.writeEndObject()
        }
        // End: locator
    }

    public companion object {
        public fun parse(node: ObjectNode): ViewAnnotationDef {
            // Begin: viewAnnotationId
            val viewAnnotationId: Int = run {
                val property = node.get("viewAnnotationId") ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationDef: 'viewAnnotationId'")
                // asInt returns 0 instead of throwing when the value is JSON null or non-numeric
                // text.
                property.asInt()
            }
            // End: viewAnnotationId
            // Begin: locator
            val locator: SimpleLocatorData = run {
                val property = node.get("locator") ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationDef: 'locator'")
                if (property !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $property")
                SimpleLocatorData.parse(property)
            }
            // End: locator
            return ViewAnnotationDef(
                viewAnnotationId = viewAnnotationId,
                locator = locator
            )
        }
    }
    // endregion



}
