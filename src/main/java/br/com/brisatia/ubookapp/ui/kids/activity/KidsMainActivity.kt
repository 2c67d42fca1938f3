/*
 * Runs the kids home screen: it hosts the featured kids fragment, switches the app into kids mode
 * when created, and reports entry into kids mode once the base setup has run. Pressing back does
 * not close the screen. It asks the fragment to show its parental-control dialog, tagged with a
 * source code. When that dialog closes, the code chooses what happens: exit leaves kids mode and
 * navigates away, and subscription opens a pricing web popup.
 */
package br.com.brisatia.ubookapp.ui.kids.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import br.com.brisatia.ubookapp.systemservice.PopupWebSystemService
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.kids.fragment.KidsDialogFragment
import br.com.brisatia.ubookapp.ui.kids.fragment.KidsMainFeaturedFragment
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.PlayerUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.ApplicationDataHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.SharedDataHelper

class KidsMainActivity : BaseActivity(), KidsDialogFragment.KidsDialogListener {

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, KidsMainActivity::class.java)
        }

        /**
         * Source codes are passed to the fragment's dialog and come back in
         * onCloseKidsDialogFragment. They tell an exit request apart from a subscription request.
         */
        const val SOURCE_EXIT = 1
        const val SOURCE_SUBSCRIPTION = 2
    }

    /**
     * The fragment built by getFragmentInstance; while null, back presses and subscription results
     * do nothing to the dialog.
     */
    internal var fragment: KidsMainFeaturedFragment? = null

    /**
     * Keeps the created fragment so later back presses and dialog results reach this same
     * instance.
     */
    override fun getFragmentInstance(): BaseFragment {
        fragment = KidsMainFeaturedFragment.newInstance()
        return fragment!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ApplicationDataHelper.setKidsMode(true)
    }

    /**
     * super is not called, so back never finishes the activity directly. Leaving happens only
     * through the dialog's SOURCE_EXIT result.
     */
    override fun onBackPressed() {
        fragment?.showParentalControlDialog(SOURCE_EXIT)
    }

    /**
     * The branch is chosen only by source; success is not read, and any other source value does
     * nothing.
     */
    override fun onCloseKidsDialogFragment(success: Boolean, source: Int) {
        if (source == SOURCE_EXIT) {

            // Stops playback and clears the start-in-kids flag before leaving, so the next launch
            // does not reopen kids mode.
            PlayerUtil.terminate()
            SharedDataHelper.setStartOnKidsMode(false)

            // In the kids-only environment the user goes to the account screen, otherwise to the
            // main screen.
            if (EnvironmentHelper.isBrisatiaKids())
                AppUtil.goToAccountActivity(this)
            else
                AppUtil.goToMainActivity(this)

        } else if (source == SOURCE_SUBSCRIPTION) {

            PopupWebSystemService.open(
                this,
                "subscription-kids",
                false,
                ReferenceAction("kids", "kids main"),
                ReferenceScreen("kids", "Kids (Principal)"),
                ReferenceAction("kids", "pricing-page"),
                ReferenceScreen("kids", "Kids (Principal)"),
                null
            )

            // The dialog is closed after the popup is requested, so the child does not return to
            // an open parental gate.
            fragment?.dismissParentalControlDialog()
        }
    }

    override fun createAll() {
        super.createAll()

        // Runs after super.createAll so the base setup is done before the event is sent and the
        // status bar is recolored.
        AppEvents.onEnterKidsMode()
        UIUtil.setStatusBarColorForKids(this)
    }
}
