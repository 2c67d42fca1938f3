/*
 * Defines a closed family of annotation-layer notifications, each naming a target layer by its
 * integer id, and converts them to and from Jackson JSON. Each subclass passes a fixed type string
 * to NativeBridgeMessage. Its serialize calls the base first and then writes its own fields as
 * name/value pairs into an object the caller has already opened. Its companion parse reads the
 * same keys back from an ObjectNode. Parsing throws IOException for any missing key, or for a
 * nested value that is not an object, and hands nested values to the parse of ViewAnnotationDef,
 * ReaderViewAnnotationOptions or ReaderViewAnnotationLayerOptions.
 */
package com.telnetro.nativebridge.message.annotationlayer

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.ReaderViewAnnotationLayerOptions
import com.telnetro.readingsystem.base.ReaderViewAnnotationOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

@Suppress("ClassName", "MemberVisibilityCanBePrivate", "unused", "UNUSED_PARAMETER")
sealed class AnnotationLayerOutgoingNotification(type: String) : NativeBridgeMessage(type) {

    /**
     * Only delegates, so every subclass's output begins with whatever NativeBridgeMessage writes
     * before its own fields are added.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * Carries a batch of view annotation definitions for one layer; list order is kept both on the
     * wire and after parsing.
     */
    class CreateViewAnnotations(val layerId: Int, val viewAnnotationDefs: List<ViewAnnotationDef>) : AnnotationLayerOutgoingNotification("IAnnotationLayerCreateViewAnnotationsNotification") {

        override fun serialize(generator: JsonGenerator) {
            // Base fields go first, then layerId; no writeStartObject is issued here, so the
            // generator must already be inside an open object when this is called.
            super.serialize(generator)
            // Begin: "layerId"
            run {
                generator.writeFieldName("layerId")
                generator.writeNumber(layerId)
            }
            // End: "layerId"
            // Begin: "viewAnnotationDefs"
            run {
                generator.writeFieldName("viewAnnotationDefs")
                // Each definition becomes its own JSON object in the array;
                // ViewAnnotationDef.serialize writes bare fields, so the start and end object
                // calls around it are what make each element a valid object. An empty list writes
                // [].
                generator.writeStartArray()
                run {
                    viewAnnotationDefs.forEach {
                        generator.writeStartObject()
                        run {
                            it.serialize(generator)
                        }
                        generator.writeEndObject()
                    }
                }
                generator.writeEndArray()
            }
            // End: "viewAnnotationDefs"
        }

        companion object {
            /**
             * Rebuilds the message from an object holding the fields that serialize writes; each
             * key must be present, and the IOException message names the one that is missing.
             */
            fun parse(node: ObjectNode): CreateViewAnnotations {
                // Begin: "layerId"
                val layerId: Int = run {
                    val property = node.get("layerId") ?: throw IOException("JsonParser: Property missing when parsing CreateViewAnnotations: 'layerId'")
                    // asInt converts leniently instead of failing: a number 3.9 gives 3, the text
                    // "7" gives 7, and non-numeric text or a JSON null gives 0.
                    property.asInt()
                }
                // End: "layerId"
                // Begin: "viewAnnotationDefs"
                val viewAnnotationDefs: List<ViewAnnotationDef> = run {
                    val property = node.get("viewAnnotationDefs") ?: throw IOException("JsonParser: Property missing when parsing CreateViewAnnotations: 'viewAnnotationDefs'")
                    // Maps the array's elements in order, so an empty array yields an empty list;
                    // a single element that is not an object aborts the whole parse with
                    // IOException.
                    property.map {
                        run {
                            if (it !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing ViewAnnotationDef. Actual: $it")
                            ViewAnnotationDef.parse(it)
                        }
                    }
                }
                // End: "viewAnnotationDefs"
                return CreateViewAnnotations(
                    layerId = layerId,
                    viewAnnotationDefs = viewAnnotationDefs
                )
            }
        }
    }

    /**
     * Sends only the layer id, so the notification covers the layer as a whole rather than any
     * single annotation.
     */
    class DestroyAllViewAnnotations(val layerId: Int) : AnnotationLayerOutgoingNotification("IAnnotationLayerDestroyAllViewAnnotationsNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // Begin: "layerId"
            run {
                generator.writeFieldName("layerId")
                generator.writeNumber(layerId)
            }
            // End: "layerId"
        }

        companion object {
            /**
             * Same missing-key and lenient asInt rules as the other parse methods; the result
             * holds only layerId.
             */
            fun parse(node: ObjectNode): DestroyAllViewAnnotations {
                // Begin: "layerId"
                val layerId: Int = run {
                    val property = node.get("layerId") ?: throw IOException("JsonParser: Property missing when parsing DestroyAllViewAnnotations: 'layerId'")
                    property.asInt()
                }
                // End: "layerId"
                return DestroyAllViewAnnotations(
                    layerId = layerId
                )
            }
        }
    }

