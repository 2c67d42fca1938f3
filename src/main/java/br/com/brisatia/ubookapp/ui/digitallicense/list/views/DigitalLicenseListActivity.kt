/*
 * Hosts the digital license list. newIntent builds an explicit Intent for this activity, and
 * getFragmentInstance supplies a new DigitalLicenseListFragment as its fragment.
 */
package br.com.brisatia.ubookapp.ui.digitallicense.list.views

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment

class DigitalLicenseListActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun newIntent(context: Context) = Intent(context, DigitalLicenseListActivity::class.java)
    }

    override fun getFragmentInstance(): BaseFragment {
        return DigitalLicenseListFragment.newInstance()
    }

}
