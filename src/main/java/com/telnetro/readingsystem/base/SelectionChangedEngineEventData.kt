/*
 * Carries a selection-change event from the reader engine and converts it to and from JSON.
 * serialize lets the ReaderViewEngineEventData base write first, then appends isRange and three
 * nullable fields. parse rebuilds the same shape from an ObjectNode. A null value is written as an
 * explicit JSON null, and parse requires each of those keys to be present. Output from serialize
 * therefore parses back, while input that simply omits a nullable key is rejected.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * objectType defaults to the selection-changed constant, so callers normally pass only type and
 * the selection fields.
 */
class SelectionChangedEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.SELECTION_CHANGED_ENGINE_EVENT,
    type: EngineEventDataType,
    val isRange: Boolean,
    val locator: SimpleLocatorData?,
    val readerDocumentIndexInSpine: Int?,
    val selectionText: String?
) : ReaderViewEngineEventData(
    objectType = objectType,
    type = type
) {
    override fun serialize(generator: JsonGenerator) {
        // Whatever super.serialize writes comes before isRange inside the object, which the caller
        // opens and closes.
        super.serialize(generator)
        generator.writeFieldName("isRange")
        generator.writeBoolean(isRange)
        if (this.locator != null) {
            generator.writeFieldName("locator")
            run {
                generator.writeStartObject()
                locator!!.serialize(generator)
                generator.writeEndObject()
            }
        } else {
            // A null locator is written as an explicit null rather than skipped, because parse
            // throws when the "locator" key is absent.
            generator.writeNullField("locator")
        }
        if (this.readerDocumentIndexInSpine != null) {
            generator.writeFieldName("readerDocumentIndexInSpine")
            generator.writeNumber(readerDocumentIndexInSpine)
        } else {
            generator.writeNullField("readerDocumentIndexInSpine")
        }
        if (this.selectionText != null) {
            generator.writeFieldName("selectionText")
            generator.writeString(selectionText)
        } else {
            generator.writeNullField("selectionText")
        }
    }
    
    companion object {
        fun parse(node: ObjectNode): SelectionChangedEngineEventData {
            val objectTypeRaw = node.get("objectType")
            val objectType: EngineEventDataObjectType
            // Only objectType may be absent: a missing key falls back to the selection-changed
            // constant, whereas every other key below is mandatory.
            if (objectTypeRaw == null) {
                objectType = EngineEventDataObjectType.SELECTION_CHANGED_ENGINE_EVENT
            } else {
                objectType = EngineEventDataObjectType.parse(objectTypeRaw)
            }
            
            val typeRaw = node.get("type") ?: throw IOException("JsonParser: Property missing when parsing SelectionChangedEngineEventData: 'type'")
            val type = EngineEventDataType.parse(typeRaw)
            
            val isRangeRaw = node.get("isRange") ?: throw IOException("JsonParser: Property missing when parsing SelectionChangedEngineEventData: 'isRange'")
            // asBoolean coerces rather than validates; the text "true" gives true, and a value it
            // cannot read as a boolean gives false.
            val isRange = isRangeRaw.asBoolean()
            
            val locatorRaw = node.get("locator") ?: throw IOException("JsonParser: Property missing when parsing SelectionChangedEngineEventData: 'locator'")
            val locator: SimpleLocatorData?
            if (locatorRaw.isNull) {
                locator = null
            } else {
                if (locatorRaw is ObjectNode) {
                    locator = SimpleLocatorData.parse(locatorRaw)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + locatorRaw)
                }
            }
            
            val readerDocumentIndexInSpineRaw = node.get("readerDocumentIndexInSpine") ?: throw IOException("JsonParser: Property missing when parsing SelectionChangedEngineEventData: 'readerDocumentIndexInSpine'")
            val readerDocumentIndexInSpine: Int?
            if (readerDocumentIndexInSpineRaw.isNull) {
                readerDocumentIndexInSpine = null
            } else {
                readerDocumentIndexInSpine = readerDocumentIndexInSpineRaw.asInt()
            }
            
            val selectionTextRaw = node.get("selectionText") ?: throw IOException("JsonParser: Property missing when parsing SelectionChangedEngineEventData: 'selectionText'")
            val selectionText: String?
            if (selectionTextRaw.isNull) {
                selectionText = null
            } else {
                selectionText = selectionTextRaw.asText()
            }
            
            return SelectionChangedEngineEventData(objectType = objectType, type = type, isRange = isRange, locator = locator, readerDocumentIndexInSpine = readerDocumentIndexInSpine, selectionText = selectionText)
        }
    }
}
