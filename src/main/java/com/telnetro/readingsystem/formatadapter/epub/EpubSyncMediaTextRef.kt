package com.telnetro.readingsystem.formatadapter.epub

import com.telnetro.readingsystem.base.SyncMediaObjectRef
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

class EpubSyncMediaTextRef(
    /**
     * A list of numbers referring to a media overlay document in the publication manifest
     */
    val moContainerPath: List<Int>,
    /**
     * A number referring to a media overlay node within a media overlay document specified in `moContainerPath`
     */
    val moNodeIndex: Int,
    /**
     * A number which refers to the media object within the media overlay node.
     */
    val objectIndex: Int,
    /**
     * The selector for the text content element in the text document which this object refers to.
     */
    val selector: String
) : SyncMediaObjectRef("MO_TEXT") {
    /**
     * The superclass writes its own fields first, tagged "MO_TEXT". The caller still owns the
     * surrounding object braces.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)

        generator.writeFieldName("moContainerPath")
        generator.writeStartArray()
        // Path order is kept as is, since each number indexes one level deeper into the manifest.
        moContainerPath.forEach {
            generator.writeNumber(it)
        }
        generator.writeEndArray()

        generator.writeFieldName("moNodeIndex")
        generator.writeNumber(moNodeIndex)

        generator.writeFieldName("objectIndex")
        generator.writeNumber(objectIndex)

        generator.writeFieldName("selector")
        generator.writeString(selector)
    }

    companion object {
        fun parse(node: ObjectNode): EpubSyncMediaTextRef {
            return EpubSyncMediaTextRef(
                moContainerPath = node.get("moContainerPath")?.map {
                    it.asInt()
                } ?: throw IOException("JsonParser: Property missing when parsing EpubSyncMediaTextRef: 'moContainerPath'"),
                moNodeIndex = node.get("moNodeIndex")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing EpubSyncMediaTextRef: 'moNodeIndex'"),
                objectIndex = node.get("objectIndex")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing EpubSyncMediaTextRef: 'objectIndex'"),
                selector = node.get("selector")?.asText() ?: throw IOException("JsonParser: Property missing when parsing EpubSyncMediaTextRef: 'selector'"),
            )
        }
    }
}
