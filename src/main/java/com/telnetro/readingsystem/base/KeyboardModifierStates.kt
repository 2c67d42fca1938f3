/*
 * Maps a JSON object of nine boolean keyboard modifier flags to an immutable value and back with
 * Jackson. parse reads each key in turn and throws on the first one that is absent. serialize
 * writes the same nine fields in the same order into an object the caller has already opened, so
 * its output can be fed back to parse.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The constructor is internal, and data-class equality, hashCode and copy cover all nine flags.
 */
public data class KeyboardModifierStates internal constructor(
    public val alt: Boolean,
    public val altGraph: Boolean,
    public val capsLock: Boolean,
    public val control: Boolean,
    public val meta: Boolean,
    public val numLock: Boolean,
    public val os: Boolean,
    public val scrollLock: Boolean,
    public val shift: Boolean,
) {
    public companion object {
        /** @suppress */
        public fun parse(node: ObjectNode): KeyboardModifierStates {
            // A missing key throws an IOException that names the key. A present key always
            // converts through asBoolean, so a JSON null or unrecognised text gives false instead
            // of an error: "yes" reads as false, while "true" reads as true.
            val altNode = node["alt"] ?: throw IOException("JsonParser: Property missing when parsing KeyboardModifierStates: 'alt'")
            val alt = altNode.asBoolean()

            val altGraphNode = node["altGraph"] ?: throw IOException("JsonParser: Property missing when parsing KeyboardModifierStates: 'altGraph'")
            val altGraph = altGraphNode.asBoolean()

            val capsLockNode = node["capsLock"] ?: throw IOException("JsonParser: Property missing when parsing KeyboardModifierStates: 'capsLock'")
            val capsLock = capsLockNode.asBoolean()

            val controlNode = node["control"] ?: throw IOException("JsonParser: Property missing when parsing KeyboardModifierStates: 'control'")
            val control = controlNode.asBoolean()

            val metaNode = node["meta"] ?: throw IOException("JsonParser: Property missing when parsing KeyboardModifierStates: 'meta'")
            val meta = metaNode.asBoolean()

            val numLockNode = node["numLock"] ?: throw IOException("JsonParser: Property missing when parsing KeyboardModifierStates: 'numLock'")
            val numLock = numLockNode.asBoolean()

            val osNode = node["os"] ?: throw IOException("JsonParser: Property missing when parsing KeyboardModifierStates: 'os'")
            val os = osNode.asBoolean()

            val scrollLockNode = node["scrollLock"] ?: throw IOException("JsonParser: Property missing when parsing KeyboardModifierStates: 'scrollLock'")
            val scrollLock = scrollLockNode.asBoolean()

            val shiftNode = node["shift"] ?: throw IOException("JsonParser: Property missing when parsing KeyboardModifierStates: 'shift'")
            val shift = shiftNode.asBoolean()

            // The arguments are positional and must follow the constructor order. Because every
            // flag is a Boolean, swapping two of them would still compile and would silently mix
            // up the flags.
            return KeyboardModifierStates(alt, altGraph, capsLock, control, meta, numLock, os, scrollLock, shift)
        }
    }

    /** @suppress */
    public fun serialize(generator: JsonGenerator) {
        // Only field and value pairs are written, with no start or end object, so each call must
        // come between the caller's writeStartObject and writeEndObject.
        generator.writeFieldName("alt")
        generator.writeBoolean(alt)
        generator.writeFieldName("altGraph")
        generator.writeBoolean(altGraph)
        generator.writeFieldName("capsLock")
        generator.writeBoolean(capsLock)
        generator.writeFieldName("control")
        generator.writeBoolean(control)
        generator.writeFieldName("meta")
        generator.writeBoolean(meta)
        generator.writeFieldName("numLock")
        generator.writeBoolean(numLock)
        generator.writeFieldName("os")
        generator.writeBoolean(os)
        generator.writeFieldName("scrollLock")
        generator.writeBoolean(scrollLock)
        generator.writeFieldName("shift")
        generator.writeBoolean(shift)
    }
}
