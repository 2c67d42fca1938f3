// Stand-in for Readium 2.3's EpubParser (org.readium:r2-streamer), which no registry serves: reads
// an EPUB file with java.util.zip and the platform's XML parser - META-INF/container.xml, the
// package document (metadata, manifest, spine), the table of contents (EPUB 3 navigation document,
// else the EPUB 2 NCX) - and detects content protection (LCP, Adobe ADEPT) as Readium's fallback
// content protection does. Returns null when the file cannot be read as an EPUB.
package org.readium.r2.streamer.parser.epub

import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication
import org.readium.r2.streamer.parser.PubBox
import org.w3c.dom.Document
import org.w3c.dom.Element
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipFile
import javax.xml.parsers.DocumentBuilderFactory

class EpubParser {

    fun parse(fileAtPath: String, fallbackTitle: String = File(fileAtPath).name): PubBox? {
        return try {
            val file = File(fileAtPath)
            ZipFile(file).use { zip -> PubBox(read(zip, file, fallbackTitle)) }
        } catch (e: Exception) {
            null
        }
    }

    private fun read(zip: ZipFile, file: File, fallbackTitle: String): Publication {
        val container = xml(zip, "META-INF/container.xml") ?: throw IllegalArgumentException("no container.xml")
        val opfPath = children(container.documentElement, "rootfiles").flatMap { children(it, "rootfile") }
            .firstOrNull { it.getAttribute("media-type").ifEmpty { OPF_TYPE } == OPF_TYPE }
            ?.getAttribute("full-path")?.takeIf { it.isNotEmpty() }
            ?: throw IllegalArgumentException("no package document")
        val opf = xml(zip, opfPath) ?: throw IllegalArgumentException("package document missing: $opfPath")
        val pkg = opf.documentElement
        val metadataElement = children(pkg, "metadata").firstOrNull()
        val manifestElement = children(pkg, "manifest").firstOrNull() ?: throw IllegalArgumentException("no manifest")
        val spineElement = children(pkg, "spine").firstOrNull() ?: throw IllegalArgumentException("no spine")

        // Manifest: id -> link, hrefs made absolute inside the container
        val items = LinkedHashMap<String, Link>()
        val properties = HashMap<String, String>()
        for (item in children(manifestElement, "item")) {
            val id = item.getAttribute("id")
            items[id] = Link(href = resolve(opfPath, item.getAttribute("href")), type = item.getAttribute("media-type").ifEmpty { null })
            properties[id] = item.getAttribute("properties")
        }
        val readingOrder = children(spineElement, "itemref")
            .filter { it.getAttribute("linear") != "no" }
            .mapNotNull { items[it.getAttribute("idref")] }

        // Metadata
        val uniqueId = pkg.getAttribute("unique-identifier")
        val identifiers = metadataElement?.let { elements(it, DC, "identifier") } ?: emptyList()
        val identifier = (identifiers.firstOrNull { it.getAttribute("id") == uniqueId } ?: identifiers.firstOrNull())
            ?.textContent?.trim()?.ifEmpty { null }
        val title = metadataElement?.let { elements(it, DC, "title").firstOrNull() }
            ?.textContent?.trim()?.ifEmpty { null } ?: fallbackTitle
        val fixedLayout = metadataElement?.let { children(it, "meta") }.orEmpty()
            .any { it.getAttribute("property") == "rendition:layout" && it.textContent.trim() == "pre-paginated" }

        // Table of contents: EPUB 3 navigation document, else the NCX named by the spine
        var toc: List<Link> = emptyList()
        val navId = properties.entries.firstOrNull { it.value.split(' ').contains("nav") }?.key
        if (navId != null) {
            val navHref = items.getValue(navId).href.removePrefix("/")
            toc = try { xml(zip, navHref)?.let { navToc(it, navHref) } ?: emptyList() } catch (e: Exception) { emptyList() }
        }
        if (toc.isEmpty()) {
            val ncx = items[spineElement.getAttribute("toc")]
                ?: items.values.firstOrNull { it.type == NCX_TYPE }
            if (ncx != null) {
                val ncxHref = ncx.href.removePrefix("/")
                toc = try { xml(zip, ncxHref)?.let { ncxToc(it, ncxHref) } ?: emptyList() } catch (e: Exception) { emptyList() }
            }
        }

        // Resources here list every manifest item, including reading-order ones, while Readium
        // lists only items outside the reading order. The metadata keeps only the identifier and
        // the title, and no page list, landmarks or other navigation collection is read, unlike
        // Readium's parser.
        return Publication(
            metadata = Publication.Metadata(identifier, title),
            readingOrder = readingOrder,
            tableOfContents = toc,
            resources = items.values.toList(),
            file = file,
            fixedLayout = fixedLayout,
            protectionFailure = protection(zip)
        )
    }

    private fun protection(zip: ZipFile): Exception? {
        val scheme = when {
            zip.getEntry("META-INF/license.lcpl") != null -> "LCP"
            zip.getEntry("META-INF/rights.xml") != null -> "Adobe ADEPT"
            text(zip, "META-INF/encryption.xml")?.contains(ADEPT_NS) == true -> "Adobe ADEPT"
            else -> return null
        }
        return SecurityException("The publication is protected by $scheme, which cannot be opened here")
    }

