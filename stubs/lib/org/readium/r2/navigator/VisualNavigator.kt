// Stand-in for Readium 2.3's VisualNavigator (org.readium:r2-navigator), which no registry serves:
// a navigator shown on screen, whose listener hears taps.
package org.readium.r2.navigator

import android.graphics.PointF

interface VisualNavigator : Navigator {

    interface Listener : Navigator.Listener {
        fun onTap(point: PointF): Boolean = false
    }
}
