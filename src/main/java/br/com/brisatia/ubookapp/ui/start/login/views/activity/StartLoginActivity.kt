/*
 * Supplies a new login fragment when asked for one, keeps a reference to it, and offers a factory
 * for an intent that starts this screen.
 */
package br.com.brisatia.ubookapp.ui.start.login.views.activity

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.login.views.StartLoginFragment

class StartLoginActivity:BaseActivity() {
    internal var fragment: StartLoginFragment? = null
    override fun getFragmentInstance(): BaseFragment {
        // Overwritten on every call, so the field holds only the latest instance.
        fragment = StartLoginFragment.newInstance()
        return fragment!!
    }

    companion object {
        fun newIntent(context: Context): Intent = Intent(context, StartLoginActivity::class.java)
    }
}
