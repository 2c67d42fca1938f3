/*
 * Opens the marketplace list: the getFragmentInstance override returns a new
 * MarketplaceListFragment as this activity's content, and newIntent builds an explicit intent that
 * starts this activity from any Context.
 */
package br.com.brisatia.ubookapp.ui.start.marketplace.views.activity

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.marketplace.views.MarketplaceListFragment

class MarketplaceListActivity : BaseActivity() {
    override fun getFragmentInstance(): BaseFragment = MarketplaceListFragment.newInstance()

    companion object {
        fun newIntent(context: Context): Intent =
            Intent(context, MarketplaceListActivity::class.java)
    }
}
