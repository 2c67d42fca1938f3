// Stand-in for Readium 2.3's ReadiumCSSName (org.readium:r2-shared), which no registry serves:
// the ReadiumCSS user property that the app sets.
package org.readium.r2.shared

enum class ReadiumCSSName(val ref: String) {
    appearance("--USER__appearance")
}
