// Stand-in for Readium 2.3's Link (org.readium:r2-shared), which no registry serves: a resource or
// table-of-contents entry of a publication, with the fields the app reads.
package org.readium.r2.shared.publication

data class Link(
    val href: String,
    val type: String? = null,
    val title: String? = null,
    val children: List<Link> = emptyList()
)
