/*
 * Reports a radio view to four helper objects once per session, after calling
 * AppEvents.checkSession.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.helper.SharedDataHelper
import com.brisatia.session.ApplicationSession

class AppEventsOnRadioViewUnique {

    fun radioViewUniqueEvents()
    {
        // Check session
        AppEvents.checkSession()

        // Verificar: 'radio-view' - por sessão
        if (SharedDataHelper.getEventCheckExistsBySession("radio-view", ApplicationSession.shared().sessionId, true, true))
            return

        // Registrando os eventos radio-view
        FacebookUtils.onRadioViewUnique()
        FirebaseUtils.onRadioViewUnique()
        KochavaUtils.onRadioViewUnique()
        CleverTapUtils.onRadioViewUnique()

    }

}
