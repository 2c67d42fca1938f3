/*
 * Forwards a product-preview event to four helper objects after calling AppEvents.checkSession.
 * There is no per-session repeat check, so every call is sent. The action comes from the
 * application data when one is stored there, otherwise from the caller.
 */
package br.com.brisatia.ubookapp.utils

import br.com.brisatia.ubookapp.app.Application
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch

class AppEventsOnProductPreview {

    fun productPreviewEvents(refAction: ReferenceAction?,
                             refProduct: ReferenceProduct?,
                             refScreen: ReferenceScreen?,
                             refSearch: ReferenceSearch?)
    {
        // Check session
        AppEvents.checkSession()

        // Definir action
        var action: ReferenceAction? = refAction
        val appAction = Application.instance.appData.referenceAction
        // A stored action takes priority over refAction. If both are null, null is what each
        // helper receives.
        if (appAction != null)
            action = appAction

        // Registrando eventos product-preview
        FirebaseUtils.onProductPreview(refProduct, action, refScreen, refSearch)
        KochavaUtils.onProductPreview(refProduct, action, refScreen, refSearch)
        FacebookUtils.onProductPreview(refProduct, action, refScreen, refSearch)
        CleverTapUtils.onProductPreview(refProduct, action, refScreen, refSearch)

    }

}
