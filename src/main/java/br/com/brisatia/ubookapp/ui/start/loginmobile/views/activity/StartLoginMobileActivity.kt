/*
 * Hosts the mobile login screen: the base activity gets its fragment from getFragmentInstance, and
 * newIntent builds the explicit intent that launches this activity.
 */
package br.com.brisatia.ubookapp.ui.start.loginmobile.views.activity

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.loginmobile.views.StartLoginMobileFragment

class StartLoginMobileActivity : BaseActivity() {

    private var fragment: StartLoginMobileFragment? = null

    override fun getFragmentInstance(): BaseFragment {
        // Each call creates a new fragment and stores it in the field, replacing any earlier one.
        fragment = StartLoginMobileFragment.newInstance()
        return fragment as StartLoginMobileFragment
    }

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, StartLoginMobileActivity::class.java)
        }
    }
}
