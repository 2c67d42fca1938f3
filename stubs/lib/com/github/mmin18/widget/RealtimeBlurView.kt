// Stand-in for RealtimeBlurView (com.github.mmin18:realtimeblurview), which no registry serves:
// a plain View that takes the place of the blur layer in layouts; it blurs nothing.
package com.github.mmin18.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * It offers no setBlurRadius or setOverlayColor, unlike the library's view.
 */
class RealtimeBlurView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs)
