/*
 * Opens the chapter list for a product. newIntent stores the product and a list id as extras, and
 * getFragmentInstance reads them back under the same keys to create a PlayerChapterListFragment.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.PlayerChapterListFragment
import br.com.brisatia.ubookapp.utils.ParcelableUtil.Companion.parcelable
import com.brisatia.domain.Product

class PlayerChapterListActivity: BaseActivity() {

    override fun getFragmentInstance(): BaseFragment {
        var product = intent.parcelable<Product>("product")
        // A missing "list-id" extra reads as 0. The product, by contrast, is required by the !!
        // below.
        var listId = intent.getLongExtra("list-id", 0)

        return PlayerChapterListFragment.newInstance(product!!, listId)
    }

    companion object {
        fun newIntent(context: Context, product: Product, listId: Long): Intent {
            return Intent(context, PlayerChapterListActivity::class.java).also{
                it.putExtra("product", product)
                it.putExtra("list-id", listId)
            }
        }
    }
}
