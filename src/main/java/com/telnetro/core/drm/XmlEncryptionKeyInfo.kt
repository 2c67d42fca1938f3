/*
 * Converts the key-info part of an encryption description between Jackson JSON trees and a Kotlin
 * value that holds an optional list of retrieval methods. parse builds each list element through
 * XmlEncryptionKeyRetrievalMethod.parse, and serialize writes the same shape back, passing each
 * element's fields to that class.
 */
package com.telnetro.core.drm

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class XmlEncryptionKeyInfo(
    
    val retrievalMethods: List<XmlEncryptionKeyRetrievalMethod>?
) {
    /**
     * Writes only the field, not an enclosing object, so the caller must already have opened one.
     * A null list is written as an explicit null rather than left out, because parse throws when
     * the key is missing.
     */
    fun serialize(generator: JsonGenerator) {
        if (retrievalMethods != null) {
            generator.writeFieldName("retrievalMethods")
            generator.writeStartArray()
            for (item in retrievalMethods) {
                generator.writeStartObject()
                item.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        } else {
            generator.writeNullField("retrievalMethods")
        }
    }
    
    companion object {
        fun parse(node: ObjectNode): XmlEncryptionKeyInfo {
            val propRetrievalMethods = node.get("retrievalMethods")
                ?: throw IOException("JsonParser: Property missing when parsing XmlEncryptionKeyInfo: 'retrievalMethods'")
            // A JSON null gives a null list and an empty array gives an empty list. A scalar value
            // iterates as no elements, so it also yields an empty list.
            val retrievalMethods = if (propRetrievalMethods.isNull) null else {
                val retrievalMethodsList = mutableListOf<XmlEncryptionKeyRetrievalMethod>()
                for (item in propRetrievalMethods) {
                    if (item !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing XmlEncryptionKeyRetrievalMethod. Actual: ${item}")
                    }
                    retrievalMethodsList.add(XmlEncryptionKeyRetrievalMethod.parse(item))
                }
                retrievalMethodsList
            }
            return XmlEncryptionKeyInfo(retrievalMethods)
        }
    }
}
