/*
 * Opens the purchase history screen. newIntent adds no extras, and getFragmentInstance creates
 * PurchaseHistoryListFragment with no arguments, so nothing needs to be passed in.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.PurchaseHistoryListFragment

class PurchaseHistoryListActivity: BaseActivity() {

    override fun getFragmentInstance(): BaseFragment {
        return PurchaseHistoryListFragment.newInstance()
    }

    companion object {
        @JvmStatic
        fun newIntent(context: Context?): Intent {
            return Intent(context, PurchaseHistoryListActivity::class.java)
        }
    }
}
