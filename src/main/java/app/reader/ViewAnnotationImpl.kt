/*
 * Holds one annotation's locator, layer id, visibility flag, custom data and options; option
 * changes are reported to the owning layer through onOptionsSet, and the layer ends the annotation
 * through markDestroyed.
 */
package app.reader

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.base.ReaderViewAnnotation
import com.telnetro.readingsystem.base.ReaderViewAnnotationOptions
import com.telnetro.readingsystem.exception.ViewAnnotationDestroyedException

class ViewAnnotationImpl(
    override val locator: SimpleLocatorData,
    val layerId: Int,
    private val onOptionsSet: (ReaderViewAnnotationOptions?, annotationId: Int) -> Unit
) : ReaderViewAnnotation {

    override var destroyed = false
        private set

    override var intersectsVisibleRange: Boolean = false

    override var customData: Any? = null

    /**
     * If nextId() returns 7, this annotation gets id 7 and the generator moves on to 8.
     */
    val annotationId: Int = AnnotationIdGenerator.nextId().also { AnnotationIdGenerator.setNextId(it + 1) }

    override var options: ReaderViewAnnotationOptions? = null
        private set

    override fun setOptions(options: ReaderViewAnnotationOptions?) {
            if (destroyed) throw ViewAnnotationDestroyedException()

            // Equal options are ignored, so the layer hears only real changes; a switch to null
            // counts as a change and is reported.
            if (this.options != options) {
                this.options = options
                onOptionsSet(options, annotationId)
            }
        }

    /** Internal mutation hook to mark destruction, called by the layer. */
    internal fun markDestroyed(onWasInView: () -> Unit) {
        if (!destroyed) {
            destroyed = true
            if (intersectsVisibleRange) {
                intersectsVisibleRange = false
                onWasInView()
            }
        }
    }
}
