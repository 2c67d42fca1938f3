/*
 * Converts an XML element node of an engine event target to JSON through a Jackson JsonGenerator,
 * and rebuilds one from a Jackson ObjectNode. serialize writes the inherited node fields first,
 * then the attributes, namespaceURI, nodeName and prefix. parse reads those keys back and follows
 * the parent chain recursively. The keys parent, attributes, namespaceURI, nodeName and prefix
 * must all be present, while nodeType may be left out.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.base.AttributeData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public open class EngineEventTargetXmlElementNodeData(
  nodeType: EngineEventTargetNodeType = EngineEventTargetNodeType.XML_ELEMENT,
  parent: EngineEventTargetXmlElementNodeData?,
  public val attributes: List<AttributeData>,
  public val namespaceURI: String?,
  public val nodeName: String,
  public val prefix: String?,
) : EngineEventTargetNodeData(nodeType, parent) {

  override fun serialize(generator: JsonGenerator) {
    // Only fields are written here, never the enclosing object's start or end, so the caller must
    // already have opened a JSON object on the generator.
    super.serialize(generator)
    generator.writeFieldName("attributes")
    generator.writeStartArray()
    attributes.forEach { attribute ->
      generator.writeStartObject()
      attribute.serialize(generator)
      generator.writeEndObject()
    }
    generator.writeEndArray()
    if (namespaceURI != null) {
      generator.writeFieldName("namespaceURI")
      generator.writeString(namespaceURI)
    } else {
      // An explicit null is written instead of leaving the key out, because parse throws when the
      // namespaceURI key is missing.
      generator.writeNullField("namespaceURI")
    }
    generator.writeFieldName("nodeName")
    generator.writeString(nodeName)
    if (prefix != null) {
      generator.writeFieldName("prefix")
      generator.writeString(prefix)
    } else {
      generator.writeNullField("prefix")
    }
  }

  public companion object {

    @Throws(IOException::class)
    public fun parse(node: ObjectNode): EngineEventTargetXmlElementNodeData {
      val nodeTypeProp = node.get("nodeType")
      // A missing nodeType falls back to XML_ELEMENT
      val parsedNodeType = if (nodeTypeProp == null) {
        EngineEventTargetNodeType.XML_ELEMENT
      } else {
        EngineEventTargetNodeType.parse(nodeTypeProp)
      }
      val parentProp = node.get("parent")
        ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetXmlElementNodeData: 'parent'")
      val parsedParent: EngineEventTargetXmlElementNodeData? = if (parentProp.isNull) {
        null
      } else if (parentProp is ObjectNode) {
        // Each ancestor adds one nested parse call. For example, an element with a parent and a
        // grandparent triggers two recursive calls, and the innermost one ends at a null parent.
        EngineEventTargetXmlElementNodeData.Companion.parse(parentProp)
      } else {
        throw IOException("JsonParser: Expected an object when parsing EngineEventTargetXmlElementNodeData. Actual: " + parentProp)
      }
      val attributesProp = node.get("attributes")
        ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetXmlElementNodeData: 'attributes'")
      // An empty attributes array yields an empty list. Any element that is not an object aborts
      // the whole parse with an IOException.
      val parsedAttributes: List<AttributeData> = attributesProp.map {
        if (it is ObjectNode) {
          AttributeData.Companion.parse(it)
        } else {
          throw IOException("JsonParser: Expected an object when parsing AttributeData. Actual: " + it)
        }
      }
      val namespaceURIProp = node.get("namespaceURI")
        ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetXmlElementNodeData: 'namespaceURI'")
      val parsedNamespaceURI: String? = if (namespaceURIProp.isNull) {
        null
      } else {
        namespaceURIProp.asText()
      }
      val nodeNameProp = node.get("nodeName")
        ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetXmlElementNodeData: 'nodeName'")
      val parsedNodeName = nodeNameProp.asText()
      val prefixProp = node.get("prefix")
        ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetXmlElementNodeData: 'prefix'")
      // A JSON null prefix becomes a Kotlin null, which serialize writes back as a null field.
      val parsedPrefix: String? = if (prefixProp.isNull) {
        null
      } else {
        prefixProp.asText()
      }
      return EngineEventTargetXmlElementNodeData(
        nodeType = parsedNodeType,
        parent = parsedParent,
        attributes = parsedAttributes,
        namespaceURI = parsedNamespaceURI,
        nodeName = parsedNodeName,
        prefix = parsedPrefix,
      )
    }
  }
}
