/*
 * Converts a navigation-started engine event to and from JSON through Jackson. `serialize` appends
 * three fields after the base class's fields, inside an object the caller has opened. `parse`
 * reads them back, defaulting only `objectType` and throwing `IOException` for any other missing
 * key.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * `objectType` defaults to the navigation-started kind; `parse` passes the parsed value through
 * when the key is present.
 */
public class NavigationStartedEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.NAVIGATION_STARTED_ENGINE_EVENT,
    type: EngineEventDataType,
    public val dueToRenderingConfigChanged: Boolean,
    public val navigationAction: NavigationAction,
    public val replacedOngoingNavigation: Boolean
) : ReaderViewEngineEventData(objectType, type) {
    
    
    @Throws(IOException::class)
    public override fun serialize(generator: JsonGenerator): Unit {
        // The base fields are written first so that all event subclasses share the same leading
        // layout.
        super.serialize(generator)
        generator.writeFieldName("dueToRenderingConfigChanged")
        generator.writeBoolean(this.dueToRenderingConfigChanged)
        generator.writeFieldName("navigationAction")
        // No object is opened here, unlike nested data classes, so `NavigationAction.serialize`
        // writes the complete value for this field itself.
        this.navigationAction.serialize(generator)
        generator.writeFieldName("replacedOngoingNavigation")
        generator.writeBoolean(this.replacedOngoingNavigation)
    }
    
    public companion object {
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): NavigationStartedEngineEventData {
            val objectTypeJsonNode = node.get("objectType")
            // An absent `objectType` falls back to the navigation-started default; a present value
            // is parsed as given.
            val objectType = if(objectTypeJsonNode == null)  EngineEventDataObjectType.NAVIGATION_STARTED_ENGINE_EVENT else  EngineEventDataObjectType.parse(
                objectTypeJsonNode
            )
            
            val typeJsonNode = node.get("type")
            val type = if(typeJsonNode == null)
            throw IOException("JsonParser: Property missing when parsing NavigationStartedEngineEventData: 'type'")
            else EngineEventDataType.parse(typeJsonNode)
            
            val dueToRenderingConfigChangedJsonNode = node.get("dueToRenderingConfigChanged")
            // The boolean flags use Jackson's `asBoolean`, so a present non-boolean value becomes
            // false instead of failing.
            val dueToRenderingConfigChanged = if(dueToRenderingConfigChangedJsonNode == null)
            throw IOException("JsonParser: Property missing when parsing NavigationStartedEngineEventData: 'dueToRenderingConfigChanged'")
            else dueToRenderingConfigChangedJsonNode.asBoolean()
            
            val navigationActionJsonNode = node.get("navigationAction")
            val navigationAction = if(navigationActionJsonNode == null)
            // The raw node is passed on without an `ObjectNode` check, which matches `serialize`
            // writing whatever form `NavigationAction` chooses.
            throw IOException("JsonParser: Property missing when parsing NavigationStartedEngineEventData: 'navigationAction'")
            else NavigationAction.parse(navigationActionJsonNode)
            
            val replacedOngoingNavigationJsonNode = node.get("replacedOngoingNavigation")
            val replacedOngoingNavigation = if(replacedOngoingNavigationJsonNode == null)
            throw IOException("JsonParser: Property missing when parsing NavigationStartedEngineEventData: 'replacedOngoingNavigation'")
            else replacedOngoingNavigationJsonNode.asBoolean()
            
            // Arguments are passed by position and must follow the constructor order.
            return NavigationStartedEngineEventData(objectType, type, dueToRenderingConfigChanged, navigationAction, replacedOngoingNavigation)
        }
    }
}
