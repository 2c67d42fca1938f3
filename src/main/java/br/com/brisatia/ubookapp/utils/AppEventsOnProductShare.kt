/*
 * Sends a product-share event to four helper objects after calling AppEvents.checkSession, with no
 * repeat check; a null product is passed along as is.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.domain.ReferenceProduct

class AppEventsOnProductShare {

    fun productShareEvents(refProduct: ReferenceProduct?)
    {
        // Check session
        AppEvents.checkSession()

        // Registrando eventos product-share
        FacebookUtils.onProductShare(refProduct)
        FirebaseUtils.onProductShare(refProduct)
        KochavaUtils.onProductShare(refProduct)
        CleverTapUtils.onProductShare(refProduct)

    }

}
