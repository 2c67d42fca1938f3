// Stand-in for Readium 2.3's Publication (org.readium:r2-shared), which no registry serves: what
// the EPUB parser read from the file (metadata, reading order, resources, table of contents), and
// locatorFromLink. Built by org.readium.r2.streamer.parser.epub.EpubParser.
package org.readium.r2.shared.publication

import java.io.File

class Publication internal constructor(
    val metadata: Metadata,
    val readingOrder: List<Link>,
    val tableOfContents: List<Link>,
    internal val resources: List<Link>,
    internal val file: File,
    internal val fixedLayout: Boolean,
    internal val protectionFailure: Exception?
) {

    internal var positionList: List<Locator>? = null

    class Metadata(val identifier: String?, val title: String)

    fun locatorFromLink(link: Link): Locator? {
        val components = link.href.split("#", limit = 2)
        val href = components.first()
        val resourceLink = linkWithHref(href) ?: return null
        val type = resourceLink.type ?: return null
        val fragment = components.getOrNull(1)
        return Locator(
            href = href,
            type = type,
            title = resourceLink.title ?: link.title,
            locations = Locator.Locations(
                fragments = listOfNotNull(fragment),
                progression = if (fragment == null) 0.0 else null
            )
        )
    }

    /**
     * Finds only exact href matches, searching children depth-first and the reading order before
     * resources; Readium also searches links and alternates and retries with the query or fragment
     * cut off, where this stub gives null.
     */
    internal fun linkWithHref(href: String): Link? {
        fun find(links: List<Link>): Link? {
            for (link in links) {
                if (link.href == href) return link
                find(link.children)?.let { return it }
            }
            return null
        }
        return find(readingOrder) ?: find(resources)
    }
}
