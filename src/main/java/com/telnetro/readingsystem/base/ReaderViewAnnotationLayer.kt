package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.exception.ViewAnnotationLayerDestroyedException
import com.telnetro.readingsystem.listener.OnAnnotationClickListener
import com.telnetro.readingsystem.listener.OnAnnotationContextMenuListener
import com.telnetro.readingsystem.listener.OnAnnotationIntersectsVisibleRangeChangedListener

/**
 * A Reader View Annotation Layer can be viewed as an isolated layer permitting annotations to be created and shown on top of the Reader View content.
 * */
interface ReaderViewAnnotationLayer {
    /**
     * Change the options for this annotation layer.
     * */
    var options: ReaderViewAnnotationLayerOptions

    /**
     * Configure whether or not the annotation layer is visible.
     * */
    var visible: Boolean

    /**
     * Provide a set of option that acts as a default for annotations created in this layer.
     * */
    var defaultAnnotationOptions: ReaderViewAnnotationOptions

    /**
     * The annotations for this layer.
     * */
    fun getAnnotations(): List<ReaderViewAnnotation>

    /**
     * Creates an annotation using the provided locator.
     * */
    fun createAnnotation(locator: SimpleLocatorData, customData: Any? = null): ReaderViewAnnotation

    /**
     * Creates an annotation using the provided list of locators.
     * */
    @Throws(ViewAnnotationLayerDestroyedException::class)
    fun createAnnotations(locators: List<SimpleLocatorData>): List<ReaderViewAnnotation>

    /**
     * Destroys all annotations in this annotation layer.
     * */
    fun destroyAllAnnotations()

    /**
     * Destroy a specific annotation.
     * */
    fun destroyAnnotation(annotation: ReaderViewAnnotation)

    /**
     * Registers a listener for when an annotation is clicked within this layer.
     * */
    fun addOnAnnotationClickListener(listener: OnAnnotationClickListener)

    /**
     * Unregisters a listener for when an annotation is clicked.
     * */
    fun removeOnAnnotationClickListener(listener: OnAnnotationClickListener)

    /**
     * Registers a listener for when a context menu should be displayed for an annotation.
     * */
    fun addOnAnnotationContextMenuListener(listener: OnAnnotationContextMenuListener)

    /**
     * Unregisters a listener for when a context menu should be displayed for an annotation.
     * */
    fun removeOnAnnotationContextMenuListener(listener: OnAnnotationContextMenuListener)

    /**
     * Registers a listener for changes in whether annotations intersect the visible range within this layer.
     * */
    fun addOnAnnotationIntersectsVisibleRangeChangedListener(listener: OnAnnotationIntersectsVisibleRangeChangedListener)

    /**
     * Unregisters a listener for changes in whether annotations intersect the visible range within this layer.
     * */
    fun removeOnAnnotationIntersectsVisibleRangeChangedListener(listener: OnAnnotationIntersectsVisibleRangeChangedListener)

    /**
     * Check if this annotation layer has been destroyed.
     * */
    val destroyed: Boolean
}
