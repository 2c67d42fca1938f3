// Stand-in for Readium 2.3's publication services (org.readium:r2-shared), which no registry
// serves: the positions list (one position per 1024 bytes of each reflowable resource, or one per
// resource in a fixed layout, as Readium's EPUB positions service counts them) and the
// content-protection state.
package org.readium.r2.shared.publication.services

import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import java.util.zip.ZipFile
import kotlin.math.ceil

private const val REFLOWABLE_POSITION_LENGTH = 1024L

suspend fun Publication.positions(): List<Locator> {
    positionList?.let { return it }
    val perResource = ArrayList<List<Locator>>()
    var position = 1
    ZipFile(file).use { zip ->
        for (link in readingOrder) {
            val type = link.type ?: ""
            val count = if (fixedLayout) {
                1
            } else {
                val entry = zip.getEntry(link.href.removePrefix("/"))
                val length = entry?.size?.takeIf { it >= 0 } ?: 0L
                maxOf(1, ceil(length.toDouble() / REFLOWABLE_POSITION_LENGTH).toInt())
            }
            perResource.add((0 until count).map { index ->
                Locator(
                    href = link.href,
                    type = type,
                    title = link.title,
                    locations = Locator.Locations(
                        progression = index / count.toDouble(),
                        position = position++
                    )
                )
            })
        }
    }
    val total = position - 1
    val result = perResource.flatten().map { locator ->
        locator.copy(locations = locator.locations.copy(
            totalProgression = (locator.locations.position!! - 1) / total.toDouble()
        ))
    }
    positionList = result
    return result
}

/** The error that keeps a protected publication from opening, or null when it is not protected. */
val Publication.protectionError: Exception?
    get() = protectionFailure

/** True when the publication is protected by a scheme that nothing here can unlock. */
val Publication.isRestricted: Boolean
    get() = protectionError != null
