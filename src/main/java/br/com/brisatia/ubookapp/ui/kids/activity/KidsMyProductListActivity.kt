/*
 * Hosts the kids product-list fragment. After the base screen setup, it tints the status bar and
 * navigation bar with the kids background colors.
 */
package br.com.brisatia.ubookapp.ui.kids.activity

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.kids.fragment.KidsMainMyProductListFragment

import com.cioccarellia.kite.Kite

class KidsMyProductListActivity : BaseActivity() {

    override fun getFragmentInstance(): BaseFragment {
        return KidsMainMyProductListFragment.newInstance()
    }

    override fun createAll() {
        super.createAll()

        getToolbarLayoutForSdk()
    }

    /**
     * Colors are read from resources through Kite.
     */
    private fun getToolbarLayoutForSdk() {
        window.statusBarColor = Kite.color[R.color.kidsBackground]
        window.navigationBarColor = Kite.color[R.color.kidsBackgroundFooter]
    }
}
