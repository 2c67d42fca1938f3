package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * List break options which define whether and how we avoid bad list line breaks
 */
data class ListBreakOptions (
    /**
     * Options for when to add a penalty for leaving single list item alone on the previous page
     */
    val orphans: ListBreakOptionsPenaltyRule? = null,

    /**
     * Options for when to add a penalty for leaving single list item alone on the next page
     */
    val widows: ListBreakOptionsPenaltyRule? = null
) {
    companion object {
      @Throws(IOException::class)
      fun parse(node: ObjectNode): ListBreakOptions {
        // A missing key gives null, while a present non-object value, JSON null included, is an
        // error rather than being treated as absent.
        val orphans = when (val it = node["orphans"]) {
          null -> null
          is ObjectNode -> ListBreakOptionsPenaltyRule.parse(it)
          else -> throw IOException("JsonParser: Expected an object when parsing ListBreakOptionsPenaltyRule. Actual: $it")
        }
        val widows = when (val it = node["widows"]) {
          null -> null
          is ObjectNode -> ListBreakOptionsPenaltyRule.parse(it)
          else -> throw IOException("JsonParser: Expected an object when parsing ListBreakOptionsPenaltyRule. Actual: $it")
        }
        return ListBreakOptions(
            orphans,
            widows
        )
      }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
      // Absent rules are omitted rather than written as null, because parse would reject a JSON
      // null for these keys.
      if (orphans != null) {
        generator.writeFieldName("orphans")
        // The nested rule writes fields only, so its object is opened and closed here.
        generator.writeStartObject()
        orphans.serialize(generator)
        generator.writeEndObject()
      }

      if (widows != null) {
        generator.writeFieldName("widows")
        generator.writeStartObject()
        widows.serialize(generator)
        generator.writeEndObject()
      }
    }
  }
