/*
 * Defines the notifications that arrive from the reading system engine over the native bridge,
 * including a license-event variant. The sealed base passes its type string to
 * NativeBridgeMessage. Each variant calls the base serialize before writing its own fields, and
 * its companion parse reads those fields back from an ObjectNode.
 */
package com.telnetro.nativebridge.message.readingsystemengine

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.LicenseEngineEventData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public sealed class ReadingSystemEngineIncomingNotification(type: String) : NativeBridgeMessage(type) {
  override fun serialize(generator: JsonGenerator) {
    super.serialize(generator)
  }
  
  public class LicenseEvent(
    val licenseEvent: LicenseEngineEventData
  ) : ReadingSystemEngineIncomingNotification("IReadingSystemEngineLicenseEventNotification") {
    override fun serialize(generator: JsonGenerator) {
      // The base fields are written first, so they come before licenseEvent in the output.
      super.serialize(generator)
      
      generator.writeFieldName("licenseEvent")
      generator.writeStartObject()
      // LicenseEngineEventData writes only its fields, inside the braces opened and closed around
      // it here.
      this.licenseEvent.serialize(generator)
      generator.writeEndObject()
    }
    
    public companion object {
      @Suppress("UNUSED_PARAMETER")
      public fun parse(node: ObjectNode) : LicenseEvent {
        // Extract 'licenseEvent'
        val licenseEventNode = node.get("licenseEvent") ?: throw IOException("JsonParser: Property missing when parsing LicenseEvent: 'licenseEvent'")
        
        // A JSON null arrives as a NullNode, which is not an ObjectNode, so it throws here instead
        // of yielding a null event.
        val licenseEvent = if (licenseEventNode is ObjectNode) {
          LicenseEngineEventData.parse(licenseEventNode)
        } else {
          throw IOException("JsonParser: Expected an object when parsing LicenseEngineEventData. Actual: $licenseEventNode")
        }
        
        return LicenseEvent(
          licenseEvent = licenseEvent
        )
      }
      
    }
  }
  
}
