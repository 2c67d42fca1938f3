package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Options to control the reflow behavior.
 *
 * @param removeTopMarginsOnFragmentedElements
 *  On some elements that have a top margin on the original
 *  HTML file, the margin does not always end at the start
 *  of the content in a fragment. If this option is enabled,
 *  the content will either be moved upwards to make room for
 *  the margin, or the margin will be removed from the top
 *  of the fragment if there is no room available. Disabled
 *  per default.
 *
 * @param plugins
 *   The reflow plugin options to use.
 */
data class EpubReflowOptions constructor
(
        val plugins: EpubReflowPluginOptions = EpubReflowPluginOptions(),
        val removeTopMarginsOnFragmentedElements: Boolean = false
) {

    // Writes bare fields only, so the caller owns the enclosing braces. The plugins braces are
    // written here, so its serialize must emit fields only.
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("plugins")
        generator.writeStartObject()
        this.plugins.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("removeTopMarginsOnFragmentedElements")
        generator.writeBoolean(this.removeTopMarginsOnFragmentedElements)
    }

    companion object {
        fun parse(node: ObjectNode): EpubReflowOptions {
            val plugins = node["plugins"]?.let {
                // A present value that is not an object is rejected rather than defaulted. This
                // includes JSON null. Only a missing key falls back to default plugin options.
                if (it !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing EpubReflowPluginOptions. Actual: $it")
                }
                EpubReflowPluginOptions.parse(it)
            } ?: EpubReflowPluginOptions()
            // A missing key or an explicit JSON null both give false, matching the constructor
            // default.
            val removeTopMarginsOnFragmentedElements = node["removeTopMarginsOnFragmentedElements"]?.asBoolean() ?: false
            return EpubReflowOptions(plugins, removeTopMarginsOnFragmentedElements)
        }
    }
}
