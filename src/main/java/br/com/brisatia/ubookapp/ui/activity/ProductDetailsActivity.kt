/*
 * Shows a product's details and handles in-app purchase for it. newIntent packs the product and
 * three reference objects as extras for ProductDetailsFragment. An EventStartGoogleIAB event
 * starts billing setup, and the onAfterSetupGoogleIABHelper override then starts payment with the
 * billing code.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.event.EventStartGoogleIAB
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.product.details.views.ProductDetailsFragment
import br.com.brisatia.ubookapp.utils.ParcelableUtil.Companion.parcelable
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProductDetailsActivity: BaseActivity() {

    override fun registerForEventBus(): Boolean = true

    override fun getFragmentInstance(): BaseFragment {
        var product = intent.parcelable<Product>("product")
        var refAction = intent.parcelable<ReferenceAction>("refAction")
        var refScreen = intent.parcelable<ReferenceScreen>("refScreen")
        var refSearch = intent.parcelable<ReferenceSearch>("refSearch")

        // There is no !! here because all four values may be null, which matches newIntent
        // accepting null for each.
        return ProductDetailsFragment.newInstance(product, refAction, refScreen, refSearch)
    }

    /**
     * Delivered on the main thread. A null event or a null id does nothing; otherwise the id and
     * the event's two references go to setupGooglePlayBilling.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventStartGoogleIAB(event: EventStartGoogleIAB?) {
        event?.id?.let{ setupGooglePlayBilling(it, event.refAction, event.refScreen) }
    }

    override suspend fun onAfterSetupGoogleIABHelper(billingCode: String) {
        super.onAfterSetupGoogleIABHelper(billingCode)
        startPaymentByBillingCode(billingCode, false)
    }

    companion object {
        @JvmStatic
        fun newIntent(context: Context?, product: Product?, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?): Intent {
            return Intent(context, ProductDetailsActivity::class.java).also {
                it.putExtra("product", product)
                it.putExtra("refAction", refAction)
                it.putExtra("refScreen", refScreen)
                it.putExtra("refSearch", refSearch)
            }
        }
    }
}
