/*
 * Forwards a product-view event to four helper objects after calling AppEvents.checkSession, with
 * no per-session filtering. An action stored in the application data replaces the caller's
 * refAction; product, screen and search pass through unchanged.
 */
package br.com.brisatia.ubookapp.utils

import br.com.brisatia.ubookapp.app.Application
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch

class AppEventsOnProductView {

    fun productViewEvents(refAction: ReferenceAction?,
                          refProduct: ReferenceProduct?,
                          refScreen: ReferenceScreen?,
                          refSearch: ReferenceSearch?)
    {
        // Check session
        AppEvents.checkSession()

        // Definir action
        var action: ReferenceAction? = refAction
        val appAction = Application.instance.appData.referenceAction
        // Only a non-null stored action overrides, so a null stored value keeps refAction, which
        // may itself be null.
        if (appAction != null)
            action = appAction

        // Registrando os eventos product-view
        FirebaseUtils.onProductView(refProduct, action, refScreen, refSearch)
        KochavaUtils.onProductView(refProduct, action, refScreen, refSearch)
        FacebookUtils.onProductView(refProduct, action, refScreen, refSearch)
        CleverTapUtils.onProductView(refProduct, action, refScreen, refSearch)

    }

}
