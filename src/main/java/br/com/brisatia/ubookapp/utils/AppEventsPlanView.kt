/*
 * Reports a single plan view to four analytics helpers with the plan id, plan name, reference
 * screen and a chosen reference action, after the session check.
 */
package br.com.brisatia.ubookapp.utils

import br.com.brisatia.ubookapp.app.Application
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen

internal suspend fun planView(
    refAction: ReferenceAction?,
    planId: String,
    planName: String?,
    refScreen: ReferenceScreen?,
) {
    AppEvents.checkSession()
    // App data's stored reference action takes priority, and the refAction argument applies only
    // when the stored one is null.
    val referenceAction = Application.getInstance().appData.referenceAction ?: refAction
    FirebaseUtils.onPlanView(planId, planName, referenceAction, refScreen)
    KochavaUtils.onPlanView(planId, planName, referenceAction, refScreen)
    FacebookUtils.onPlanView(planId, planName, referenceAction, refScreen)
    CleverTapUtils.onPlanView(planId, planName, referenceAction, refScreen)
}
