package com.telnetro.readingsystem.base

import com.telnetro.nativebridge.message.view.RendererConfiguration
import com.telnetro.readingsystem.renderer.FlipBookRendererOptions
import com.telnetro.readingsystem.renderer.SingleDocumentScrollRendererOptions
import com.telnetro.readingsystem.renderer.SinglePageSwipeRendererOptions
import com.telnetro.readingsystem.renderer.SpreadSwipeRendererOptions
import com.telnetro.readingsystem.renderer.StackRendererOptions
import kotlin.properties.Delegates

/**
 * File-level counter shared by every Renderer subclass, so ids are unique across all renderer
 * kinds. The increment is not synchronized, so renderers created concurrently on several threads
 * could receive the same id.
 */
private var nextRendererId: Int = 0

/**
 * Renderers are responsible for rendering publications. Each renderer gets a unique id
 * and reports its configuration whenever its options are set.
 */
public sealed class Renderer {
    /**
     * Not exposed publicly; it ties configurations sent through onOptionsSet back to this renderer
     * instance.
     */
    internal val id: Int

    init {
        // Assigned once at construction, so the id stays fixed when options change and later
        // configurations refer to the same renderer.
        id = nextRendererId++
    }

    internal abstract val configuration: RendererConfiguration

    /**
     * The stack renderer. It can be configured using [StackRendererOptions].
     */
    public class Stack(options: StackRendererOptions = StackRendererOptions()) : Renderer() {
        /**
         * The callback runs after the new value is stored, on every assignment, even one equal to
         * the old value. Nothing is reported while onOptionsSet is null, and the constructor's
         * initial options are never reported.
         */
        public var options: StackRendererOptions by Delegates.observable(options) { _, _, newValue ->
            this.onOptionsSet?.invoke(RendererConfiguration.Stack(id, newValue))
        }

        /**
         * Built fresh from the current options on each read, so it always matches the latest
         * assignment rather than a cached snapshot.
         */
        override val configuration: RendererConfiguration
            get() = RendererConfiguration.Stack(id, options)
    }

    /**
     * The flip book renderer. It can be configured using [FlipBookRendererOptions].
     */
    public class FlipBook(options: FlipBookRendererOptions = FlipBookRendererOptions()) : Renderer() {
        public var options: FlipBookRendererOptions by Delegates.observable(options) { _, _, newValue ->
            this.onOptionsSet?.invoke(RendererConfiguration.FlipBook(id, newValue))
        }

        override val configuration: RendererConfiguration
            get() = RendererConfiguration.FlipBook(id, options)
    }

    /**
     * The single page swipe renderer. It can be configured using [SinglePageSwipeRendererOptions].
     */
    public class SinglePageSwipe(options: SinglePageSwipeRendererOptions = SinglePageSwipeRendererOptions()) : Renderer() {
        public var options: SinglePageSwipeRendererOptions by Delegates.observable(options) { _, _, newValue ->
            this.onOptionsSet?.invoke(RendererConfiguration.SinglePageSwipe(id, newValue))
        }

        override val configuration: RendererConfiguration
            get() = RendererConfiguration.SinglePageSwipe(id, options)
    }

    /**
     * The spread swipe renderer. It can be configured using [SpreadSwipeRendererOptions].
     */
    public class SpreadSwipe(options: SpreadSwipeRendererOptions = SpreadSwipeRendererOptions()) : Renderer() {
        public var options: SpreadSwipeRendererOptions by Delegates.observable(options) { _, _, newValue ->
            this.onOptionsSet?.invoke(RendererConfiguration.SpreadSwipe(id, newValue))
        }

        override val configuration: RendererConfiguration
            get() = RendererConfiguration.SpreadSwipe(id, options)
    }

    /**
     * The single document scroll renderer. It can be configured using
     * [SingleDocumentScrollRendererOptions].
     */
    public class SingleDocumentScroll(options: SingleDocumentScrollRendererOptions = SingleDocumentScrollRendererOptions()) : Renderer() {
        public var options: SingleDocumentScrollRendererOptions by Delegates.observable(options) { _, _, newValue ->
            this.onOptionsSet?.invoke(RendererConfiguration.SingleDocumentScroll(id, newValue))
        }

        override val configuration: RendererConfiguration
            get() = RendererConfiguration.SingleDocumentScroll(id, options)
    }

    // Notified with the new configuration each time a renderer's options are set.
    internal var onOptionsSet: ((configuration: RendererConfiguration) -> Unit)? = null
}
