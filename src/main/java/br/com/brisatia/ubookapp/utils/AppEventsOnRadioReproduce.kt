/*
 * Sends a radio-reproduce event to four helper objects after calling AppEvents.checkSession, but
 * only while the per-session check for the fixed key has not yet fired.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.helper.SharedDataHelper
import com.brisatia.session.ApplicationSession

class AppEventsOnRadioReproduce {

    fun radioReproduceEvents(categoryName: String?, radioName: String?)
    {
        // Check session
        AppEvents.checkSession()

        // Verificar: 'radio-reproduce' - por sessão
        if (SharedDataHelper.getEventCheckExistsBySession("radio-reproduce", ApplicationSession.shared().sessionId, true, true))
            return

        // Registrando os eventos radio-reproduce
        FacebookUtils.onRadioReproduce(categoryName, radioName)
        FirebaseUtils.onRadioReproduce(categoryName, radioName)
        KochavaUtils.onRadioReproduce(categoryName, radioName)
        CleverTapUtils.onRadioReproduce(categoryName, radioName)

    }

}
