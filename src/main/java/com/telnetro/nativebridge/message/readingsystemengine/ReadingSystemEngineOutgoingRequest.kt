/*
 * Builds and reads the JSON bodies of three outgoing request messages, each subclass holding its
 * fields as immutable properties. Output goes through Jackson's streaming JsonGenerator: each
 * serialize first runs the base class's serialize and then appends its own name/value pairs into
 * an object that the caller has already opened and must close. Nested option values are wrapped
 * here in writeStartObject/writeEndObject, so their own serialize methods write only fields. Each
 * companion parse is the inverse over a Jackson ObjectNode tree and looks properties up by name,
 * so their order in the input does not matter. It rejects missing required properties or
 * non-object nested values with IOException.
 */
package com.telnetro.nativebridge.message.readingsystemengine

import com.telnetro.core.io.resourceprovider.zip.ZipResourceProviderOptions
import com.telnetro.core.publication.pdf.PdfPublicationOptions
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.ReadingSessionOptions
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * The private constructor plus the sealed modifier limit subclasses to the nested ones below, and
 * each of them passes its own fixed type string to NativeBridgeMessage.
 */
sealed class ReadingSystemEngineOutgoingRequest private constructor(
    type: String,
): NativeBridgeMessage(type) {
     /**
      * Adds nothing to the base output; subclasses call it through super first, so the base
      * class's output always comes before their own fields.
      */
     override fun serialize(generator: com.fasterxml.jackson.core.JsonGenerator) {
         super.serialize(generator)
     }

    /**
     * Request made of a numeric data source id and size, a list of encryption method names, two
     * required option objects and an optional zip options object that is left out of the JSON when
     * null.
     */
    class LoadEpub(
        val dataSourceId: Int,
        val dataSourceSize: Long,
        val encryptionMethodNames: List<String>,
        val epubReaderPublicationOptions: EpubReaderPublicationOptions,
        val readingSessionOptions: ReadingSessionOptions,
        val zipResourceProviderOptions: ZipResourceProviderOptions? = null,
    ) : ReadingSystemEngineOutgoingRequest("IReadingSystemEngineLoadEpubRequest") {
        /**
         * Field order follows the constructor; writeNumber picks the int overload for dataSourceId
         * and the long one for dataSourceSize, so both keep their full range in the output.
         */
        override fun serialize(generator: com.fasterxml.jackson.core.JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("dataSourceId")
            generator.writeNumber(dataSourceId)
            generator.writeFieldName("dataSourceSize")
            generator.writeNumber(dataSourceSize)
            generator.writeFieldName("encryptionMethodNames")
            // Each name becomes a JSON string inside an array; an empty list produces an empty
            // array rather than an absent field, which parse needs because the property is
            // required.
            generator.writeStartArray()
            for (value in encryptionMethodNames) {
                generator.writeString(value)
            }
            generator.writeEndArray()
            generator.writeFieldName("epubReaderPublicationOptions")
            // The nested options write only their fields, so the enclosing braces are opened and
            // closed here; dropping either call leaves the JSON unbalanced.
            generator.writeStartObject()
            epubReaderPublicationOptions.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("readingSessionOptions")
            generator.writeStartObject()
            readingSessionOptions.serialize(generator)
            generator.writeEndObject()
            // The whole field is skipped when null rather than written as JSON null, because parse
            // maps an absent field to null but throws on an explicit null, which is not an
            // ObjectNode.
            if (zipResourceProviderOptions != null) {
                generator.writeFieldName("zipResourceProviderOptions")
                generator.writeStartObject()
                zipResourceProviderOptions.serialize(generator)
                generator.writeEndObject()
            }
        }

        companion object {
            /**
             * Reverses serialize. A required property missing from node throws IOException naming
             * LoadEpub and the property, while a scalar of the wrong type is coerced by Jackson's
             * asInt/asLong instead of being rejected.
             */
            fun parse(node: ObjectNode): LoadEpub {
                val dataSourceId =
                    (node.get("dataSourceId")
                        ?: throw IOException("JsonParser: Property missing when parsing LoadEpub: 'dataSourceId'")).asInt()
                val dataSourceSize =
                    (node.get("dataSourceSize")
                        ?: throw IOException("JsonParser: Property missing when parsing LoadEpub: 'dataSourceSize'")).asLong()
                // JsonNode is iterable, so map walks an array's elements and turns each into text;
                // a non-array value is not rejected here, and a plain string, for example, yields
                // an empty list.
                val encryptionMethodNames =
                    (node.get("encryptionMethodNames")
                        ?: throw IOException("JsonParser: Property missing when parsing LoadEpub: 'encryptionMethodNames'")).map { it.asText() }
                val epubReaderPublicationOptionsNode = (node.get("epubReaderPublicationOptions")
                    ?: throw IOException("JsonParser: Property missing when parsing LoadEpub: 'epubReaderPublicationOptions'"))
                // The error message names the expected type, not the property, so a failure here
                // reports EpubReaderPublicationOptions.
                if (epubReaderPublicationOptionsNode !is ObjectNode)
                    throw IOException("JsonParser: Expected an object when parsing EpubReaderPublicationOptions. Actual: $epubReaderPublicationOptionsNode")
                val epubReaderPublicationOptions =
                    EpubReaderPublicationOptions.parse(epubReaderPublicationOptionsNode)
                val readingSessionOptionsNode = (node.get("readingSessionOptions")
                    ?: throw IOException("JsonParser: Property missing when parsing LoadEpub: 'readingSessionOptions'"))
                if (readingSessionOptionsNode !is ObjectNode)
                    throw IOException("JsonParser: Expected an object when parsing ReadingSessionOptions. Actual: $readingSessionOptionsNode")
                val readingSessionOptions =
                    ReadingSessionOptions.parse(readingSessionOptionsNode)
                // There is no elvis throw here: a missing property makes the node Kotlin null and
                // the result null, which matches the constructor's default.
                val zipResourceProviderOptionsNode = (node.get("zipResourceProviderOptions"))
                val zipResourceProviderOptions = if (zipResourceProviderOptionsNode == null) null else {
                    // An explicit JSON null arrives as a non-null NullNode, fails this check and
                    // throws, so only absence maps to null.
                    if (zipResourceProviderOptionsNode !is ObjectNode)
                        throw IOException("JsonParser: Expected an object when parsing ZipResourceProviderOptions. Actual: $zipResourceProviderOptionsNode")
                    ZipResourceProviderOptions.parse(zipResourceProviderOptionsNode)
                }
                // Arguments are passed by position, so they must stay in constructor order when a
                // property is added or moved.
                return LoadEpub(
                    dataSourceId,
                    dataSourceSize,
                    encryptionMethodNames,
                    epubReaderPublicationOptions,
                    readingSessionOptions,
                    zipResourceProviderOptions,
                )
            }
        }
    }

    /**
     * Variant without a data source id and size. All five properties are required, including a
     * string signature and a boolean flag, and resourceProviderOptions uses
     * NativeResourceProviderOptions.
     */
    class LoadEpubWithResourceProvider(
        val epubReaderPublicationOptions: EpubReaderPublicationOptions,
        val readingSessionOptions: ReadingSessionOptions,
        val resourceProviderOptions: NativeResourceProviderOptions,
        val ocfHashSignature: String,
        val enableBuiltinEncryptionMethods: Boolean,
    ) : ReadingSystemEngineOutgoingRequest("IReadingSystemEngineLoadEpubWithResourceProviderRequest") {
        /**
         * Same pattern as LoadEpub.serialize: the base output comes first, then three nested
         * objects each wrapped in braces here, then the two scalar fields.
         */
        override fun serialize(generator: com.fasterxml.jackson.core.JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("epubReaderPublicationOptions")
            generator.writeStartObject()
            epubReaderPublicationOptions.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("readingSessionOptions")
            generator.writeStartObject()
            readingSessionOptions.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("resourceProviderOptions")
            generator.writeStartObject()
            resourceProviderOptions.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("ocfHashSignature")
            generator.writeString(ocfHashSignature)
            generator.writeFieldName("enableBuiltinEncryptionMethods")
            generator.writeBoolean(enableBuiltinEncryptionMethods)
        }

        companion object {
            /**
             * Every property is mandatory here; unlike LoadEpub nothing may be absent, so an input
             * missing any of the five throws IOException.
             */
            fun parse(node: ObjectNode): LoadEpubWithResourceProvider {
                val epubReaderPublicationOptionsNode = (node.get("epubReaderPublicationOptions")
                    ?: throw IOException("JsonParser: Property missing when parsing LoadEpubWithResourceProvider: 'epubReaderPublicationOptions'"))
                if (epubReaderPublicationOptionsNode !is ObjectNode)
                    throw IOException("JsonParser: Expected an object when parsing EpubReaderPublicationOptions. Actual: $epubReaderPublicationOptionsNode")
                val epubReaderPublicationOptions =
                    EpubReaderPublicationOptions.parse(epubReaderPublicationOptionsNode)
                val readingSessionOptionsNode = (node.get("readingSessionOptions")
                    ?: throw IOException("JsonParser: Property missing when parsing LoadEpubWithResourceProvider: 'readingSessionOptions'"))
                if (readingSessionOptionsNode !is ObjectNode)
                    throw IOException("JsonParser: Expected an object when parsing ReadingSessionOptions. Actual: $readingSessionOptionsNode")
                val readingSessionOptions =
                    ReadingSessionOptions.parse(readingSessionOptionsNode)
                val resourceProviderOptionsNode = (node.get("resourceProviderOptions")
                    ?: throw IOException("JsonParser: Property missing when parsing LoadEpubWithResourceProvider: 'resourceProviderOptions'"))
                // The message names NativeResourceProviderOptions rather than the property name
                // resourceProviderOptions.
                if (resourceProviderOptionsNode !is ObjectNode)
                    throw IOException("JsonParser: Expected an object when parsing NativeResourceProviderOptions. Actual: $resourceProviderOptionsNode")
                val resourceProviderOptions =
                    NativeResourceProviderOptions.parse(resourceProviderOptionsNode)
                val ocfHashSignature =
                    (node.get("ocfHashSignature")
                        ?: throw IOException("JsonParser: Property missing when parsing LoadEpubWithResourceProvider: 'ocfHashSignature'")).asText()
                // asBoolean coerces instead of failing, so a non-boolean value such as an object
                // still gives a result, by default false; only a missing property is an error.
                val enableBuiltinEncryptionMethods =
                    (node.get("enableBuiltinEncryptionMethods")
                        ?: throw IOException("JsonParser: Property missing when parsing LoadEpubWithResourceProvider: 'enableBuiltinEncryptionMethods'")).asBoolean()
                return LoadEpubWithResourceProvider(
                    epubReaderPublicationOptions,
                    readingSessionOptions,
                    resourceProviderOptions,
                    ocfHashSignature,
                    enableBuiltinEncryptionMethods,
                )
            }
        }
    }

    /**
     * Request made of a data source id and size plus three required option objects. Unlike
     * LoadEpub it has no optional field, so its JSON always holds all five properties after the
     * base output.
     */
    class LoadPdf(
        val dataSourceId: Int,
        val dataSourceSize: Long,
        val readingSessionOptions: ReadingSessionOptions,
        val pdfPublicationOptions: PdfPublicationOptions,
        val pdfReaderPublicationOptions: PdfReaderPublicationOptions,
    ) : ReadingSystemEngineOutgoingRequest("IReadingSystemEngineLoadPdfRequest") {
        /**
         * The nested objects are written in constructor order; parse does not depend on that order
         * because it reads by name.
         */
        override fun serialize(generator: com.fasterxml.jackson.core.JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("dataSourceId")
            generator.writeNumber(dataSourceId)
            generator.writeFieldName("dataSourceSize")
            generator.writeNumber(dataSourceSize)
            generator.writeFieldName("readingSessionOptions")
            generator.writeStartObject()
            readingSessionOptions.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("pdfPublicationOptions")
            generator.writeStartObject()
            pdfPublicationOptions.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("pdfReaderPublicationOptions")
            generator.writeStartObject()
            pdfReaderPublicationOptions.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * Each of the three nested values must be present and an ObjectNode before its type's
             * parse is called, so those parsers always receive an object.
             */
            fun parse(node: ObjectNode): LoadPdf {
                val dataSourceId =
                    (node.get("dataSourceId")
                        ?: throw IOException("JsonParser: Property missing when parsing LoadPdf: 'dataSourceId'")).asInt()
                val dataSourceSize =
                    (node.get("dataSourceSize")
                        ?: throw IOException("JsonParser: Property missing when parsing LoadPdf: 'dataSourceSize'")).asLong()
                val readingSessionOptionsNode = (node.get("readingSessionOptions")
                    ?: throw IOException("JsonParser: Property missing when parsing LoadPdf: 'readingSessionOptions'"))
                if (readingSessionOptionsNode !is ObjectNode)
                    throw IOException("JsonParser: Expected an object when parsing ReadingSessionOptions. Actual: $readingSessionOptionsNode")
                val readingSessionOptions =
                    ReadingSessionOptions.parse(readingSessionOptionsNode)
                val pdfPublicationOptionsNode = (node.get("pdfPublicationOptions")
                    ?: throw IOException("JsonParser: Property missing when parsing LoadPdf: 'pdfPublicationOptions'"))
                if (pdfPublicationOptionsNode !is ObjectNode)
                    throw IOException("JsonParser: Expected an object when parsing PdfPublicationOptions. Actual: $pdfPublicationOptionsNode")
                val pdfPublicationOptions =
                    PdfPublicationOptions.parse(pdfPublicationOptionsNode)
                val pdfReaderPublicationOptionsNode = (node.get("pdfReaderPublicationOptions")
                    ?: throw IOException("JsonParser: Property missing when parsing LoadPdf: 'pdfReaderPublicationOptions'"))
                if (pdfReaderPublicationOptionsNode !is ObjectNode)
                    throw IOException("JsonParser: Expected an object when parsing PdfReaderPublicationOptions. Actual: $pdfReaderPublicationOptionsNode")
                val pdfReaderPublicationOptions =
                    PdfReaderPublicationOptions.parse(pdfReaderPublicationOptionsNode)
                return LoadPdf(
                    dataSourceId,
                    dataSourceSize,
                    readingSessionOptions,
                    pdfPublicationOptions,
                    pdfReaderPublicationOptions,
                )
            }
        }
    }
}
