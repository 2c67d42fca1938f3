/*
 * Opens the player's bookmark form screen. newIntent packs a FormMethodEnum, product, chapter and
 * bookmark into intent extras, and getFragmentInstance reads the same string keys back to build a
 * PlayerBookmarkFormFragment, so the keys must stay identical on both sides.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.PlayerBookmarkFormFragment
import br.com.brisatia.ubookapp.utils.ParcelableUtil.Companion.parcelable
import br.com.brisatia.ubookapp.utils.ParcelableUtil.Companion.serializable
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.enumerator.FormMethodEnum

class PlayerBookmarkFormActivity: BaseActivity() {

    override fun getFragmentInstance(): BaseFragment {
        // All four extras are required. Each one is unwrapped with !! below, so a missing one
        // throws NullPointerException. newIntent always sets all four, so launches made through it
        // meet this rule.
        var formMethod = intent.serializable<FormMethodEnum>("formMethod")
        var product = intent.parcelable<Product>("product")
        var chapter = intent.parcelable<ProductChapter>("chapter")
        var bookmark = intent.parcelable<LocalBookmark>("bookmark")

        return PlayerBookmarkFormFragment.newInstance(formMethod!!, product!!, chapter!!, bookmark!!)
    }

    companion object {
        fun newIntent(context: Context, formMethod: FormMethodEnum, product: Product, chapter: ProductChapter, bookmark: LocalBookmark): Intent {
            return Intent(context, PlayerBookmarkFormActivity::class.java).also{
                it.putExtra("formMethod", formMethod)
                it.putExtra("bookmark", bookmark)
                it.putExtra("product", product)
                it.putExtra("chapter", chapter)
            }
        }
    }
}
