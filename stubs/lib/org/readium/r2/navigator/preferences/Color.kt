// Stand-in for Readium 2.3's preferences Color (org.readium:r2-navigator), which no registry serves.
package org.readium.r2.navigator.preferences

import androidx.annotation.ColorInt

@JvmInline
value class Color(@ColorInt val int: Int)
