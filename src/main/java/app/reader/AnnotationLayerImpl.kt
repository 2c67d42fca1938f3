/*
 * Groups view annotations under one layer id and mirrors every change to them onto the view
 * through the AnnotationLayerChannel. Layer settings, created and destroyed annotations, and
 * per-annotation option changes (routed back through optionsCallback) go out as channel messages.
 * Click, context-menu and in-view events arrive through the AnnotationEventListener methods, are
 * looked up by id in annotationMap and passed on to the registered listeners. Once destroyed is
 * true, nothing further is sent: setters and destroy calls silently do nothing, and create calls
 * throw.
 */
package app.reader

import app.bridge.channel.AnnotationLayerChannel
import app.bridge.channel.AnnotationEventListener
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.annotationlayer.AnnotationLayerOutgoingNotification
import com.telnetro.nativebridge.message.annotationlayer.ViewAnnotationDef
import com.telnetro.readingsystem.base.MouseEngineEventData
import com.telnetro.readingsystem.base.ReaderViewAnnotation
import com.telnetro.readingsystem.base.ReaderViewAnnotationLayer
import com.telnetro.readingsystem.base.ReaderViewAnnotationLayerOptions
import com.telnetro.readingsystem.base.ReaderViewAnnotationOptions
import com.telnetro.readingsystem.exception.ViewAnnotationLayerDestroyedException
import com.telnetro.readingsystem.listener.OnAnnotationClickListener
import com.telnetro.readingsystem.listener.OnAnnotationContextMenuListener
import com.telnetro.readingsystem.listener.OnAnnotationIntersectsVisibleRangeChangedListener

/**
 * View annotation layer implementation that will manage adding annotations onto the View.
 *
 * A layer is used to organize annotations into logical groups that can be toggled on and off or styled in a specific way.
 */
