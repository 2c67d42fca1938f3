package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData

/**
 * An annotation shown in a [ReaderViewAnnotationLayer] at a locator.
 */
interface ReaderViewAnnotation {
    /** Where the annotation is placed. */
    val locator: SimpleLocatorData

    /** True once the annotation has been destroyed. */
    val destroyed: Boolean

    /** Whether the annotation currently intersects the visible range of the view. */
    val intersectsVisibleRange: Boolean

    /** Any data the app attaches to the annotation. */
    var customData: Any?

    /** The look of the annotation. */
    val options: ReaderViewAnnotationOptions?

    /** Sets the look of the annotation. */
    fun setOptions(options: ReaderViewAnnotationOptions?)
}
