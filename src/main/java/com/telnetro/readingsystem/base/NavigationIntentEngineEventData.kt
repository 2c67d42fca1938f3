/*
 * Converts a navigation-intent engine event to and from JSON through Jackson. `serialize` writes
 * this class's fields after the base class's fields, into a JSON object that the caller has
 * already opened. `parse` reads a Jackson `ObjectNode` and rebuilds the event, throwing
 * `IOException` when a required key is missing. For the two spine indices and `relatedEvent`,
 * `serialize` writes an explicit null and `parse` requires the key but accepts null, so a
 * serialized event parses back to the same field values.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * `objectType` defaults to the navigation-intent kind, so callers normally pass only `type`;
 * `parse` can still pass a different parsed value through.
 */
public class NavigationIntentEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.NAVIGATION_INTENT_ENGINE_EVENT,
    type: EngineEventDataType,
    public val internalNavigation: Boolean,
    public val locator: SimpleLocatorData,
    public val readerDocumentIndexInSpine: Int?,
    public val relatedEvent: MouseEngineEventData?,
    public val sourceReaderDocumentIndexInSpine: Int?
) : ReaderViewEngineEventData(objectType, type) {
    
    
    @Throws(IOException::class)
    public override fun serialize(generator: JsonGenerator): Unit {
        // The base fields go first, so every event subclass shares one leading layout inside the
        // same object.
        super.serialize(generator)
        generator.writeFieldName("internalNavigation")
        generator.writeBoolean(this.internalNavigation)
        generator.writeFieldName("locator")
        // `SimpleLocatorData.serialize` writes only fields, so this method opens and closes the
        // nested object around it.
        generator.writeStartObject()
        this.locator.serialize(generator)
        generator.writeEndObject()
        // Null is written as an explicit JSON null instead of leaving the key out, because `parse`
        // rejects a missing key.
        if (this.readerDocumentIndexInSpine != null) {
            generator.writeFieldName("readerDocumentIndexInSpine")
            generator.writeNumber(this.readerDocumentIndexInSpine)
        } else {
            generator.writeNullField("readerDocumentIndexInSpine")
        }
        // The related mouse event is nested as its own object, the same way as the locator, or
        // written as null.
        if (this.relatedEvent != null) {
            generator.writeFieldName("relatedEvent")
            generator.writeStartObject()
            this.relatedEvent.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("relatedEvent")
        }
        if (this.sourceReaderDocumentIndexInSpine != null) {
            generator.writeFieldName("sourceReaderDocumentIndexInSpine")
            generator.writeNumber(this.sourceReaderDocumentIndexInSpine)
        } else {
            generator.writeNullField("sourceReaderDocumentIndexInSpine")
        }
    }
    
    public companion object {
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): NavigationIntentEngineEventData {
            val objectTypeJsonNode = node.get("objectType")
            // `objectType` is the only optional key; when it is absent, the navigation-intent
            // default is used.
            val objectType = if(objectTypeJsonNode == null)  EngineEventDataObjectType.NAVIGATION_INTENT_ENGINE_EVENT else  EngineEventDataObjectType.parse(
                objectTypeJsonNode
            )
            
            val typeJsonNode = node.get("type")
            // A missing `type` fails the whole parse.
            val type = if(typeJsonNode == null)
            throw IOException("JsonParser: Property missing when parsing NavigationIntentEngineEventData: 'type'")
            else EngineEventDataType.parse(typeJsonNode)
            
            val internalNavigationJsonNode = node.get("internalNavigation")
            // Jackson's `asBoolean` coerces rather than rejects, so a present but non-boolean
            // value such as `"no"` becomes false.
            val internalNavigation = if(internalNavigationJsonNode == null)
            throw IOException("JsonParser: Property missing when parsing NavigationIntentEngineEventData: 'internalNavigation'")
            else internalNavigationJsonNode.asBoolean()
            
            val locatorJsonNode = node.get("locator")
            // The locator must be a JSON object; a string or array is rejected with the offending
            // node in the message.
            val locator = if(locatorJsonNode == null)
            throw IOException("JsonParser: Property missing when parsing NavigationIntentEngineEventData: 'locator'")
            else if (locatorJsonNode is ObjectNode) SimpleLocatorData.parse(locatorJsonNode) else throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + locatorJsonNode)
            
            val readerDocumentIndexInSpineJsonNode = node.get("readerDocumentIndexInSpine")
            // The key must exist, but a JSON null maps to a null index; other values go through
            // `asInt`, so non-numeric text yields 0.
            val readerDocumentIndexInSpine = if(readerDocumentIndexInSpineJsonNode == null)
            throw IOException("JsonParser: Property missing when parsing NavigationIntentEngineEventData: 'readerDocumentIndexInSpine'")
            else if (readerDocumentIndexInSpineJsonNode.isNull) null else readerDocumentIndexInSpineJsonNode.asInt()
            
            val relatedEventJsonNode = node.get("relatedEvent")
            // The key is required but may be null; otherwise the value must be an object that
            // `MouseEngineEventData.parse` can read.
            val relatedEvent = if(relatedEventJsonNode == null)
            throw IOException("JsonParser: Property missing when parsing NavigationIntentEngineEventData: 'relatedEvent'")
            else if (relatedEventJsonNode.isNull) null else if (relatedEventJsonNode is ObjectNode) MouseEngineEventData.parse(relatedEventJsonNode) else throw IOException("JsonParser: Expected an object when parsing MouseEngineEventData. Actual: " + relatedEventJsonNode)
            
            val sourceReaderDocumentIndexInSpineJsonNode = node.get("sourceReaderDocumentIndexInSpine")
            val sourceReaderDocumentIndexInSpine = if(sourceReaderDocumentIndexInSpineJsonNode == null)
            throw IOException("JsonParser: Property missing when parsing NavigationIntentEngineEventData: 'sourceReaderDocumentIndexInSpine'")
            else if (sourceReaderDocumentIndexInSpineJsonNode.isNull) null else sourceReaderDocumentIndexInSpineJsonNode.asInt()
            
            // Arguments are passed by position and must follow the constructor order.
            return NavigationIntentEngineEventData(objectType, type, internalNavigation, locator, readerDocumentIndexInSpine, relatedEvent, sourceReaderDocumentIndexInSpine)
        }
    }
}
