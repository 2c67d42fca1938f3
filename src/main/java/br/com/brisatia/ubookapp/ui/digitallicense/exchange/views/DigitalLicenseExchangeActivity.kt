package br.com.brisatia.ubookapp.ui.digitallicense.exchange.views

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.utils.ParcelableUtil
import com.brisatia.domain.Product

/**
 * Single-fragment host for exchanging a digital license; the product passes through the intent to
 * the fragment.
 */
class DigitalLicenseExchangeActivity : BaseActivity() {

    companion object {

        /**
         * It creates and returns instance to intent,
         * according to given arguments.
         *
         * @param context Base context
         * @param product Product
         * @return Intent
         */
        fun newIntent(context: Context?, product: Product?): Intent {
            val intent = Intent(context, DigitalLicenseExchangeActivity::class.java)
            // The key "product" must match the one read in getFragmentInstance; the product is
            // stored as a Parcelable extra and may be null.
            intent.putExtra("product", product)
            return intent
        }
    }

    override fun getFragmentInstance(): BaseFragment {
        // Throws if the activity has no intent; reads the extra written by newIntent under the
        // same key.
        val product = ParcelableUtil.getParcelable<Product>(intent!!, "product")
        return DigitalLicenseExchangeFragment.newInstance(product!!)
    }

}
