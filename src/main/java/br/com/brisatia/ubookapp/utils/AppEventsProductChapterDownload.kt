/*
 * Reports a chapter download to four analytics helpers, except for podcast products.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.domain.ReferenceProduct

internal suspend fun productChapterDownload(refProduct: ReferenceProduct?) {
    AppEvents.checkSession()
    // A null product still reaches every helper, since the safe call yields null rather than
    // "podcast".
    if (refProduct?.type == "podcast") return
    FacebookUtils.onProductChapterDownload(refProduct)
    FirebaseUtils.onProductChapterDownload(refProduct)
    KochavaUtils.onProductChapterDownload(refProduct)
    CleverTapUtils.onProductChapterDownload(refProduct)
}
