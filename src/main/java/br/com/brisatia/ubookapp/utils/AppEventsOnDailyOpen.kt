/*
 * Reports an app open to four analytics helpers, then runs AppEvents.onCustomerDataChanged. This
 * happens only when SharedDataHelper finds no daily-app-open event for the current date.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.domain.ReferenceUtm
import com.brisatia.helper.SharedDataHelper
import com.brisatia.time.DateTime

fun onDailyOpen(refUTM: ReferenceUtm?) {
    val acronym = "daily-app-open"
    val dateTime = DateTime.getCurrentDateTime()
    val eventExists = SharedDataHelper.getEventCheckExistsByDay(acronym, dateTime, true, true)
    // A true result skips every call below, including the customer data update.
    if (!eventExists) {
        FacebookUtils.onDailyOpen(refUTM)
        FirebaseUtils.onDailyOpen(refUTM)
        KochavaUtils.onDailyOpen(refUTM)
        CleverTapUtils.onDailyOpen(refUTM)
        AppEvents.onCustomerDataChanged()
    }
}
