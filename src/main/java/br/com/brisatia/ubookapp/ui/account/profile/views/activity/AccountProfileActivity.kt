/*
 * Hosts the account profile screen by handing its fragment to BaseActivity and listening on the
 * event bus for two requests. A start-billing event that has an id goes to setupGooglePlayBilling.
 * The onAfterSetupGoogleIABHelper override then starts payment for the billing code it receives.
 * An open-popup event with a URL opens a web popup tagged with fixed profile references. In the
 * kids environment the status bar gets the kids color after the base UI is created.
 */
package br.com.brisatia.ubookapp.ui.account.profile.views.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.PopupWebMethodType
import br.com.brisatia.ubookapp.event.EventOpenPopupWeb
import br.com.brisatia.ubookapp.event.EventStartGoogleIAB
import br.com.brisatia.ubookapp.systemservice.PopupWebSystemService
import br.com.brisatia.ubookapp.ui.account.profile.views.AccountProfileFragment
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.EnvironmentHelper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AccountProfileActivity : BaseActivity() {

    override fun getFragmentInstance(): BaseFragment {
        return AccountProfileFragment.newInstance()
    }

    //region bus

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventStartGoogleIAB(event: EventStartGoogleIAB?) {
        // Events that are null or carry no id are dropped, so billing setup only starts when an id
        // is present.
        if (event == null || event.id == null) {
            return
        }
        setupGooglePlayBilling(event.id, event.refAction, event.refScreen)
    }

    //endregion

    //region UI

    override fun createAll() {
        super.createAll()
        // Runs after super.createAll, so the kids status bar color is applied once the base UI is
        // built.
        if (EnvironmentHelper.isBrisatiaKids()) {
            UIUtil.setStatusBarColorForKids(this)
        }
    }

    //endregion

    override suspend fun onAfterSetupGoogleIABHelper(billingCode: String) {
        // The base behavior runs first, then payment starts for the same billing code with false
        // as the second argument.
        super.onAfterSetupGoogleIABHelper(billingCode)
        startPaymentByBillingCode(billingCode, false)
    }

    //region Bus

    override fun registerForEventBus(): Boolean {
        // True opts this activity in to event-bus registration, which the two @Subscribe handlers
        // need in order to receive anything.
        return true
    }

    //endregion

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventOpenPopupWeb(event: EventOpenPopupWeb) {
        // An empty URL opens nothing. The popup is attached to the lifecycle manager's current
        // activity rather than to this instance, and it uses GET with profile-tagged action and
        // screen references.
        if (event.url.isNotEmpty()) {
            PopupWebSystemService.openURL(
                Application.getInstance().lifecycleManager.currentActivity,
                event.url,
                PopupWebMethodType.GET,
                ReferenceAction("profile", "perfil"),
                ReferenceScreen("profile", "Perfil"),
                ReferenceAction("profile", "pricing-page"),
                ReferenceScreen("profile", "Perfil"),
                null,
            )
        }
    }

    companion object {

        @JvmStatic
        fun newIntent(context: Context?): Intent {
            return Intent(context, AccountProfileActivity::class.java)
        }
    }
}
