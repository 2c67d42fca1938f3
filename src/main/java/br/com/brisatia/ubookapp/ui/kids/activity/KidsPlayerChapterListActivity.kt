/*
 * Opens a product's chapter list in kids style. newIntent packs the product and a list id into
 * extras, and getFragmentInstance reads them back to build the chapter-list fragment. After base
 * setup, the system bars get the kids colors.
 */
package br.com.brisatia.ubookapp.ui.kids.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Parcelable

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.kids.fragment.KidsPlayerChapterListFragment

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product

class KidsPlayerChapterListActivity : BaseActivity() {

    companion object {
        /**
         * The extra keys "product" and "list-id" must match the ones read in getFragmentInstance.
         * The product is stored as a Parcelable.
         */
        fun newIntent(context: Context, product: Product, listId: Long): Intent {
            val intent = Intent(context, KidsPlayerChapterListActivity::class.java)
            intent.putExtra("product", product as Parcelable)
            intent.putExtra("list-id", listId)
            return intent
        }
    }

    override fun getFragmentInstance(): BaseFragment {
        // The typed getParcelableExtra overload is only available from API 33
        val product = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            intent.getParcelableExtra("product", Product::class.java)
        else
            @Suppress("DEPRECATION") intent.getParcelableExtra<Parcelable>("product") as? Product
        // A missing list-id extra becomes 0.
        val listId = intent.getLongExtra("list-id", 0)
        // The !! throws if the extra is missing or, on older APIs, is not a Product. So this
        // screen must be started through newIntent.
        return KidsPlayerChapterListFragment.newInstance(product!!, listId)
    }

    override fun createAll() {
        super.createAll()

        getToolbarLayoutForSdk()
    }

    private fun getToolbarLayoutForSdk() {
        window.statusBarColor = Kite.color[R.color.kidsBackground]
        window.navigationBarColor = Kite.color[R.color.kidsBackgroundFooter]
    }
}
