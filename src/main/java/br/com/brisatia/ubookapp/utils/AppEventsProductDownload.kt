/*
 * Reports a product download to four analytics helpers after the session check, with no filtering
 * on the product.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.domain.ReferenceProduct

internal suspend fun productDownload(refProduct: ReferenceProduct?) {
    AppEvents.checkSession()
    FirebaseUtils.onProductDownload(refProduct)
    KochavaUtils.onProductDownload(refProduct)
    FacebookUtils.onProductDownload(refProduct)
    CleverTapUtils.onProductDownload(refProduct)
}
