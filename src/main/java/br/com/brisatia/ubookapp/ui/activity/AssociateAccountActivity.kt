/*
 * Hosts the associate-account screen. BaseActivity asks for the fragment, which is also kept in an
 * internal field, and the kids status bar color is applied only in the kids environment.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.ui.fragment.AssociateAccountFragment
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.helper.EnvironmentHelper

class AssociateAccountActivity : BaseActivity() {

    /**
     * Set each time getFragmentInstance builds a fragment and null until then.
     */
    internal var fragment: AssociateAccountFragment? = null

    override fun getFragmentInstance(): BaseFragment {
        val fragment = AssociateAccountFragment.newInstance()
        this.fragment = fragment
        return fragment
    }

    //region UI

    override fun createAll() {
        super.createAll()
        if (EnvironmentHelper.isBrisatiaKids()) {
            UIUtil.setStatusBarColorForKids(this)
        }
    }

    //endregion

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, AssociateAccountActivity::class.java)
        }
    }
}
