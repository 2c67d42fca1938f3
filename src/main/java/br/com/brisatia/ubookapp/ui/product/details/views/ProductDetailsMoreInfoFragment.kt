/*
 * Shows one product's author, publisher and, only when its media type is "listen", its narrator.
 * It then asks ProductSystemService for podcast info by catalog id on the IO dispatcher, and on
 * success reveals btMoreInfo, whose click shows that info. The product must be set through
 * newInstance before the view is created, since onViewCreated reads it. putWrapContentHeight
 * switches the container height between wrap content and zero.
 */
package br.com.brisatia.ubookapp.ui.product.details.views

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ProductDetailsTabEnum
import br.com.brisatia.ubookapp.ui.fragment.BaseFragmentInTab
import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.domain.Product
import com.brisatia.helper.ProductHelper
import com.brisatia.systemservice.ProductSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProductDetailsMoreInfoFragment : BaseFragmentInTab() {

    /**
     * Only newInstance sets this, not the arguments bundle; when it is null, the texts get null
     * and both the media-type check and the request are skipped.
     */
    private var product: Product? = null
    private var productDetailsTab: ProductDetailsTabEnum? = null

    private var tvNarrator: TextView? = null
    private var tvNarratorLabel: TextView? = null
    private var tvAuthor: TextView? = null
    private var tvPublisher: TextView? = null
    private var tvAuthorLabel: TextView? = null
    private var tvPublisherLabel: TextView? = null

    private var constraintLayout: ConstraintLayout? = null
    private var rlContainer: RelativeLayout? = null

    /**
     * Becomes visible and clickable only after a successful podcast-info response.
     */
    internal var btMoreInfo: ConstraintLayout? = null

    override fun getFragmentLayout(): Int = R.layout.list_item_product_details_more_info

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tvAuthorLabel = view.findViewById(R.id.tvAuthorLabel)
        tvPublisherLabel = view.findViewById(R.id.tvPublisherLabel)
        tvNarratorLabel = view.findViewById(R.id.tvNarratorLabel)

        tvAuthor = view.findViewById(R.id.tvAuthor)
        tvPublisher = view.findViewById(R.id.tvPublisher)
        tvNarrator = view.findViewById(R.id.tvNarrator)
        constraintLayout = view.findViewById(R.id.constraintLayout)
        rlContainer = view.findViewById(R.id.rlContainer)

        btMoreInfo = view.findViewById(R.id.btMoreInfo)

        // The texts are filled before the media-type check, so tvNarrator holds the narrator even
        // when it is later hidden.
        tvAuthor?.text = product?.author
        tvPublisher?.text = product?.publisher
        tvNarrator?.text = product?.narrator

        product?.let {
            val mediaType = ProductHelper.getProductMediaType(it)
            // Only the exact string "listen" keeps the narrator shown; any other value hides both
            // the narrator and its label.
            if (mediaType == "listen") {
                tvNarrator?.visibility = View.VISIBLE
            } else {
                tvNarratorLabel?.visibility = View.GONE
                tvNarrator?.visibility = View.GONE
            }

            loadMoreInfoData()
        }
    }

    private fun loadMoreInfoData() {
        // The request runs on the IO dispatcher and the view change goes back to Main via
        // withContext, because views may only be touched on the main thread.
        launch(Dispatchers.IO) {
            product?.let {
                // Inside run, this is the service result, and the click passes that whole object
                // via this@run to showMoreInfoMessage; on failure btMoreInfo keeps its layout
                // visibility.
                ProductSystemService.getPodcastInfoByCatalogId(it.catalogId).run {
                    if (response.success) {
                        withContext(Dispatchers.Main) {
                            btMoreInfo?.visibility = View.VISIBLE
                            btMoreInfo?.setOnClickListener { view ->
                                UIUtil.showMoreInfoMessage(view.context, this@run)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun putWrapContentHeight(isWrapContent: Boolean, view: View) {
        // Looks the container up again from the given view, so this works even before
        // onViewCreated has stored it.
        rlContainer = view.findViewById(R.id.rlContainer)

        rlContainer?.let { container ->
            if (isWrapContent) {
                val params = container.layoutParams
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                container.layoutParams = params
            } else {
                val params = container.layoutParams
                params.height = 0
                container.layoutParams = params
            }

        }

    }

    override fun getViewBackgroundColor(): Int = R.color.black

    companion object {
        fun newInstance(product: Product): ProductDetailsMoreInfoFragment =
            ProductDetailsMoreInfoFragment().also {
                it.productDetailsTab = ProductDetailsTabEnum.MORE_INFO
                it.product = product
            }

    }
}
