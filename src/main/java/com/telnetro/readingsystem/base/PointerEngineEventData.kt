/*
 * Carries one pointer event as a MouseEngineEventData extended with a primary flag, a pointer id
 * and a pointer type, and converts it to and from Jackson JSON. serialize lets the inherited
 * writer emit the mouse fields and then appends the three pointer fields. The companion parse
 * reads a JSON object field by field, sends a nested target object to the parser its subtype
 * names, and passes the values positionally to the constructor. A missing required property ends
 * parsing with an IOException that names the property.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Every parameter except the last three is passed straight to MouseEngineEventData in the same
 * order; objectType defaults to POINTER_ENGINE_EVENT, so callers building a pointer event need not
 * name it.
 */
public class PointerEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.POINTER_ENGINE_EVENT,
    type: EngineEventDataType,
    button: Int,
    buttons: Int,
    clientX: Double,
    clientY: Double,
    ctrlKey: Boolean,
    mediaResource: EngineEventMediaResourceData?,
    metaKey: Boolean,
    pageX: Double,
    pageY: Double,
    readerDocumentEventState: ReaderDocumentEventState,
    relativeClientX: Double,
    relativeClientY: Double,
    relativeScreenX: Double,
    relativeScreenY: Double,
    screenX: Double,
    screenY: Double,
    target: EngineEventTargetData?,
    userGenerated: Boolean,
    public val isPrimary: Boolean,
    public val pointerId: Int,
    public val pointerType: String
) : MouseEngineEventData(
    objectType,
    type,
    button,
    buttons,
    clientX,
    clientY,
    ctrlKey,
    mediaResource,
    metaKey,
    pageX,
    pageY,
    readerDocumentEventState,
    relativeClientX,
    relativeClientY,
    relativeScreenX,
    relativeScreenY,
    screenX,
    screenY,
    target,
    userGenerated,
) {
    /**
     * Writes bare name/value pairs and opens or closes no object itself, so a JSON object must
     * already be open when the three pointer fields are written after the inherited ones.
     */
    override fun serialize(generator: JsonGenerator) {

        super.serialize(generator)
        generator.writeFieldName("isPrimary")
        generator.writeBoolean(this.isPrimary)
        generator.writeFieldName("pointerId")
        generator.writeNumber(this.pointerId)
        generator.writeFieldName("pointerType")
        generator.writeString(this.pointerType)
    }

    public companion object {
        /**
         * Presence is checked for every key, but Jackson's asInt, asDouble, asBoolean and asText
         * convert rather than validate, so a wrong-typed value such as "button": "left" becomes 0
         * instead of failing.
         */
        public fun parse(node: ObjectNode): PointerEngineEventData {
            // objectType is the only optional key: when it is absent it falls back to
            // POINTER_ENGINE_EVENT, matching the constructor default.
            val _objectType = node.get("objectType")
                ?.let { EngineEventDataObjectType.parse(it) }
                ?: EngineEventDataObjectType.POINTER_ENGINE_EVENT
            // The elvis only catches a missing key; an explicit JSON null comes back from get as a
            // NullNode, so for example "button": null reaches asInt and yields 0.
            val _type = node.get("type")?.let { EngineEventDataType.parse(it) } ?: throw IOException(
                "JsonParser: Property missing when parsing PointerEngineEventData: 'type'"
            )
            val _button = node.get("button")?.asInt() ?: throw IOException(
                "JsonParser: Property missing when parsing PointerEngineEventData: 'button'"
            )
            val _buttons = node.get("buttons")?.asInt() ?: throw IOException(
                "JsonParser: Property missing when parsing PointerEngineEventData: 'buttons'"
            )
            val _clientX = node.get("clientX")?.asDouble() ?: throw IOException(
                "JsonParser: Property missing when parsing PointerEngineEventData: 'clientX'"
            )
            val _clientY = node.get("clientY")?.asDouble() ?: throw IOException(
                "JsonParser: Property missing when parsing PointerEngineEventData: 'clientY'"
            )
            val _ctrlKey = node.get("ctrlKey")?.asBoolean() ?: throw IOException(
                "JsonParser: Property missing when parsing PointerEngineEventData: 'ctrlKey'"
            )
            // mediaResource must be present as a key, but an explicit JSON null is accepted and
            // gives a null property; only an object is parsed further, and any other value type
            // throws.
            val _mediaResource = (node.get("mediaResource") ?: throw IOException(
                "JsonParser: Property missing when parsing PointerEngineEventData: 'mediaResource'"
            )).let {
                if (it.isNull) {
                    null
                } else if (it is ObjectNode) {
                    EngineEventMediaResourceData.parse(it)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing EngineEventMediaResourceData. Actual: $it")
                }
            }
            val _metaKey = node.get("metaKey")?.asBoolean() ?: throw IOException(
                "JsonParser: Property missing when parsing PointerEngineEventData: 'metaKey'"
            )
            val _pageX = node.get("pageX")?.asDouble() ?: throw IOException(
                "JsonParser: Property missing when parsing PointerEngineEventData: 'pageX'"
            )
            val _pageY = node.get("pageY")?.asDouble() ?: throw IOException(
                "JsonParser: Property missing when parsing PointerEngineEventData: 'pageY'"
            )
            // The raw node, not just an ObjectNode, is handed to ReaderDocumentEventState.parse,
            // so that parser decides what shape it accepts.
            val _readerDocumentEventState =
                node.get("readerDocumentEventState")?.let { ReaderDocumentEventState.parse(it) }
                    ?: throw IOException(
                        "JsonParser: Property missing when parsing PointerEngineEventData: 'readerDocumentEventState'"
                    )
            val _relativeClientX = node.get("relativeClientX")?.asDouble() ?: throw IOException(
                "JsonParser: Property missing when parsing PointerEngineEventData: 'relativeClientX'"
            )
            val _relativeClientY = node.get("relativeClientY")?.asDouble() ?: throw IOException(
                "JsonParser: Property missing when parsing PointerEngineEventData: 'relativeClientY'"
            )
            val _relativeScreenX = node.get("relativeScreenX")?.asDouble() ?: throw IOException(
                "JsonParser: Property missing when parsing PointerEngineEventData: 'relativeScreenX'"
            )
            val _relativeScreenY = node.get("relativeScreenY")?.asDouble() ?: throw IOException(
                "JsonParser: Property missing when parsing PointerEngineEventData: 'relativeScreenY'"
            )
            val _screenX = node.get("screenX")?.asDouble() ?: throw IOException(
                "JsonParser: Property missing when parsing PointerEngineEventData: 'screenX'"
            )
            val _screenY = node.get("screenY")?.asDouble() ?: throw IOException(
                "JsonParser: Property missing when parsing PointerEngineEventData: 'screenY'"
            )
            // target follows the same present-but-nullable rule as mediaResource, but its object
            // can be one of several types and needs its own objectType to choose a parser.
            val _target = (node.get("target") ?: throw IOException(
                "JsonParser: Property missing when parsing PointerEngineEventData: 'target'"
            )).let {
                if (it.isNull) {
                    null
                } else if (it is ObjectNode) {
                    // The subtype is read from the nested target object, not from the outer event;
                    // for example a target of {"objectType": "SYNC_MEDIA_SEGMENT_TARGET", ...} is
                    // built by SyncMediaSegmentTargetData.parse.
                    val subtype = it.get("objectType").asText()
                    when (subtype) {
                        "ENGINE_EVENT_TARGET" -> {
                            EngineEventTargetData.parse(it)
                        }

                        "SYNC_MEDIA_SEGMENT_TARGET" -> {
                            SyncMediaSegmentTargetData.parse(it)
                        }

                        else -> {
                            // Unknown subtype values are rejected rather than parsed as the base
                            // target type.
                            throw IOException("JsonParser: Unknown subtype value when parsing EngineEventTargetData: '$subtype'")
                        }
                    }
                } else {
                    throw IOException("JsonParser: Expected an object when parsing EngineEventTargetData. Actual: $it")
                }
            }
            val _userGenerated = node.get("userGenerated")?.asBoolean() ?: throw IOException(
                "JsonParser: Property missing when parsing PointerEngineEventData: 'userGenerated'"
            )
            // The three pointer-specific keys are required like the inherited ones, so mouse-event
            // JSON without them cannot be parsed as a pointer event.
            val _isPrimary = node.get("isPrimary")?.asBoolean() ?: throw IOException(
                "JsonParser: Property missing when parsing PointerEngineEventData: 'isPrimary'"
            )
            val _pointerId = node.get("pointerId")?.asInt() ?: throw IOException(
                "JsonParser: Property missing when parsing PointerEngineEventData: 'pointerId'"
            )
            val _pointerType = node.get("pointerType")?.asText() ?: throw IOException(
                "JsonParser: Property missing when parsing PointerEngineEventData: 'pointerType'"
            )
            // Arguments are positional and must stay in constructor order; swapping two Doubles
            // such as clientX and pageX would still compile and silently misplace coordinates.
            return PointerEngineEventData(
                _objectType,
                _type,
                _button,
                _buttons,
                _clientX,
                _clientY,
                _ctrlKey,
                _mediaResource,
                _metaKey,
                _pageX,
                _pageY,
                _readerDocumentEventState,
                _relativeClientX,
                _relativeClientY,
                _relativeScreenX,
                _relativeScreenY,
                _screenX,
                _screenY,
                _target,
                _userGenerated,
                _isPrimary,
                _pointerId,
                _pointerType
            )
        }
    }
}
