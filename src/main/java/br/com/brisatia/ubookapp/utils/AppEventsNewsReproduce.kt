/*
 * Reports a news-reproduce event to four analytics helpers, but only when a shared-data lookup for
 * this event name and the current session id returns false.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.helper.SharedDataHelper
import com.brisatia.session.ApplicationSession

internal suspend fun newsReproduce() {
    AppEvents.checkSession()
    // A true result skips all four helpers at once, so none of them is reached.
    if (!SharedDataHelper.getEventCheckExistsBySession(
            "news-reproduce",
            ApplicationSession.shared().sessionId,
            true,
            true,
        )
    ) {
        FacebookUtils.onNewsReproduce()
        FirebaseUtils.onNewsReproduce()
        KochavaUtils.onNewsReproduce()
        CleverTapUtils.onNewsReproduce()
    }
}
