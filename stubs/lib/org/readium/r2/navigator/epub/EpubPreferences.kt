// Stand-in for Readium 2.3's EpubPreferences (org.readium:r2-navigator), which no registry serves:
// the reading preferences the app submits (colors and font size).
package org.readium.r2.navigator.epub

import org.readium.r2.navigator.preferences.Color

data class EpubPreferences(
    val backgroundColor: Color? = null,
    val textColor: Color? = null,
    val fontSize: Double? = null
)
