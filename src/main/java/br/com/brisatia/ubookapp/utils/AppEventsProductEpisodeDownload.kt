/*
 * Reports an episode download, with the chapter title, to four analytics helpers, but only for
 * podcasts or a null product.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.domain.ReferenceProduct

internal suspend fun productEpisodeDownload(
    refProduct: ReferenceProduct?,
    chapterTitle: String?,
) {
    AppEvents.checkSession()
    // Any non-null product whose type is not "podcast" returns here, which is the reverse of the
    // chapter-download filter.
    if (refProduct != null && refProduct.type != "podcast") return
    FacebookUtils.onProductEpisodeDownload(refProduct, chapterTitle)
    FirebaseUtils.onProductEpisodeDownload(refProduct, chapterTitle)
    KochavaUtils.onProductEpisodeDownload(refProduct, chapterTitle)
    CleverTapUtils.onProductEpisodeDownload(refProduct, chapterTitle)
}
