/*
 * Reports that the rating dialog opened to four helper objects after calling
 * AppEvents.checkSession, with no repeat check.
 */
package br.com.brisatia.ubookapp.utils

class AppEventsOnRatingDialogOpened {

    fun ratingDialogOpenedEvents()
    {
        // Check session
        AppEvents.checkSession()

        // Registrando os eventos rating-dialog-opened
        FirebaseUtils.onRatingDialogOpened()
        KochavaUtils.onRatingDialogOpened()
        FacebookUtils.onRatingDialogOpened()
        CleverTapUtils.onRatingDialogOpened()

    }

}
