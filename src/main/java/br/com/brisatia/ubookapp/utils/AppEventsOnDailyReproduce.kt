/*
 * Reports playback of the product to four analytics helpers only when SharedDataHelper finds no
 * daily-reproduce event for the current date. Unlike onDailyOpen, it sends no customer data update
 * afterwards.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceUtm
import com.brisatia.helper.SharedDataHelper
import com.brisatia.time.DateTime

fun onDailyReproduce(refProduct: ReferenceProduct?, refUTM: ReferenceUtm?) {
    // This key differs from the daily-app-open key that onDailyOpen checks.
    val acronym = "daily-reproduce"
    val dateTime = DateTime.getCurrentDateTime()
    val eventExists = SharedDataHelper.getEventCheckExistsByDay(acronym, dateTime, true, true)
    if (!eventExists) {
        FacebookUtils.onDailyReproduce(refProduct, refUTM)
        FirebaseUtils.onDailyReproduce(refProduct, refUTM)
        KochavaUtils.onDailyReproduce(refProduct, refUTM)
        CleverTapUtils.onDailyReproduce(refProduct, refUTM)
    }
}
