/*
 * Opens the bookmark list for one product. newIntent stores it under the "product" key, and
 * getFragmentInstance reads it back under that key to create a PlayerBookmarkListFragment.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.PlayerBookmarkListFragment
import br.com.brisatia.ubookapp.utils.ParcelableUtil.Companion.parcelable
import com.brisatia.domain.Product

class PlayerBookmarkListActivity: BaseActivity() {

    override fun getFragmentInstance(): BaseFragment {
        // This extra is required: the !! below throws if the intent was built without it.
        var product = intent.parcelable<Product>("product")

        return PlayerBookmarkListFragment.newInstance(product!!)
    }

    companion object {
        fun newIntent(context: Context, product: Product): Intent {
            return Intent(context, PlayerBookmarkListActivity::class.java).also{
                it.putExtra("product", product)
            }
        }
    }
}
