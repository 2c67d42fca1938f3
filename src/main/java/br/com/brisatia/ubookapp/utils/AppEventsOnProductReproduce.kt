/*
 * Sends a product-reproduce event to four helper objects at most once per product per session. The
 * steps run in a fixed order: AppEvents.checkSession, then a null-product exit, then a per-session
 * check keyed on the product id. Only after that is the caller's action replaced by any action
 * stored in the application data.
 */
package br.com.brisatia.ubookapp.utils

import br.com.brisatia.ubookapp.app.Application
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.helper.SharedDataHelper
import com.brisatia.session.ApplicationSession

class AppEventsOnProductReproduce {

    fun productReproduceEvents(product: ReferenceProduct?,
                               refAction: ReferenceAction?,
                               refScreen: ReferenceScreen?,
                               refSearch: ReferenceSearch?)
    {
        // Check session
        AppEvents.checkSession()

        // Check product
        if (product == null)
            // This exit comes before the repeat check, so a call with a null product never reaches
            // the per-session record.
            return

        // Definir argumentos
        // Only the action is ever reassigned; screen and search always pass through unchanged.
        var paramRefAction = refAction

        // Verificar: 'product-reproduce-(id)' - por sessão
        if (SharedDataHelper.getEventCheckExistsBySession("product-reproduce-${product.id}", ApplicationSession.shared().sessionId, true, true))
            return

        // Definindo a 'chave' referenceAction
        val appAction = Application.instance.appData.referenceAction
        // A stored action is only read after both exits, so it never affects whether the event is
        // sent.
        if (appAction != null)
            paramRefAction = appAction

        // Registrando eventos product-reproduce
        FirebaseUtils.onProductReproduce(product, paramRefAction, refScreen, refSearch)
        KochavaUtils.onProductReproduce(product, paramRefAction, refScreen, refSearch)
        FacebookUtils.onProductReproduce(product, paramRefAction, refScreen, refSearch)
        CleverTapUtils.onProductReproduce(product, paramRefAction, refScreen, refSearch)

    }

}