    private fun navToc(doc: Document, navPath: String): List<Link> {
        val nav = descendants(doc.documentElement, "nav").firstOrNull { nav ->
            nav.getAttributeNS(OPS, "type").split(' ').contains("toc")
        } ?: return emptyList()
        val ol = children(nav, "ol").firstOrNull() ?: return emptyList()
        return navList(ol, navPath)
    }

    private fun navList(ol: Element, navPath: String): List<Link> {
        return children(ol, "li").mapNotNull { li ->
            val label = children(li, "a").firstOrNull() ?: children(li, "span").firstOrNull()
            val nested = children(li, "ol").firstOrNull()?.let { navList(it, navPath) } ?: emptyList()
            val href = label?.getAttribute("href").orEmpty()
            if (label == null && nested.isEmpty()) {
                null
            } else {
                Link(
                    href = if (href.isEmpty()) "#" else resolve(navPath, href),
                    title = label?.textContent?.let { collapse(it) },
                    children = nested
                )
            }
        }
    }

    private fun ncxToc(doc: Document, ncxPath: String): List<Link> {
        val navMap = children(doc.documentElement, "navMap").firstOrNull() ?: return emptyList()
        return navPoints(navMap, ncxPath)
    }

    private fun navPoints(parent: Element, ncxPath: String): List<Link> {
        return children(parent, "navPoint").map { point ->
            val label = children(point, "navLabel").firstOrNull()?.let { children(it, "text").firstOrNull() }
            val src = children(point, "content").firstOrNull()?.getAttribute("src").orEmpty()
            Link(
                href = if (src.isEmpty()) "#" else resolve(ncxPath, src),
                title = label?.textContent?.let { collapse(it) },
                children = navPoints(point, ncxPath)
            )
        }
    }

    private fun text(zip: ZipFile, path: String): String? {
        val entry = zip.getEntry(path) ?: return null
        return zip.getInputStream(entry).use { String(it.readBytes(), Charsets.UTF_8) }
    }

    private fun xml(zip: ZipFile, path: String): Document? {
        val entry = zip.getEntry(path) ?: return null
        val factory = DocumentBuilderFactory.newInstance()
        factory.isNamespaceAware = true
        try {
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
        } catch (e: Exception) {
            // not every platform parser knows this feature; it then loads no DTD anyway
        }
        val builder = factory.newDocumentBuilder()
        builder.setEntityResolver { _, _ -> org.xml.sax.InputSource(java.io.StringReader("")) }
        return zip.getInputStream(entry).use { builder.parse(it) }
    }

    private fun children(parent: Element, localName: String): List<Element> {
        val result = ArrayList<Element>()
        var node = parent.firstChild
        while (node != null) {
            if (node is Element && (node.localName ?: node.nodeName) == localName) result.add(node)
            node = node.nextSibling
        }
        return result
    }

    private fun elements(parent: Element, namespace: String, localName: String): List<Element> {
        val list = parent.getElementsByTagNameNS(namespace, localName)
        return (0 until list.length).map { list.item(it) as Element }
    }

    private fun descendants(parent: Element, localName: String): List<Element> {
        val list = parent.getElementsByTagNameNS("*", localName)
        return (0 until list.length).map { list.item(it) as Element }
    }

    private fun collapse(text: String): String = text.replace(Regex("\\s+"), " ").trim()

    /** Resolves [href] against the folder of [basePath]; the result is an absolute, decoded path. */
    private fun resolve(basePath: String, href: String): String {
        val hash = href.indexOf('#')
        val path = if (hash >= 0) href.substring(0, hash) else href
        val fragment = if (hash >= 0) href.substring(hash) else ""
        val segments = ArrayList<String>()
        if (!path.startsWith("/")) segments.addAll(basePath.split('/').dropLast(1))
        for (segment in decode(path).split('/')) {
            when (segment) {
                "", "." -> {}
                ".." -> if (segments.isNotEmpty()) segments.removeAt(segments.size - 1)
                else -> segments.add(segment)
            }
        }
        val base = if (path.isEmpty()) "/" + basePath else "/" + segments.joinToString("/")
        return base + fragment
    }

    private fun decode(path: String): String {
        if (!path.contains('%')) return path
        val out = ByteArrayOutputStream()
        var i = 0
        while (i < path.length) {
            val c = path[i]
            if (c == '%' && i + 2 < path.length) {
                val byte = path.substring(i + 1, i + 3).toIntOrNull(16)
                if (byte != null) {
                    out.write(byte)
                    i += 3
                    continue
                }
            }
            out.write(c.toString().toByteArray(Charsets.UTF_8))
            i++
        }
        return String(out.toByteArray(), Charsets.UTF_8)
    }

    private companion object {
        const val OPF_TYPE = "application/oebps-package+xml"
        const val NCX_TYPE = "application/x-dtbncx+xml"
        const val DC = "http://purl.org/dc/elements/1.1/"
        const val OPS = "http://www.idpf.org/2007/ops"
        const val ADEPT_NS = "http://ns.adobe.com/adept"
    }
}
