/*
 * Carries one progress update of a swipe navigation gesture and converts it to and from JSON. On
 * top of the ReaderViewEngineEventData fields, it holds an animation progress value, raw X/Y
 * deltas, and deltas relative to client and to screen coordinates. It also holds the
 * NavigationAction the swipe is pending. serialize writes the base fields first, then its eight
 * own fields in a fixed order. parse reads the same keys back, and every key is mandatory except
 * objectType.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * objectType defaults to the swipe-progress constant; type still has to be supplied by the caller.
 */
class SwipeNavigationGestureProgressEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.SWIPE_NAVIGATION_GESTURE_PROGRESS_ENGINE_EVENT,
    type: EngineEventDataType,
    val animationProgress: Double,
    val deltaX: Double,
    val deltaY: Double,
    val pendingNavigationAction: NavigationAction,
    val relativeDeltaClientX: Double,
    val relativeDeltaClientY: Double,
    val relativeDeltaScreenX: Double,
    val relativeDeltaScreenY: Double
) : ReaderViewEngineEventData(
    objectType = objectType,
    type = type
) {
    override fun serialize(generator: JsonGenerator) {
        // The base-class output comes first, so the object the caller opened receives the
        // ReaderViewEngineEventData fields before animationProgress.
        super.serialize(generator)
        generator.writeFieldName("animationProgress")
        generator.writeNumber(animationProgress)
        generator.writeFieldName("deltaX")
        generator.writeNumber(deltaX)
        generator.writeFieldName("deltaY")
        generator.writeNumber(deltaY)
        generator.writeFieldName("pendingNavigationAction")
        // No start/end calls surround this, unlike the nested locators in the other event types.
        // NavigationAction.serialize must therefore emit one complete JSON value, because the
        // generator expects a value after a field name before it accepts the next writeFieldName.
        pendingNavigationAction.serialize(generator)
        generator.writeFieldName("relativeDeltaClientX")
        generator.writeNumber(relativeDeltaClientX)
        generator.writeFieldName("relativeDeltaClientY")
        generator.writeNumber(relativeDeltaClientY)
        generator.writeFieldName("relativeDeltaScreenX")
        generator.writeNumber(relativeDeltaScreenX)
        generator.writeFieldName("relativeDeltaScreenY")
        generator.writeNumber(relativeDeltaScreenY)
    }
    
    companion object {
        fun parse(node: ObjectNode): SwipeNavigationGestureProgressEngineEventData {
            val objectTypeRaw = node.get("objectType")
            val objectType: EngineEventDataObjectType
            // A missing objectType falls back to the swipe-progress constant; when the key is
            // present, its raw node of any JSON kind is handed to EngineEventDataObjectType.parse.
            if (objectTypeRaw == null) {
                objectType = EngineEventDataObjectType.SWIPE_NAVIGATION_GESTURE_PROGRESS_ENGINE_EVENT
            } else {
                objectType = EngineEventDataObjectType.parse(objectTypeRaw)
            }
            
            val typeRaw = node.get("type") ?: throw IOException("JsonParser: Property missing when parsing SwipeNavigationGestureProgressEngineEventData: 'type'")
            val type = EngineEventDataType.parse(typeRaw)
            
            val animationProgressRaw = node.get("animationProgress") ?: throw IOException("JsonParser: Property missing when parsing SwipeNavigationGestureProgressEngineEventData: 'animationProgress'")
            // asDouble coerces: numbers and numeric text such as "0.5" convert, while anything it
            // cannot read as a number becomes 0.0 rather than raising an error. The required-key
            // check above is the only check made here.
            val animationProgress = animationProgressRaw.asDouble()
            
            val deltaXRaw = node.get("deltaX") ?: throw IOException("JsonParser: Property missing when parsing SwipeNavigationGestureProgressEngineEventData: 'deltaX'")
            val deltaX = deltaXRaw.asDouble()
            
            val deltaYRaw = node.get("deltaY") ?: throw IOException("JsonParser: Property missing when parsing SwipeNavigationGestureProgressEngineEventData: 'deltaY'")
            val deltaY = deltaYRaw.asDouble()
            
            val pendingNavigationActionRaw = node.get("pendingNavigationAction") ?: throw IOException("JsonParser: Property missing when parsing SwipeNavigationGestureProgressEngineEventData: 'pendingNavigationAction'")
            // The raw node of whatever JSON kind is passed to NavigationAction.parse, unlike
            // locators, which are checked to be objects first.
            val pendingNavigationAction = NavigationAction.parse(pendingNavigationActionRaw)
            
            val relativeDeltaClientXRaw = node.get("relativeDeltaClientX") ?: throw IOException("JsonParser: Property missing when parsing SwipeNavigationGestureProgressEngineEventData: 'relativeDeltaClientX'")
            val relativeDeltaClientX = relativeDeltaClientXRaw.asDouble()
            
            val relativeDeltaClientYRaw = node.get("relativeDeltaClientY") ?: throw IOException("JsonParser: Property missing when parsing SwipeNavigationGestureProgressEngineEventData: 'relativeDeltaClientY'")
            val relativeDeltaClientY = relativeDeltaClientYRaw.asDouble()
            
            val relativeDeltaScreenXRaw = node.get("relativeDeltaScreenX") ?: throw IOException("JsonParser: Property missing when parsing SwipeNavigationGestureProgressEngineEventData: 'relativeDeltaScreenX'")
            val relativeDeltaScreenX = relativeDeltaScreenXRaw.asDouble()
            
            val relativeDeltaScreenYRaw = node.get("relativeDeltaScreenY") ?: throw IOException("JsonParser: Property missing when parsing SwipeNavigationGestureProgressEngineEventData: 'relativeDeltaScreenY'")
            val relativeDeltaScreenY = relativeDeltaScreenYRaw.asDouble()
            
            // Named arguments keep the mapping explicit, since the parameters include four
            // adjacent Doubles in X/Y pairs that positional arguments could swap unnoticed.
            return SwipeNavigationGestureProgressEngineEventData(objectType = objectType, type = type, animationProgress = animationProgress, deltaX = deltaX, deltaY = deltaY, pendingNavigationAction = pendingNavigationAction, relativeDeltaClientX = relativeDeltaClientX, relativeDeltaClientY = relativeDeltaClientY, relativeDeltaScreenX = relativeDeltaScreenX, relativeDeltaScreenY = relativeDeltaScreenY)
        }
    }
}
