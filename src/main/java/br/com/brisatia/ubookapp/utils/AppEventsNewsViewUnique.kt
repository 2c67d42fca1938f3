/*
 * Reports a unique news view to four analytics helpers, but only when a shared-data lookup for
 * this event name and the current session id returns false.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.helper.SharedDataHelper
import com.brisatia.session.ApplicationSession

internal suspend fun newsViewUnique() {
    AppEvents.checkSession()
    // A true result skips every helper, so no tracker sees this view.
    if (!SharedDataHelper.getEventCheckExistsBySession(
            "news-view",
            ApplicationSession.shared().sessionId,
            true,
            true,
        )
    ) {
        FacebookUtils.onNewsViewUnique()
        FirebaseUtils.onNewsViewUnique()
        KochavaUtils.onNewsViewUnique()
        CleverTapUtils.onNewsViewUnique()
    }
}
