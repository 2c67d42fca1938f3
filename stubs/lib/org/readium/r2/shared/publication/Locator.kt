// Stand-in for Readium 2.3's Locator (org.readium:r2-shared), which no registry serves: a location
// in a publication (resource href, media type, and the position inside it). The app stores it as
// JSON with Gson and reads it back.
package org.readium.r2.shared.publication

data class Locator(
    val href: String,
    val type: String,
    val title: String? = null,
    val locations: Locations = Locations()
) {

    data class Locations(
        val fragments: List<String> = emptyList(),
        val progression: Double? = null,
        val position: Int? = null,
        val totalProgression: Double? = null
    )
}
