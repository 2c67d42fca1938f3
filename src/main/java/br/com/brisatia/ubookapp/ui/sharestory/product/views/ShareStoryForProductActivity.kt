/*
 * Hosts the product share-story screen. newIntent stores a social network and a product in the
 * intent under the keys "social-network" and "product", and getFragmentInstance reads them back to
 * build the fragment, so these keys must match on both sides.
 */
package br.com.brisatia.ubookapp.ui.sharestory.product.views

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import br.com.brisatia.ubookapp.enums.ShareSocialNetwork
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.domain.Product

class ShareStoryForProductActivity : BaseActivity() {
    override fun getFragmentInstance(): BaseFragment? {
        // From API 33 the typed getter is used. Older releases read the extra untyped and cast it
        // with as?, so a value of the wrong type gives null instead of throwing.
        val product = if (Build.VERSION.SDK_INT >= 33) {
            intent.getParcelableExtra("product", Product::class.java)
        } else {
            intent.getParcelableExtra<Parcelable>("product") as? Product
        }
        val socialNetwork = if (Build.VERSION.SDK_INT >= 33) {
            intent.getSerializableExtra("social-network", ShareSocialNetwork::class.java)
        } else {
            intent.getSerializableExtra("social-network") as? ShareSocialNetwork
        }

        // Returns null unless both extras were found with the right types, so no fragment is built
        // when either one is missing.
        return product?.let {
            socialNetwork?.let {
                ShareStoryForProductFragment.newInstance(socialNetwork, product)
            }
        }
    }

    override fun createAll() {
        super.createAll()

        // Runs after the base setup so the window flags apply to the screen it created.
        UIUtil.makeActivityFitSystemWindows(this, true, navBarTransparent = true)
    }

    companion object {
        fun newIntent(
            context: Context?,
            socialNetwork: ShareSocialNetwork,
            product: Product
        ): Intent {
            val intent = Intent(context, ShareStoryForProductActivity::class.java)
            intent.putExtra("social-network", socialNetwork)
            intent.putExtra("product", product)
            return intent
        }
    }
}
