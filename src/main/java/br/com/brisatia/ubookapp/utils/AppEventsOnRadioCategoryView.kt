/*
 * Reports a radio-category view to four helper objects after calling AppEvents.checkSession; name
 * is non-null here, so callers must supply a value.
 */
package br.com.brisatia.ubookapp.utils

class AppEventsOnRadioCategoryView {

    fun radioCategoryViewEvents(name: String)
    {
        // Check session
        AppEvents.checkSession()

        // Registrando os eventos radio-category-view
        FacebookUtils.onRadioCategoryView(name)
        FirebaseUtils.onRadioCategoryView(name)
        KochavaUtils.onRadioCategoryView(name)
        CleverTapUtils.onRadioCategoryView(name)

    }

}
