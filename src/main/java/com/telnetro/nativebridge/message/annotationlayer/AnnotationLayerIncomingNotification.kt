/*
 * Converts three kinds of annotation-layer notification between JSON objects and typed values.
 * Each nested subclass pairs a companion parse with a serialize override. The parse reads named
 * properties from an ObjectNode and throws IOException when one is absent. The serialize first
 * calls the base serialize and then writes its own fields in a fixed order. The two mouse-event
 * subclasses pass their nested event to MouseEngineEventData for both reading and writing, while
 * ViewAnnotationInView holds only scalar fields.
 */
package com.telnetro.nativebridge.message.annotationlayer

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.MouseEngineEventData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import json.JsonIntWriter
import java.io.IOException

/**
 * Because the class is sealed, all of its subclasses are declared in this file, so a when over an
 * instance can cover all three without an else branch; each subclass passes its fixed type string
 * to NativeBridgeMessage.
 */
internal sealed class AnnotationLayerIncomingNotification(type: String) : NativeBridgeMessage(type) {
	override fun serialize(generator: JsonGenerator) {
		super.serialize(generator)
	}

	// ViewAnnotationClickEventNotification
	internal class ViewAnnotationClickEvent(val layerId: Int, val viewAnnotationId: Int, val clickEvent: MouseEngineEventData) : AnnotationLayerIncomingNotification("IAnnotationLayerViewAnnotationClickEventNotification") {
		companion object {
			fun parse(node: ObjectNode): ViewAnnotationClickEvent {
				// Only an absent key throws here: a present JSON null or a non-numeric value gets
				// asInt's default of 0, while the text "7" reads as 7.
				val layerId = node["layerId"]?.asInt() ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationClickEvent: 'layerId'")
				val viewAnnotationId = node["viewAnnotationId"]?.asInt() ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationClickEvent: 'viewAnnotationId'")
				// A clickEvent that is present but not an object, such as a number or a JSON null,
				// fails with the "Expected an object" message rather than the missing-property
				// one.
				val clickEvent = node["clickEvent"]?.let { n ->
					if (n is ObjectNode) {
						MouseEngineEventData.parse(n)
					}
					else {
						throw IOException("JsonParser: Expected an object when parsing MouseEngineEventData. Actual: $n")
					}
				} ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationClickEvent: 'clickEvent'")
				return ViewAnnotationClickEvent(layerId, viewAnnotationId, clickEvent)
			}
		}

		/**
		 * Fields are written as layerId, viewAnnotationId, then the nested event; parse reads by
		 * key, so it does not depend on this order.
		 */
		override fun serialize(generator: JsonGenerator) {
			super.serialize(generator)
			// layerId
			generator.writeFieldName("layerId")
			generator.writeNumber(layerId)
			// viewAnnotationId, followed by the "clickEvent" field name
			generator.writeFieldName("viewAnnotationId")
			// JsonIntWriter.write is also given the next field name, which is why no separate
			// writeFieldName call comes before clickEvent.
			JsonIntWriter.write(generator, viewAnnotationId, "clickEvent")
			// clickEvent
			clickEvent.serialize(generator)
			// Closes the clickEvent object that JsonIntWriter opened; the message's own object is
			// closed by whoever calls serialize, as for ViewAnnotationInView.
			generator.writeEndObject()
		}
	}

	// ViewAnnotationContextMenuEventNotification
	internal class ViewAnnotationContextMenuEvent(val layerId: Int, val viewAnnotationId: Int, val contextMenuEvent: MouseEngineEventData) : AnnotationLayerIncomingNotification("IAnnotationLayerViewAnnotationContextMenuEventNotification") {
		companion object {
			fun parse(node: ObjectNode): ViewAnnotationContextMenuEvent {
				val layerId = node["layerId"]?.asInt() ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationContextMenuEvent: 'layerId'")
				val viewAnnotationId = node["viewAnnotationId"]?.asInt() ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationContextMenuEvent: 'viewAnnotationId'")
				// Uses the same checks as ViewAnnotationClickEvent.parse; only the nested key and
				// the error messages differ.
				val contextMenuEvent = node["contextMenuEvent"]?.let { n ->
					if (n is ObjectNode) {
						MouseEngineEventData.parse(n)
					}
					else {
						throw IOException("JsonParser: Expected an object when parsing MouseEngineEventData. Actual: $n")
					}
				} ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationContextMenuEvent: 'contextMenuEvent'")
				return ViewAnnotationContextMenuEvent(layerId, viewAnnotationId, contextMenuEvent)
			}
		}

		override fun serialize(generator: JsonGenerator) {
			super.serialize(generator)
			// layerId
			generator.writeFieldName("layerId")
			generator.writeNumber(layerId)
			// viewAnnotationId, followed by the "contextMenuEvent" field name
			generator.writeFieldName("viewAnnotationId")
			JsonIntWriter.write(generator, viewAnnotationId, "contextMenuEvent")
			// contextMenuEvent
			contextMenuEvent.serialize(generator)
			// Pairs with the JsonIntWriter call above in the same way as the end-object call in
			// ViewAnnotationClickEvent.serialize.
			generator.writeEndObject()
		}
	}

	// ViewAnnotationInViewNotification
	internal class ViewAnnotationInView(val layerId: Int, val viewAnnotationId: Int, val inView: Boolean) : AnnotationLayerIncomingNotification("IAnnotationLayerViewAnnotationInViewNotification") {
		companion object {
			fun parse(node: ObjectNode): ViewAnnotationInView {
				val layerId = node["layerId"]?.asInt() ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationInView: 'layerId'")
				val viewAnnotationId = node["viewAnnotationId"]?.asInt() ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationInView: 'viewAnnotationId'")
				// asBoolean gives false for a present null or an unreadable value, so only a
				// missing key is rejected; the text "true" still reads as true.
				val inView = node["inView"]?.asBoolean() ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationInView: 'inView'")
				return ViewAnnotationInView(layerId, viewAnnotationId, inView)
			}
		}

		override fun serialize(generator: JsonGenerator) {
			super.serialize(generator)
			// layerId
			generator.writeFieldName("layerId")
			generator.writeNumber(layerId)
			// viewAnnotationId
			generator.writeFieldName("viewAnnotationId")
			// With no nested object to follow, viewAnnotationId is written directly with
			// writeNumber instead of through JsonIntWriter.
			generator.writeNumber(viewAnnotationId)
			// inView
			generator.writeFieldName("inView")
			generator.writeBoolean(inView)
		}
	}
}
