/*
 * Carries the navigation action that has just finished, together with the base event fields, and
 * converts itself to and from JSON. serialize lets the superclass write its fields first and then
 * adds navigationAction. parse reverses this from an ObjectNode: a missing objectType falls back
 * to the navigation-ended default, while a missing type or navigationAction throws IOException.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Event emitted after a navigation has ended.
 */
class NavigationEndedEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.NAVIGATION_ENDED_ENGINE_EVENT,
    type: EngineEventDataType,
    /**
     * The navigation action that ended.
     */
    val navigationAction: NavigationAction
) : ReaderViewEngineEventData(objectType, type) {

    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        // The field name has to come first because NavigationAction.serialize writes only a bare
        // string value.
        generator.writeFieldName("navigationAction")
        navigationAction.serialize(generator)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): NavigationEndedEngineEventData {
            val objectType: EngineEventDataObjectType = if (node["objectType"] == null) {
                EngineEventDataObjectType.NAVIGATION_ENDED_ENGINE_EVENT
            } else {
                EngineEventDataObjectType.parse(node["objectType"])
            }
            if (node["type"] == null) {
                throw IOException("JsonParser: Property missing when parsing NavigationEndedEngineEventData: 'type'")
            }
            val type: EngineEventDataType = EngineEventDataType.parse(node["type"])
            // This only checks that the field is present; NavigationAction.parse throws its own
            // IOException for an unknown value.
            if (node["navigationAction"] == null) {
                throw IOException("JsonParser: Property missing when parsing NavigationEndedEngineEventData: 'navigationAction'")
            }
            val navigationAction: NavigationAction = NavigationAction.parse(node["navigationAction"])

            return NavigationEndedEngineEventData(
                objectType,
                type,
                navigationAction
            )
        }
    }
}
