/*
 * Models the configuration of one renderer as a closed set of variants, one per RendererType, each
 * holding a renderer id and optional variant-specific options. The base serialize writes the
 * shared type and rendererId fields, and each variant's override calls it first and then adds an
 * options object only when options are set. Callers own the enclosing JSON object, since serialize
 * writes fields into an object that is already started. Each variant's companion parse reads
 * rendererId and options back from an ObjectNode but never reads or checks the type field, so the
 * caller must pick which variant's parse to call.
 */
package com.telnetro.nativebridge.message.view

import com.telnetro.readingsystem.renderer.FlipBookRendererOptions
import com.telnetro.readingsystem.renderer.SingleDocumentScrollRendererOptions
import com.telnetro.readingsystem.renderer.SinglePageSwipeRendererOptions
import com.telnetro.readingsystem.renderer.SpreadSwipeRendererOptions
import com.telnetro.readingsystem.renderer.StackRendererOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * The private constructor keeps type tied to the subclass: each variant passes its own fixed
 * RendererType, so a variant's type and its class cannot disagree.
 */
sealed class RendererConfiguration private constructor(
    val type: RendererType,
    val rendererId: Int,
) {

  class SingleDocumentScroll(
      rendererId: Int,
      val options: SingleDocumentScrollRendererOptions? = null,
  ) : RendererConfiguration(RendererType.SINGLE_DOCUMENT_SCROLL, rendererId) {
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
      // Calling super first puts type and rendererId ahead of options in the output.
      super.serialize(generator)

      // Null options produce no options field at all rather than a JSON null, and parse turns an
      // absent field back into null, so the two round-trip.
      if (options != null) {
        generator.writeFieldName("options")
        generator.writeStartObject()
        options.serialize(generator)
        generator.writeEndObject()
      }
    }

    companion object {
      @Throws(IOException::class)
      fun parse(node: ObjectNode): SingleDocumentScroll {
        // rendererId is required: a missing field throws, while a present null or non-numeric
        // value becomes 0 through asInt().
        val rendererId = node.get("rendererId")?.asInt()
            ?: throw IOException("JsonParser: Property missing when parsing SingleDocumentScroll: 'rendererId'")
        // options is optional: an absent field yields null, but a present value that is not an
        // object, including an explicit JSON null, throws.
        val options = node.get("options")?.let {
          if (it is ObjectNode) SingleDocumentScrollRendererOptions.parse(it) else throw IOException("JsonParser: Expected an object when parsing SingleDocumentScrollRendererOptions. Actual: $it")
        }
        return SingleDocumentScroll(rendererId, options)
      }

    }

  }

  class SinglePageSwipe(
      rendererId: Int,
      val options: SinglePageSwipeRendererOptions? = null,
  ) : RendererConfiguration(RendererType.SINGLE_PAGE_SWIPE, rendererId) {
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)

      if (options != null) {
        generator.writeFieldName("options")
        generator.writeStartObject()
        options.serialize(generator)
        generator.writeEndObject()
      }
    }

    companion object {
      @Throws(IOException::class)
      fun parse(node: ObjectNode): SinglePageSwipe {
        // Same rules as SingleDocumentScroll.parse: rendererId is required, options is optional
        // but must be an object when present.
        val rendererId = node.get("rendererId")?.asInt()
            ?: throw IOException("JsonParser: Property missing when parsing SinglePageSwipe: 'rendererId'")
        val options = node.get("options")?.let {
          if (it is ObjectNode) SinglePageSwipeRendererOptions.parse(it) else throw IOException("JsonParser: Expected an object when parsing SinglePageSwipeRendererOptions. Actual: $it")
        }
        return SinglePageSwipe(rendererId, options)
      }

    }

  }

  class FlipBook(
      rendererId: Int,
      val options: FlipBookRendererOptions? = null,
  ) : RendererConfiguration(RendererType.FLIP_BOOK, rendererId) {
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)

      if (options != null) {
        generator.writeFieldName("options")
        generator.writeStartObject()
        options.serialize(generator)
        generator.writeEndObject()
      }
    }

    companion object {
      @Throws(IOException::class)
      fun parse(node: ObjectNode): FlipBook {
        val rendererId = node.get("rendererId")?.asInt()
            ?: throw IOException("JsonParser: Property missing when parsing FlipBook: 'rendererId'")
        val options = node.get("options")?.let {
          if (it is ObjectNode) FlipBookRendererOptions.parse(it) else throw IOException("JsonParser: Expected an object when parsing FlipBookRendererOptions. Actual: $it")
        }
        return FlipBook(rendererId, options)
      }

    }

  }

  class Stack(
      rendererId: Int,
      val options: StackRendererOptions? = null,
  ) : RendererConfiguration(RendererType.STACK, rendererId) {
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)

      if (options != null) {
        generator.writeFieldName("options")
        generator.writeStartObject()
        options.serialize(generator)
        generator.writeEndObject()
      }
    }

    companion object {
      @Throws(IOException::class)
      fun parse(node: ObjectNode): Stack {
        val rendererId = node.get("rendererId")?.asInt()
            ?: throw IOException("JsonParser: Property missing when parsing Stack: 'rendererId'")
        // Same rules as the other variants: a missing rendererId throws, and non-object options
        // throw.
        val options = node.get("options")?.let {
          if (it is ObjectNode) StackRendererOptions.parse(it) else throw IOException("JsonParser: Expected an object when parsing StackRendererOptions. Actual: $it")
        }
        return Stack(rendererId, options)
      }

    }

  }

  class SpreadSwipe(
      rendererId: Int,
      val options: SpreadSwipeRendererOptions? = null,
  ) : RendererConfiguration(RendererType.SPREAD_SWIPE, rendererId) {
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)

      if (options != null) {
        generator.writeFieldName("options")
        generator.writeStartObject()
        options.serialize(generator)
        generator.writeEndObject()
      }
    }

    companion object {
      @Throws(IOException::class)
      fun parse(node: ObjectNode): SpreadSwipe {
        val rendererId = node.get("rendererId")?.asInt()
            ?: throw IOException("JsonParser: Property missing when parsing SpreadSwipe: 'rendererId'")
        val options = node.get("options")?.let {
          // Same rules as the other variants: a missing rendererId throws, and non-object options
          // throw.
          if (it is ObjectNode) SpreadSwipeRendererOptions.parse(it) else throw IOException("JsonParser: Expected an object when parsing SpreadSwipeRendererOptions. Actual: $it")
        }
        return SpreadSwipe(rendererId, options)
      }

    }

  }

  /**
   * Writes only the fields every variant shares and neither starts nor ends the object, so
   * subclasses can append options into the same object.
   */
  @Throws(IOException::class)
  open fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("type")
    // type is written through RendererType.serialize as its string value; for example, FlipBook
    // writes "type": "FLIP_BOOK".
    type.serialize(generator)

    generator.writeFieldName("rendererId")
    generator.writeNumber(rendererId)
  }
}