class AnnotationLayerImpl(
    internal val channel: AnnotationLayerChannel
) : ReaderViewAnnotationLayer, AnnotationEventListener {

    /**
     * Can be set only from inside the module; once true, the setters below ignore assignments,
     * create calls throw ViewAnnotationLayerDestroyedException and destroy calls return at once.
     */
    override var destroyed = false
        internal set(value) {
            field = value
        }

    /**
     * Unlike defaultAnnotationOptions and visible, this setter has no equality check, so assigning
     * the same options again sends SetLayerOptions again.
     */
    override var options: ReaderViewAnnotationLayerOptions = DEFAULT_LAYER_OPTIONS
        set(value) {
            if (destroyed) return

            field = value
            channel.send(AnnotationLayerOutgoingNotification.SetLayerOptions(layerId, value))
        }

    override var defaultAnnotationOptions: ReaderViewAnnotationOptions = ReaderViewAnnotationOptions()
        set(value) {
            if (destroyed) return

            // Assigning an equal value leaves both the field and the view untouched.
            if (field != value) {
                field = value
                channel.send(AnnotationLayerOutgoingNotification.SetDefaultViewAnnotationOptions(layerId, value))
            }
        }

    override var visible: Boolean = true
        set(value) {
            if (destroyed) return
            if (field != value) {
                field = value
                channel.send(AnnotationLayerOutgoingNotification.SetVisible(layerId, value))
            }
        }

    // These are the layers id, that can be generated as a normal running index
    internal val layerId: Int = LayerIdGenerator.nextId().also { id ->
        LayerIdGenerator.setNextId(id + 1)
    }
    /**
     * Keyed by annotationId and holding only live annotations this layer created, which is why
     * entries can be cast to ViewAnnotationImpl and why ids that are not found are dropped.
     */
    private val annotationMap = hashMapOf<Int, ReaderViewAnnotation>()
    /**
     * Plain lists: adding a listener twice makes it fire twice, and each remove drops one
     * occurrence.
     */
    private val clickListeners = mutableListOf<OnAnnotationClickListener>()
    private val contextMenuListeners = mutableListOf<OnAnnotationContextMenuListener>()
    private val intersectsListeners = mutableListOf<OnAnnotationIntersectsVisibleRangeChangedListener>()

    /**
     * Handed to every annotation this layer creates, which calls it when its options change; it
     * forwards the change only while the layer is not destroyed.
     */
    private val optionsCallback: (ReaderViewAnnotationOptions?, annotationId: Int) -> Unit = {
        options, annotationId ->
        if (!destroyed) {
            channel.send(AnnotationLayerOutgoingNotification.SetViewAnnotationOptions(layerId, annotationId, options))
        }
    }

    override fun addOnAnnotationClickListener(listener: OnAnnotationClickListener) {
        clickListeners.add(listener)
    }

    override fun removeOnAnnotationClickListener(listener: OnAnnotationClickListener) {
        clickListeners.remove(listener)
    }

    override fun addOnAnnotationContextMenuListener(listener: OnAnnotationContextMenuListener) {
        contextMenuListeners.add(listener)
    }

    override fun removeOnAnnotationContextMenuListener(listener: OnAnnotationContextMenuListener) {
        contextMenuListeners.remove(listener)
    }

    override fun addOnAnnotationIntersectsVisibleRangeChangedListener(listener: OnAnnotationIntersectsVisibleRangeChangedListener) {
        intersectsListeners.add(listener)
    }

    override fun removeOnAnnotationIntersectsVisibleRangeChangedListener(listener: OnAnnotationIntersectsVisibleRangeChangedListener) {
        intersectsListeners.remove(listener)
    }

    override fun getAnnotations(): List<ReaderViewAnnotation> {
        // Returns a new list, so later creates and destroys do not alter it; the order follows the
        // hash map, not creation order.
        return annotationMap.values.toList()
    }

    override fun createAnnotation(
        locator: SimpleLocatorData,
        customData: Any?
    ): ReaderViewAnnotation {
        if (destroyed) throw ViewAnnotationLayerDestroyedException()

        // The annotation draws its own id from AnnotationIdGenerator and stores this layerId,
        // which destroyAnnotation later compares.
        val annotation = ViewAnnotationImpl(locator, layerId, optionsCallback)
        // A null customData keeps the annotation's default of null.
        if (customData != null) {
            annotation.customData = customData
        }
        annotationMap[annotation.annotationId] = annotation
        channel.createViewAnnotations(layerId, ViewAnnotationDef(annotation.annotationId, annotation.locator))
        return annotation
    }

    /**
     * No customData is set here, unlike in createAnnotation.
     */
    override fun createAnnotations(locators: List<SimpleLocatorData>): List<ReaderViewAnnotation> {
        if (destroyed) throw ViewAnnotationLayerDestroyedException()

        // Create annotation instances first and remember them in order
        val created = locators.map { locator ->
            ViewAnnotationImpl(locator, layerId, optionsCallback)
        }
        created.forEach { annotation ->
            annotationMap[annotation.annotationId] = annotation
        }

        // All definitions go out in one send; an empty locators list sends nothing.
        channel.createViewAnnotations(layerId, *created.map { ViewAnnotationDef(it.annotationId, it.locator) }.toTypedArray())
        // The list follows the order of locators, so result[i] belongs to locators[i].
        return created
    }

    override fun destroyAllAnnotations() {
        if (destroyed) return
        // One message covers the whole layer; the annotations are then only marked locally, with
        // no per-annotation messages.
        channel.send(AnnotationLayerOutgoingNotification.DestroyAllViewAnnotations(layerId))

        // Mark all annotations destroyed
        annotationMap.values.forEach { annotation ->
            (annotation as ViewAnnotationImpl).markDestroyed {
                // Runs only for annotations that were intersecting the visible range, after their
                // flag has been reset to false.
                intersectsListeners.forEach { l -> l.onAnnotationIntersectsVisibleRangeChanged(annotation) }
            }
        }
        // Later events that carry these ids find no entry and are ignored.
        annotationMap.clear()
    }

    override fun destroyAnnotation(annotation: ReaderViewAnnotation) {
        // A destroyed layer returns before any check on the argument is made.
        if (destroyed) return
        if (annotation.destroyed) throw IllegalArgumentException("View annotation has already been destroyed!")
        // An annotation that is not a ViewAnnotationImpl fails here with ClassCastException.
        val impl = annotation as ViewAnnotationImpl
        // An annotation stamped with, say, layer 2 is rejected by layer 5 before anything is sent.
        if (impl.layerId != layerId) throw IllegalArgumentException("This annotation doesn't belong to this layer")

        channel.send(AnnotationLayerOutgoingNotification.DestroyViewAnnotation(layerId, impl.annotationId))
        impl.markDestroyed {
            intersectsListeners.forEach {
                it.onAnnotationIntersectsVisibleRangeChanged(annotation)
            }
        }
        if (annotationMap.containsKey(impl.annotationId)) {
            annotationMap.remove(impl.annotationId)
        }
    }

    /**
     * Notifies the click listeners about the annotation with the given ID.
     *
     * @param annotationId The ID of the annotation
     * @param eventData Information from the mouse event
     */
    override fun onAnnotationClick(annotationId: Int, eventData: MouseEngineEventData) {
        // Unknown ids, such as ones already destroyed, trigger no callback;
        // onAnnotationContextMenu follows the same rule.
        annotationMap[annotationId]?.let { annotation ->
            clickListeners.forEach {
                it.onAnnotationClick(annotation, eventData)
            }
        }
    }

    /**
     * Notifies the context menu listeners about the annotation with the given ID.
     *
     * @param annotationId The ID of the annotation
     * @param eventData Information from the mouse event
     */
    override fun onAnnotationContextMenu(annotationId: Int, eventData: MouseEngineEventData) {
        annotationMap[annotationId]?.let { annotation ->
            contextMenuListeners.forEach {
                it.onContextMenuShown(annotation, eventData)
            }
        }
    }

    override fun onAnnotationInViewChanged(
        annotationId: Int,
        intersectsVisibleRange: Boolean
    ) {
        val annotation = annotationMap[annotationId]
        if (annotation != null) {
            (annotation as ViewAnnotationImpl).intersectsVisibleRange = intersectsVisibleRange
            // Listeners fire on every event for a known id, even when the flag already had that
            // value.
            intersectsListeners.forEach {
                it.onAnnotationIntersectsVisibleRangeChanged(annotation)
            }
        }
    }

    companion object {
        /**
         * One shared instance, used as the starting options of every layer.
         */
        val DEFAULT_LAYER_OPTIONS = ReaderViewAnnotationLayerOptions()
    }
}
