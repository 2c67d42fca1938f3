/*
 * Supplies a new StartCompleteRegistrationFragment through BaseActivity's fragment hook and hands
 * back presses to whatever fragment is stored in the fragment field.
 */
package br.com.brisatia.ubookapp.ui.start.completeregistration.views.activity

import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.completeregistration.views.StartCompleteRegistrationFragment

@Suppress("DEPRECATION")
class StartCompleteRegistrationActivity : BaseActivity() {

    var fragment: StartCompleteRegistrationFragment? = null

    override fun getFragmentInstance(): BaseFragment {
        return StartCompleteRegistrationFragment.newInstance()
    }

    /**
     * Super is never called here, so while fragment is null a back press does nothing.
     */
    override fun onBackPressed() {
        fragment?.onBackPressed()
    }
}
