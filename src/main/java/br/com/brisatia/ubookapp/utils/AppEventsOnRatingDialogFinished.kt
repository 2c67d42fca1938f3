/*
 * Sends the rating chosen in the rating dialog to four helper objects after calling
 * AppEvents.checkSession; the Int is passed on without any range check.
 */
package br.com.brisatia.ubookapp.utils

class AppEventsOnRatingDialogFinished {

    fun ratingDialogFinishedEvents(rating: Int)
    {
        // Check session
        AppEvents.checkSession()

        // Registrando os eventos rating-dialog-finished
        FirebaseUtils.onRatingDialogFinished(rating)
        KochavaUtils.onRatingDialogFinished(rating)
        FacebookUtils.onRatingDialogFinished(rating)
        CleverTapUtils.onRatingDialogFinished(rating)

    }

}
