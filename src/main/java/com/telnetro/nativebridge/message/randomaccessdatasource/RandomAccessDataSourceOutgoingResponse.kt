/*
 * Models the reply to a data-source fetch, whose only payload is the base64 text field. serialize
 * writes it as a JSON string after the base message's fields, and parse reads it back from an
 * ObjectNode.
 */
package com.telnetro.nativebridge.message.randomaccessdatasource

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
Generated from
  IRandomAccessDataSourceFetchResponse

#### Typescript interface
```ts
export type IRandomAccessDataSourceFetchResponse = {
  base64: string;
} & IBaseResponsePayload;
```

**/
sealed class RandomAccessDataSourceOutgoingResponse(type: String) : NativeBridgeMessage(type) {
  open override fun serialize(generator: JsonGenerator) {
    super.serialize(generator)
  }

  
  /**
   * Holds the payload text exactly as given; nothing here encodes it, decodes it or checks that it
   * is valid Base64.
   */
  class Fetch(
    val base64: String) : RandomAccessDataSourceOutgoingResponse("IRandomAccessDataSourceFetchResponse") {
    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("base64")
      generator.writeString(base64)
    }

    companion object {
    fun parse(node: ObjectNode): Fetch {
      val base64Serialized = node["base64"]
      if (base64Serialized == null) {
        throw IOException("JsonParser: Property missing when parsing Fetch: 'base64'")
      }
      // asText accepts any node type: a number such as 42 arrives as "42", so non-string values
      // are not rejected, and only an absent key throws.
      val base64 = base64Serialized.asText()
      return Fetch(base64)
    }
  }

  }
  
  }
