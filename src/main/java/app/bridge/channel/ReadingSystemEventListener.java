/*
 * Defines the callback contract for reading-system engine notifications: each kind of engine
 * change has its own void method, so nothing flows back to the sender through a return value. Two
 * notifications carry bare numbers, one carries an enum-typed scroll notification, and the rest
 * carry engine data objects, locators or a list of pages. Because the type is an interface, an
 * implementer must supply every method, even for events it ignores.
 */
package app.bridge.channel;

import com.telnetro.core.locator.SimpleLocatorData;
import com.telnetro.nativebridge.message.view.ViewRendererScrollEventNotificationEventType;
import com.telnetro.readingsystem.base.ActiveGestureTypeChangedEngineEventData;
import com.telnetro.readingsystem.base.KeyboardEngineEventData;
import com.telnetro.readingsystem.base.MouseEngineEventData;
import com.telnetro.readingsystem.base.NavigationEndedEngineEventData;
import com.telnetro.readingsystem.base.NavigationIntentEngineEventData;
import com.telnetro.readingsystem.base.NavigationStartedEngineEventData;
import com.telnetro.readingsystem.base.PageProgressionTimelineData;
import com.telnetro.readingsystem.base.PageProgressionTimelineRangeData;
import com.telnetro.readingsystem.base.PointerEngineEventData;
import com.telnetro.readingsystem.base.PublicationMediaElementEngineEventData;
import com.telnetro.readingsystem.base.ReaderViewStateData;
import com.telnetro.readingsystem.base.RendererScrollEngineEventData;
import com.telnetro.readingsystem.base.SelectionChangedEngineEventData;
import com.telnetro.readingsystem.base.SwipeNavigationGestureProgressEngineEventData;
import com.telnetro.readingsystem.base.TransformData;
import com.telnetro.readingsystem.base.VisiblePageData;

import java.util.List;

public interface ReadingSystemEventListener {
    /**
     * Scale arrives as a raw double and page count as an int, with no wrapper object, so no
     * further fields come with these two changes.
     */
    void onScaleChanged(double scale);
    void onPageCountChanged(int pageCount);

    /**
     * Receives only the event type, unlike the neighbouring methods that receive full engine data
     * objects.
     */
    void onViewScrollNotification(ViewRendererScrollEventNotificationEventType eventType);
    void onActiveGestureTypeChanged(ActiveGestureTypeChangedEngineEventData eventData);
    void onKeyboardEvent(KeyboardEngineEventData eventData);
    void onMouseEvent(MouseEngineEventData eventData);
    void onPageProgressionTimeline(PageProgressionTimelineData eventData);
    void onPageProgressionTimelineRange(PageProgressionTimelineRangeData eventData);
    void onPointerEvent(PointerEngineEventData eventData);
    void onMediaElementEvent(PublicationMediaElementEngineEventData eventData);
    void onReaderViewStateChanged(ReaderViewStateData eventData);
    void onRendererScroll(RendererScrollEngineEventData eventData);
    void onSelectionChanged(SelectionChangedEngineEventData eventData);
    void onSwipeNavigationProgress(SwipeNavigationGestureProgressEngineEventData eventData);

    void onActiveTransformChanged(TransformData data);
    void onNavigationEnded(NavigationEndedEngineEventData navigationEndedEngineEventData);
    void onNavigationIntent(NavigationIntentEngineEventData navigationIntentEngineEventData);
    void onNavigationStarted(NavigationStartedEngineEventData navigationStartedEngineEventData);
    /**
     * onReadingPositionChanged and onVisibleRangeChanged share the SimpleLocatorData type, while
     * onVisiblePagesChanged receives a List, so one call can report several pages.
     */
    void onReadingPositionChanged(SimpleLocatorData readingPosition);
    void onVisiblePagesChanged(List<VisiblePageData> visiblePageDataList);
    void onVisibleRangeChanged(SimpleLocatorData simpleLocatorData);
}
