/*
 * Reports a plan-list view to four analytics helpers with the reference screen and a reference
 * action chosen after the session check.
 */
package br.com.brisatia.ubookapp.utils

import br.com.brisatia.ubookapp.app.Application
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen

internal suspend fun planListView(
    refAction: ReferenceAction?,
    refScreen: ReferenceScreen?,
) {
    AppEvents.checkSession()
    // A reference action stored in app data wins, and refAction is used only when that stored
    // value is null.
    val referenceAction = Application.getInstance().appData.referenceAction ?: refAction
    FirebaseUtils.onPlanListView(referenceAction, refScreen)
    KochavaUtils.onPlanListView(referenceAction, refScreen)
    FacebookUtils.onPlanListView(referenceAction, refScreen)
    CleverTapUtils.onPlanListView(referenceAction, refScreen)
}
