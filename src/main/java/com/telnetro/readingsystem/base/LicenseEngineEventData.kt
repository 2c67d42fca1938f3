/*
 * Reads and writes the JSON form of a license engine event that carries a publication token, a
 * user token and an optional reason, on top of the objectType and type held by EngineEventData.
 * parse uses LICENSE_ENGINE_EVENT when objectType is absent but requires every other key.
 * serialize emits the base fields first and then the three fields of its own, and always writes
 * reason, even when it is null.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public class LicenseEngineEventData internal constructor(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.LICENSE_ENGINE_EVENT,

    type: EngineEventDataType,

    public val publicationToken: String,

    public val reason: String?,

    public val userToken: String,
) : EngineEventData(objectType, type) {

    public companion object {
        /** @suppress */
        public fun parse(node: ObjectNode): LicenseEngineEventData {
            val objectTypeNode = node["objectType"]
            // Only objectType may be omitted. The fallback matches the constructor default, so an
            // object that has only type, publicationToken, reason and userToken parses as
            // LICENSE_ENGINE_EVENT.
            val objectType = if (objectTypeNode == null) {
                EngineEventDataObjectType.LICENSE_ENGINE_EVENT
            } else {
                EngineEventDataObjectType.parse(objectTypeNode)
            }

            val typeNode = node["type"] ?: throw IOException("JsonParser: Property missing when parsing LicenseEngineEventData: 'type'")
            val type = EngineEventDataType.parse(typeNode)

            val publicationTokenNode = node["publicationToken"] ?: throw IOException("JsonParser: Property missing when parsing LicenseEngineEventData: 'publicationToken'")
            val publicationToken = publicationTokenNode.asText()

            // The key must exist but may hold a JSON null, which becomes a null reason. Any other
            // value is converted with asText.
            val reasonNode = node["reason"] ?: throw IOException("JsonParser: Property missing when parsing LicenseEngineEventData: 'reason'")
            val reason = if (reasonNode.isNull) {
                null
            } else {
                reasonNode.asText()
            }

            val userTokenNode = node["userToken"] ?: throw IOException("JsonParser: Property missing when parsing LicenseEngineEventData: 'userToken'")
            val userToken = userTokenNode.asText()

            return LicenseEngineEventData(objectType, type, publicationToken, reason, userToken)
        }
    }

    /** @suppress */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        generator.writeFieldName("publicationToken")
        generator.writeString(publicationToken)
        // Writing an explicit null instead of leaving the field out keeps the output parseable,
        // because parse throws when the reason key is absent.
        if (reason != null) {
            generator.writeFieldName("reason")
            generator.writeString(reason)
        } else {
            generator.writeNullField("reason")
        }
        generator.writeFieldName("userToken")
        generator.writeString(userToken)
    }
}
