// Stand-in for Readium 2.3's EdgeTapNavigation (org.readium:r2-navigator), which no registry
// serves: a tap on the left or right edge of the view turns the page backward or forward (left to
// right reading); elsewhere it does nothing and returns false.
package org.readium.r2.navigator.util

import android.graphics.PointF
import android.view.View
import org.readium.r2.navigator.VisualNavigator

class EdgeTapNavigation(
    private val navigator: VisualNavigator,
    private val minimumHorizontalEdgeSize: Double = 80.0,
    private val horizontalEdgeThresholdPercent: Double? = 0.3,
    private val animatedTransition: Boolean = false
) {

    fun onTap(point: PointF, view: View): Boolean {
        val width = view.width.toDouble()
        val edgeSize = horizontalEdgeThresholdPercent
            ?.let { maxOf(minimumHorizontalEdgeSize, it * width) }
            ?: minimumHorizontalEdgeSize
        val x = point.x.toDouble()
        return when {
            x in 0.0..edgeSize -> navigator.goBackward(animated = animatedTransition)
            x in (width - edgeSize)..width -> navigator.goForward(animated = animatedTransition)
            else -> false
        }
    }
}
