/*
 * Defines the notifications the view side sends over the native bridge. Each one is a nested
 * subclass that passes a fixed type string to NativeBridgeMessage and holds one payload or a few
 * fields. Writing goes through serialize on a Jackson JsonGenerator: each subclass first lets the
 * base class write, then writes its own fields by name, opening and closing the braces of each
 * nested payload itself. Reading goes through each companion parse, which takes an ObjectNode that
 * has already been parsed and looks each property up by name. It checks that nested payloads are
 * objects and hands them to the payload type's own parse. A missing property or a wrong shape
 * stops the parse with an IOException.
 */
package com.telnetro.nativebridge.message.view

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.ActiveGestureTypeChangedEngineEventData
import com.telnetro.readingsystem.base.KeyboardEngineEventData
import com.telnetro.readingsystem.base.MouseEngineEventData
import com.telnetro.readingsystem.base.NavigationEndedEngineEventData
import com.telnetro.readingsystem.base.NavigationIntentEngineEventData
import com.telnetro.readingsystem.base.NavigationStartedEngineEventData
import com.telnetro.readingsystem.base.PageProgressionTimelineData
import com.telnetro.readingsystem.base.PageProgressionTimelineRangeData
import com.telnetro.readingsystem.base.PointerEngineEventData
import com.telnetro.readingsystem.base.PublicationMediaElementEngineEventData
import com.telnetro.readingsystem.base.ReaderViewStateData
import com.telnetro.readingsystem.base.RendererScrollEngineEventData
import com.telnetro.readingsystem.base.SelectionChangedEngineEventData
import com.telnetro.readingsystem.base.SwipeNavigationGestureProgressEngineEventData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * Sealed, so every kind of notification is one of the nested classes below; each passes its own
 * fixed type string to NativeBridgeMessage.
 */
sealed class ViewIncomingNotification constructor(type: String) : NativeBridgeMessage(type) {