    /**
     * Targets one annotation by the pair of layer id and view annotation id; both are written and
     * both are required when parsing.
     */
    class DestroyViewAnnotation(val layerId: Int, val viewAnnotationId: Int) : AnnotationLayerOutgoingNotification("IAnnotationLayerDestroyViewAnnotationNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // Begin: "layerId"
            run {
                generator.writeFieldName("layerId")
                generator.writeNumber(layerId)
            }
            // End: "layerId"
            // Begin: "viewAnnotationId"
            run {
                generator.writeFieldName("viewAnnotationId")
                generator.writeNumber(viewAnnotationId)
            }
            // End: "viewAnnotationId"
        }

        companion object {
            fun parse(node: ObjectNode): DestroyViewAnnotation {
                // Begin: "layerId"
                val layerId: Int = run {
                    val property = node.get("layerId") ?: throw IOException("JsonParser: Property missing when parsing DestroyViewAnnotation: 'layerId'")
                    property.asInt()
                }
                // End: "layerId"
                // Begin: "viewAnnotationId"
                val viewAnnotationId: Int = run {
                    val property = node.get("viewAnnotationId") ?: throw IOException("JsonParser: Property missing when parsing DestroyViewAnnotation: 'viewAnnotationId'")
                    property.asInt()
                }
                // End: "viewAnnotationId"
                return DestroyViewAnnotation(
                    layerId = layerId,
                    viewAnnotationId = viewAnnotationId
                )
            }
        }
    }

    /**
     * Unlike SetViewAnnotationOptions, the options here are non-null, so they are always written
     * as an object and never as JSON null.
     */
    class SetDefaultViewAnnotationOptions(val layerId: Int, val defaultViewAnnotationOptions: ReaderViewAnnotationOptions) : AnnotationLayerOutgoingNotification("IAnnotationLayerSetDefaultViewAnnotationOptionsNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // Begin: "layerId"
            run {
                generator.writeFieldName("layerId")
                generator.writeNumber(layerId)
            }
            // End: "layerId"
            // Begin: "defaultViewAnnotationOptions"
            run {
                generator.writeFieldName("defaultViewAnnotationOptions")
                // The nested options are written inside an object opened and closed here, the same
                // wrapping used for every nested value in this file, so parse finds an object
                // under this key.
                generator.writeStartObject()
                run {
                    defaultViewAnnotationOptions.serialize(generator)
                }
                generator.writeEndObject()
            }
            // End: "defaultViewAnnotationOptions"
        }

        companion object {
            fun parse(node: ObjectNode): SetDefaultViewAnnotationOptions {
                // Begin: "layerId"
                val layerId: Int = run {
                    val property = node.get("layerId") ?: throw IOException("JsonParser: Property missing when parsing SetDefaultViewAnnotationOptions: 'layerId'")
                    property.asInt()
                }
                // End: "layerId"
                // Begin: "defaultViewAnnotationOptions"
                val defaultViewAnnotationOptions: ReaderViewAnnotationOptions = run {
                    val property = node.get("defaultViewAnnotationOptions") ?: throw IOException("JsonParser: Property missing when parsing SetDefaultViewAnnotationOptions: 'defaultViewAnnotationOptions'")
                    // Any present value that is not an object, JSON null included, is rejected,
                    // because this field cannot hold null.
                    if (property !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing ReaderViewAnnotationOptions. Actual: $property")
                    ReaderViewAnnotationOptions.parse(property)
                }
                // End: "defaultViewAnnotationOptions"
                return SetDefaultViewAnnotationOptions(
                    layerId = layerId,
                    defaultViewAnnotationOptions = defaultViewAnnotationOptions
                )
            }
        }
    }

    /**
     * Same layout as SetDefaultViewAnnotationOptions, but its payload is a
     * ReaderViewAnnotationLayerOptions under the key layerOptions.
     */
    class SetLayerOptions(val layerId: Int, val layerOptions: ReaderViewAnnotationLayerOptions) : AnnotationLayerOutgoingNotification("IAnnotationLayerSetLayerOptionsNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // Begin: "layerId"
            run {
                generator.writeFieldName("layerId")
                generator.writeNumber(layerId)
            }
            // End: "layerId"
            // Begin: "layerOptions"
            run {
                generator.writeFieldName("layerOptions")
                // Wrapped in its own object so the parse below, which demands an ObjectNode under
                // layerOptions, can read it back.
                generator.writeStartObject()
                run {
                    layerOptions.serialize(generator)
                }
                generator.writeEndObject()
            }
            // End: "layerOptions"
        }

        companion object {
            fun parse(node: ObjectNode): SetLayerOptions {
                // Begin: "layerId"
                val layerId: Int = run {
                    val property = node.get("layerId") ?: throw IOException("JsonParser: Property missing when parsing SetLayerOptions: 'layerId'")
                    property.asInt()
                }
                // End: "layerId"
                // Begin: "layerOptions"
                val layerOptions: ReaderViewAnnotationLayerOptions = run {
                    val property = node.get("layerOptions") ?: throw IOException("JsonParser: Property missing when parsing SetLayerOptions: 'layerOptions'")
                    // A non-object value, JSON null included, throws here before
                    // ReaderViewAnnotationLayerOptions.parse is reached.
                    if (property !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing ReaderViewAnnotationLayerOptions. Actual: $property")
                    ReaderViewAnnotationLayerOptions.parse(property)
                }
                // End: "layerOptions"
                return SetLayerOptions(
                    layerId = layerId,
                    layerOptions = layerOptions
                )
            }
        }
    }

    /**
     * viewAnnotationOptions is the only nullable payload in this file; null travels as an explicit
     * JSON null rather than an absent key.
     */
    class SetViewAnnotationOptions(val layerId: Int, val viewAnnotationId: Int, val viewAnnotationOptions: ReaderViewAnnotationOptions?) : AnnotationLayerOutgoingNotification("IAnnotationLayerSetViewAnnotationOptionsNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // Begin: "layerId"
            run {
                generator.writeFieldName("layerId")
                generator.writeNumber(layerId)
            }
            // End: "layerId"
            // Begin: "viewAnnotationId"
            run {
                generator.writeFieldName("viewAnnotationId")
                generator.writeNumber(viewAnnotationId)
            }
            // End: "viewAnnotationId"
            // Begin: "viewAnnotationOptions"
            run {
                // When the options are null the key is still written, with a null value, because
                // parse below treats a missing key as an error.
                if (viewAnnotationOptions != null) {
                    generator.writeFieldName("viewAnnotationOptions")
                    generator.writeStartObject()
                    run {
                        viewAnnotationOptions!!.serialize(generator)
                    }
                    generator.writeEndObject()
                } else {
                    generator.writeNullField("viewAnnotationOptions")
                }
            }
            // End: "viewAnnotationOptions"
        }

        companion object {
            fun parse(node: ObjectNode): SetViewAnnotationOptions {
                // Begin: "layerId"
                val layerId: Int = run {
                    val property = node.get("layerId") ?: throw IOException("JsonParser: Property missing when parsing SetViewAnnotationOptions: 'layerId'")
                    property.asInt()
                }
                // End: "layerId"
                // Begin: "viewAnnotationId"
                val viewAnnotationId: Int = run {
                    val property = node.get("viewAnnotationId") ?: throw IOException("JsonParser: Property missing when parsing SetViewAnnotationOptions: 'viewAnnotationId'")
                    property.asInt()
                }
                // End: "viewAnnotationId"
                // Begin: "viewAnnotationOptions"
                val viewAnnotationOptions: ReaderViewAnnotationOptions? = run {
                    // The key must exist even when its value is null: {"viewAnnotationOptions":
                    // null} parses to null options, while leaving the key out throws.
                    val property = node.get("viewAnnotationOptions") ?: throw IOException("JsonParser: Property missing when parsing SetViewAnnotationOptions: 'viewAnnotationOptions'")
                    when {
                        // isNull is tested first so that a JSON null is accepted here instead of
                        // failing the object check that follows.
                        property.isNull -> null
                        else -> {
                            if (property !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing ReaderViewAnnotationOptions. Actual: $property")
                            ReaderViewAnnotationOptions.parse(property)
                        }
                    }
                }
                // End: "viewAnnotationOptions"
                return SetViewAnnotationOptions(
                    layerId = layerId,
                    viewAnnotationId = viewAnnotationId,
                    viewAnnotationOptions = viewAnnotationOptions
                )
            }
        }
    }

    /**
     * Carries one boolean for the layer; it is written with writeBoolean, so it appears on the
     * wire as a JSON true or false.
     */
    class SetVisible(val layerId: Int, val visible: Boolean) : AnnotationLayerOutgoingNotification("IAnnotationLayerSetVisibleNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // Begin: "layerId"
            run {
                generator.writeFieldName("layerId")
                generator.writeNumber(layerId)
            }
            // End: "layerId"
            // Begin: "visible"
            run {
                generator.writeFieldName("visible")
                generator.writeBoolean(visible)
            }
            // End: "visible"
        }

        companion object {
            fun parse(node: ObjectNode): SetVisible {
                // Begin: "layerId"
                val layerId: Int = run {
                    val property = node.get("layerId") ?: throw IOException("JsonParser: Property missing when parsing SetVisible: 'layerId'")
                    property.asInt()
                }
                // End: "layerId"
                // Begin: "visible"
                val visible: Boolean = run {
                    val property = node.get("visible") ?: throw IOException("JsonParser: Property missing when parsing SetVisible: 'visible'")
                    // asBoolean is lenient: true, the text "true" or any non-zero number gives
                    // true, while other text, zero and JSON null give false.
                    property.asBoolean()
                }
                // End: "visible"
                return SetVisible(
                    layerId = layerId,
                    visible = visible
                )
            }
        }
    }

}
