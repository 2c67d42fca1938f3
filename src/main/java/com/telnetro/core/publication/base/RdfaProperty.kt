/*
 * Holds an RDFa property name with an optional namespace and converts it to and from JSON fields;
 * PublicationMetadataItem uses it for its content scheme and property.
 */
package com.telnetro.core.publication.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class RdfaProperty(
  val name: String,
  val namespace: String?,
) {
  /**
   * Writes only the two fields; the caller opens and closes the enclosing object.
   */
  public fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("name")
    generator.writeString(name)
    if (namespace != null) {
      generator.writeFieldName("namespace")
      generator.writeString(namespace)
    } else {
      generator.writeNullField("namespace")
    }
  }

  public companion object {
    public fun parse(node: ObjectNode): RdfaProperty {
      val nameField = node["name"]
      if (nameField == null) {
        throw IOException("JsonParser: Property missing when parsing RdfaProperty: 'name'")
      }
      // Read with asText and no type check, so a number such as 5 becomes "5".
      val nameValue = nameField.asText()
      val namespaceField = node["namespace"]
      if (namespaceField == null) {
        throw IOException("JsonParser: Property missing when parsing RdfaProperty: 'namespace'")
      }
      // Both keys must exist, but namespace may be JSON null, which matches the null field that
      // serialize writes.
      val namespaceValue = if (namespaceField.isNull) {
        null
      } else {
        namespaceField.asText()
      }
      return RdfaProperty(
        name = nameValue,
        namespace = namespaceValue,
      )
    }
  }
}