    /**
     * Neither this method nor any override writes the message's own braces, and Jackson accepts
     * writeFieldName only inside an object, so the caller must open an object on the generator
     * before calling serialize and close it afterwards.
     */
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        // Adds nothing beyond the base class; every subclass calls this first, so whatever the
        // base writes comes before the subclass's own fields in the same object.
        super.serialize(generator)
    }

    /**
     * Carries the whole view state, an optional active renderer id and four flags named for the
     * parts of the state that changed.
     */
    class ModelStateDataChanged(
        val viewData: ReaderViewStateData,
        val activeRendererId: Int?,
        val activeTransformChanged: Boolean,
        val readingPositionChanged: Boolean,
        val visiblePagesChanged: Boolean,
        val visibleRangeChanged: Boolean
    ) : ViewIncomingNotification("IViewModelStateDataChangedNotification") {

        /**
         * Writes viewData as a nested object, then activeRendererId, then the four flags. parse
         * looks fields up by name, so the order only affects how the output looks, but every key
         * written here must match a key parse reads.
         */
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("viewData")
            // The braces are opened here, not by ReaderViewStateData.serialize, which runs between
            // them and so must write only fields; every nested payload in this file follows the
            // same split.
            generator.writeStartObject()
            this.viewData.serialize(generator)
            generator.writeEndObject()
            // A missing id is still written, as an explicit JSON null, because parse rejects an
            // absent activeRendererId but accepts null. For example, id 4 gives
            // "activeRendererId":4 and no id gives "activeRendererId":null, with writeNullField
            // writing the name and the null in one call.
            if (this.activeRendererId != null) {
                generator.writeFieldName("activeRendererId")
                // The smart cast to Int works because activeRendererId is a val checked just
                // above.
                generator.writeNumber(this.activeRendererId)
            } else {
                generator.writeNullField("activeRendererId")
            }
            generator.writeFieldName("activeTransformChanged")
            generator.writeBoolean(this.activeTransformChanged)
            generator.writeFieldName("readingPositionChanged")
            generator.writeBoolean(this.readingPositionChanged)
            generator.writeFieldName("visiblePagesChanged")
            generator.writeBoolean(this.visiblePagesChanged)
            generator.writeFieldName("visibleRangeChanged")
            generator.writeBoolean(this.visibleRangeChanged)
        }

        companion object {
            /**
             * Properties are checked in the order viewData, activeRendererId, then the flags, so
             * when several are missing the error names viewData.
             */
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ModelStateDataChanged {
                // node.get returns null only when the key is absent. A key present with a JSON
                // null yields a NullNode, which passes this check, so the next line tests the
                // node's type.
                val viewDataNode = node.get("viewData") ?: throw IOException("JsonParser: Property missing when parsing ModelStateDataChanged: 'viewData'")
                // A NullNode, an array or a scalar fails here, and the message prints the node,
                // for example "Actual: null" for a JSON null.
                if (viewDataNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing ReaderViewStateData. Actual: $viewDataNode")
                val viewData = ReaderViewStateData.parse(viewDataNode)
                val activeRendererIdNode = node.get("activeRendererId") ?: throw IOException("JsonParser: Property missing when parsing ModelStateDataChanged: 'activeRendererId'")
                // This is the only field where a JSON null is accepted as a value. Any other node
                // goes through Jackson's lenient asInt: 7 and "7" both give 7, 7.9 is truncated to
                // 7, and a non-numeric string or an object gives 0 instead of failing.
                val activeRendererId = if (activeRendererIdNode.isNull) null else activeRendererIdNode.asInt()
                val activeTransformChangedNode = node.get("activeTransformChanged") ?: throw IOException("JsonParser: Property missing when parsing ModelStateDataChanged: 'activeTransformChanged'")
                // asBoolean is lenient as well: true and "true" give true, a non-zero number gives
                // true, and null, other strings and objects give false. A malformed flag therefore
                // reads as false instead of raising, and the same holds for the three flags below.
                val activeTransformChanged = activeTransformChangedNode.asBoolean()
                val readingPositionChangedNode = node.get("readingPositionChanged") ?: throw IOException("JsonParser: Property missing when parsing ModelStateDataChanged: 'readingPositionChanged'")
                val readingPositionChanged = readingPositionChangedNode.asBoolean()
                val visiblePagesChangedNode = node.get("visiblePagesChanged") ?: throw IOException("JsonParser: Property missing when parsing ModelStateDataChanged: 'visiblePagesChanged'")
                val visiblePagesChanged = visiblePagesChangedNode.asBoolean()
                val visibleRangeChangedNode = node.get("visibleRangeChanged") ?: throw IOException("JsonParser: Property missing when parsing ModelStateDataChanged: 'visibleRangeChanged'")
                val visibleRangeChanged = visibleRangeChangedNode.asBoolean()
                // The arguments are positional, so reordering the constructor's four Boolean
                // parameters would still compile and would silently swap flags.
                return ModelStateDataChanged(viewData, activeRendererId, activeTransformChanged, readingPositionChanged, visiblePagesChanged, visibleRangeChanged)
            }
        }
    }

    /**
     * Unlike the other notifications, no object is opened around eventType, so
     * ViewRendererScrollEventNotificationEventType.serialize must itself write exactly one
     * complete JSON value after the field name.
     */
    class RendererScrollEvent(val eventType: ViewRendererScrollEventNotificationEventType) : ViewIncomingNotification("IViewRendererScrollEventNotification") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("eventType")
            this.eventType.serialize(generator)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): RendererScrollEvent {
                val eventTypeNode = node.get("eventType") ?: throw IOException("JsonParser: Property missing when parsing RendererScrollEvent: 'eventType'")
                // The node is passed on without an object check, so the event type's own parse
                // decides which shapes it accepts, including a JSON null.
                val eventType = ViewRendererScrollEventNotificationEventType.parse(eventTypeNode)
                return RendererScrollEvent(eventType)
            }
        }
    }

    /**
     * Carries only a Double named progress, written as a JSON number.
     */
    class PageProgressionTimelineRecalculating(val progress: Double) : ViewIncomingNotification("IViewPageProgressionTimelineRecalculatingNotification") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("progress")
            generator.writeNumber(this.progress)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PageProgressionTimelineRecalculating {
                val progressNode = node.get("progress") ?: throw IOException("JsonParser: Property missing when parsing PageProgressionTimelineRecalculating: 'progress'")
                // asDouble parses numeric strings and gives 0.0 for a JSON null, a non-numeric
                // string or an object, so a bad progress value reads as 0.0 instead of raising.
                val progress = progressNode.asDouble()
                return PageProgressionTimelineRecalculating(progress)
            }
        }
    }

    /**
     * Carries a whole PageProgressionTimelineData, nested as an object under the key
     * pageProgressionTimeline.
     */
    class PageProgressionTimelineRecalculated(val pageProgressionTimeline: PageProgressionTimelineData) : ViewIncomingNotification("IViewPageProgressionTimelineRecalculatedNotification") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("pageProgressionTimeline")
            generator.writeStartObject()
            this.pageProgressionTimeline.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PageProgressionTimelineRecalculated {
                val pageProgressionTimelineNode = node.get("pageProgressionTimeline") ?: throw IOException("JsonParser: Property missing when parsing PageProgressionTimelineRecalculated: 'pageProgressionTimeline'")
                // The type check lets PageProgressionTimelineData.parse take an ObjectNode.
                // Nothing here catches exceptions, so whatever that parse throws passes straight
                // out of this call.
                if (pageProgressionTimelineNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing PageProgressionTimelineData. Actual: $pageProgressionTimelineNode")
                val pageProgressionTimeline = PageProgressionTimelineData.parse(pageProgressionTimelineNode)
                return PageProgressionTimelineRecalculated(pageProgressionTimeline)
            }
        }
    }

    /**
     * Carries a PageProgressionTimelineRangeData under visibleRange; it is written and read the
     * same way as the other single-payload notifications.
     */
    class PageProgressionTimelineVisibleRangeChanged(val visibleRange: PageProgressionTimelineRangeData) : ViewIncomingNotification("IViewPageProgressionTimelineVisibleRangeChangedNotification") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("visibleRange")
            generator.writeStartObject()
            this.visibleRange.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PageProgressionTimelineVisibleRangeChanged {
                val visibleRangeNode = node.get("visibleRange") ?: throw IOException("JsonParser: Property missing when parsing PageProgressionTimelineVisibleRangeChanged: 'visibleRange'")
                // A JSON null or an array under visibleRange is rejected here, before
                // PageProgressionTimelineRangeData.parse sees it.
                if (visibleRangeNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing PageProgressionTimelineRangeData. Actual: $visibleRangeNode")
                val visibleRange = PageProgressionTimelineRangeData.parse(visibleRangeNode)
                return PageProgressionTimelineVisibleRangeChanged(visibleRange)
            }
        }
    }

    /**
     * Wraps one NavigationIntentEngineEventData under the key navigationIntentEvent.
     */
    class NavigationIntent(val navigationIntentEvent: NavigationIntentEngineEventData) : ViewIncomingNotification("IViewNavigationIntentNotification") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("navigationIntentEvent")
            generator.writeStartObject()
            this.navigationIntentEvent.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): NavigationIntent {
                val navigationIntentEventNode = node.get("navigationIntentEvent") ?: throw IOException("JsonParser: Property missing when parsing NavigationIntent: 'navigationIntentEvent'")
                // Same guard as in the other notifications. The error names the payload type, not
                // this notification, while the missing-property error on the line above names the
                // notification.
                if (navigationIntentEventNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing NavigationIntentEngineEventData. Actual: $navigationIntentEventNode")
                val navigationIntentEvent = NavigationIntentEngineEventData.parse(navigationIntentEventNode)
                return NavigationIntent(navigationIntentEvent)
            }
        }
    }

    /**
     * Wraps one PointerEngineEventData; the JSON key pointerEngineEvent matches the property name.
     */
    class PointerEngineEvent(val pointerEngineEvent: PointerEngineEventData) : ViewIncomingNotification("IViewPointerEngineEventNotification") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("pointerEngineEvent")
            generator.writeStartObject()
            this.pointerEngineEvent.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PointerEngineEvent {
                val pointerEngineEventNode = node.get("pointerEngineEvent") ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEvent: 'pointerEngineEvent'")
                // The payload must be a JSON object; any other node, including null, ends the
                // parse with an IOException.
                if (pointerEngineEventNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing PointerEngineEventData. Actual: $pointerEngineEventNode")
                val pointerEngineEvent = PointerEngineEventData.parse(pointerEngineEventNode)
                return PointerEngineEvent(pointerEngineEvent)
            }
        }
    }

    /**
     * Wraps one MouseEngineEventData under mouseEngineEvent, using the same nesting as the pointer
     * notification.
     */
    class MouseEngineEvent(val mouseEngineEvent: MouseEngineEventData) : ViewIncomingNotification("IViewMouseEngineEventNotification") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("mouseEngineEvent")
            generator.writeStartObject()
            this.mouseEngineEvent.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): MouseEngineEvent {
                val mouseEngineEventNode = node.get("mouseEngineEvent") ?: throw IOException("JsonParser: Property missing when parsing MouseEngineEvent: 'mouseEngineEvent'")
                if (mouseEngineEventNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing MouseEngineEventData. Actual: $mouseEngineEventNode")
                val mouseEngineEvent = MouseEngineEventData.parse(mouseEngineEventNode)
                return MouseEngineEvent(mouseEngineEvent)
            }
        }
    }

    /**
     * Wraps one KeyboardEngineEventData under the generic key "event", which several other
     * notifications in this file also use. If a key is renamed, only this class's serialize and
     * parse need to change together.
     */
    class KeyboardEngineEvent(val event: KeyboardEngineEventData) : ViewIncomingNotification("IViewKeyboardEngineEventNotification") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // Must stay identical to the key that parse reads below, or a message this class
            // writes could not be read back by this class.
            generator.writeFieldName("event")
            generator.writeStartObject()
            this.event.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): KeyboardEngineEvent {
                val eventNode = node.get("event") ?: throw IOException("JsonParser: Property missing when parsing KeyboardEngineEvent: 'event'")
                if (eventNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing KeyboardEngineEventData. Actual: $eventNode")
                val event = KeyboardEngineEventData.parse(eventNode)
                return KeyboardEngineEvent(event)
            }
        }
    }

    /**
     * Wraps one NavigationEndedEngineEventData under navigationEndedEvent; it pairs by shape with
     * the started notification below.
     */
    class NavigationEndedEngineEvent(val navigationEndedEvent: NavigationEndedEngineEventData) : ViewIncomingNotification("IViewNavigationEndedEngineEventNotification") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("navigationEndedEvent")
            generator.writeStartObject()
            this.navigationEndedEvent.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): NavigationEndedEngineEvent {
                val navigationEndedEventNode = node.get("navigationEndedEvent") ?: throw IOException("JsonParser: Property missing when parsing NavigationEndedEngineEvent: 'navigationEndedEvent'")
                if (navigationEndedEventNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing NavigationEndedEngineEventData. Actual: $navigationEndedEventNode")
                val navigationEndedEvent = NavigationEndedEngineEventData.parse(navigationEndedEventNode)
                return NavigationEndedEngineEvent(navigationEndedEvent)
            }
        }
    }

    /**
     * Wraps one NavigationStartedEngineEventData under navigationStartedEvent.
     */
    class NavigationStartedEngineEvent(val navigationStartedEvent: NavigationStartedEngineEventData) : ViewIncomingNotification("IViewNavigationStartedEngineEventNotification") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("navigationStartedEvent")
            generator.writeStartObject()
            this.navigationStartedEvent.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): NavigationStartedEngineEvent {
                val navigationStartedEventNode = node.get("navigationStartedEvent") ?: throw IOException("JsonParser: Property missing when parsing NavigationStartedEngineEvent: 'navigationStartedEvent'")
                if (navigationStartedEventNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing NavigationStartedEngineEventData. Actual: $navigationStartedEventNode")
                val navigationStartedEvent = NavigationStartedEngineEventData.parse(navigationStartedEventNode)
                return NavigationStartedEngineEvent(navigationStartedEvent)
            }
        }
    }

    /**
     * Wraps one ActiveGestureTypeChangedEngineEventData under the key "event".
     */
    class ActiveGestureTypeChanged(val event: ActiveGestureTypeChangedEngineEventData) : ViewIncomingNotification("IViewActiveGestureTypeChangedNotification") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("event")
            generator.writeStartObject()
            this.event.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ActiveGestureTypeChanged {
                val eventNode = node.get("event") ?: throw IOException("JsonParser: Property missing when parsing ActiveGestureTypeChanged: 'event'")
                if (eventNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing ActiveGestureTypeChangedEngineEventData. Actual: $eventNode")
                val event = ActiveGestureTypeChangedEngineEventData.parse(eventNode)
                return ActiveGestureTypeChanged(event)
            }
        }
    }

    /**
     * Wraps one SwipeNavigationGestureProgressEngineEventData under the key "event". Its single
     * payload is written as a nested object, unlike the plain number in
     * PageProgressionTimelineRecalculating.
     */
    class SwipeNavigationGestureProgress(val event: SwipeNavigationGestureProgressEngineEventData) : ViewIncomingNotification("IViewSwipeNavigationGestureProgressNotification") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("event")
            generator.writeStartObject()
            this.event.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SwipeNavigationGestureProgress {
                val eventNode = node.get("event") ?: throw IOException("JsonParser: Property missing when parsing SwipeNavigationGestureProgress: 'event'")
                if (eventNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SwipeNavigationGestureProgressEngineEventData. Actual: $eventNode")
                val event = SwipeNavigationGestureProgressEngineEventData.parse(eventNode)
                return SwipeNavigationGestureProgress(event)
            }
        }
    }

    /**
     * Wraps one SelectionChangedEngineEventData under selectionChangedEvent.
     */
    class SelectionChanged(val selectionChangedEvent: SelectionChangedEngineEventData) : ViewIncomingNotification("IViewSelectionChangedNotification") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("selectionChangedEvent")
            generator.writeStartObject()
            this.selectionChangedEvent.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SelectionChanged {
                val selectionChangedEventNode = node.get("selectionChangedEvent") ?: throw IOException("JsonParser: Property missing when parsing SelectionChanged: 'selectionChangedEvent'")
                if (selectionChangedEventNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SelectionChangedEngineEventData. Actual: $selectionChangedEventNode")
                val selectionChangedEvent = SelectionChangedEngineEventData.parse(selectionChangedEventNode)
                return SelectionChanged(selectionChangedEvent)
            }
        }
    }

    /**
     * Unlike RendererScrollEvent, which writes an eventType value directly, this carries a full
     * RendererScrollEngineEventData object under the key "event".
     */
    class RendererScrollEndedEvent(val event: RendererScrollEngineEventData) : ViewIncomingNotification("IViewRendererScrollEndedEventNotification") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("event")
            generator.writeStartObject()
            this.event.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): RendererScrollEndedEvent {
                val eventNode = node.get("event") ?: throw IOException("JsonParser: Property missing when parsing RendererScrollEndedEvent: 'event'")
                if (eventNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing RendererScrollEngineEventData. Actual: $eventNode")
                val event = RendererScrollEngineEventData.parse(eventNode)
                return RendererScrollEndedEvent(event)
            }
        }
    }

    /**
     * Wraps one PublicationMediaElementEngineEventData under the key "event"; it is the last
     * subclass, and each kind of notification appears once in this sealed hierarchy.
     */
    class MediaElementEvent(val event: PublicationMediaElementEngineEventData) : ViewIncomingNotification("IViewMediaElementEventNotification") {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("event")
            generator.writeStartObject()
            this.event.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): MediaElementEvent {
                val eventNode = node.get("event") ?: throw IOException("JsonParser: Property missing when parsing MediaElementEvent: 'event'")
                // As in every parse here, the key is checked first and the object shape second, so
                // an absent key and a null or non-object value give different IOException
                // messages.
                if (eventNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing PublicationMediaElementEngineEventData. Actual: $eventNode")
                val event = PublicationMediaElementEngineEventData.parse(eventNode)
                return MediaElementEvent(event)
            }
        }
    }

}
