/*
 * Declares only the three callbacks; in-view changes carry a boolean instead of mouse event data,
 * and nothing here keeps state between calls.
 */
package app.bridge.channel;

import com.telnetro.readingsystem.base.MouseEngineEventData;

/**
 * Receives annotation click, context menu and in-view events, each tagged with the annotation id
 * it came from.
 */
public interface AnnotationEventListener {
    void onAnnotationClick(int annotationId, MouseEngineEventData event);
    void onAnnotationInViewChanged(int annotationId, boolean inView);
    void onAnnotationContextMenu(int annotationId, MouseEngineEventData event);
}
