/*
 * Passes a radio-cast event to four helper objects after calling AppEvents.checkSession; the
 * nullable category, radio and device values reach each helper unchanged.
 */
package br.com.brisatia.ubookapp.utils

class AppEventsOnRadioCast {

    fun radioCastEvents(categoryName: String?, radioName: String?, castDevice: String?)
    {

        // Check session
        AppEvents.checkSession()

        // Registrando os eventos radio-cast
        FacebookUtils.onRadioCast(categoryName, radioName, castDevice)
        FirebaseUtils.onRadioCast(categoryName, radioName, castDevice)
        KochavaUtils.onRadioCast(categoryName, radioName, castDevice)
        CleverTapUtils.onRadioCast(categoryName, radioName, castDevice)

    }

}
