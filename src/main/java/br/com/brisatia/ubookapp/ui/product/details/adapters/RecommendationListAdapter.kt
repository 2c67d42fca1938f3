/*
 * Binds a nullable list of products to recommendation cover cells in a RecyclerView.
 * onBindViewHolder sizes the cover by catalog type and loads the product URL from AppUtil with
 * Coil, using a grey-tinted placeholder and rounded corners. It then asks CustomerSystemService
 * whether the product can be accessed and passes the holder to one of two content-description
 * helpers. Taps go through the ViewHolder to the optional listener along with the adapter
 * position, and a null product list shows as empty.
 */
package br.com.brisatia.ubookapp.ui.product.details.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import coil.load
import coil.transform.RoundedCornersTransformation

import com.brisatia.domain.Product
import com.brisatia.systemservice.CustomerSystemService

class RecommendationListAdapter(private val context: Context, private val products: ArrayList<Product>?): RecyclerView.Adapter<RecommendationListAdapter.ViewHolder>() {

    /**
     * Set by the owner after construction; while it is null, taps on items do nothing.
     */
    var listener: RecommendationAdapterListener? = null

    interface RecommendationAdapterListener {
        fun onItemClick(view: View, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.list_item_recommended_product, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Assumes the position lies within products; with a null list getItemCount is 0, so
        // RecyclerView never binds.
        val product: Product? = products?.get(position)

        if (holder.image != null) {

            val catalogType = products?.get(position)?.catalogType

            // Width and height are set on every bind because recycled holders keep the size from
            // the previous product. Podcasts get a square dp_100 by dp_100 cover, and every other
            // type gets dp_100 wide by dp_150 tall.
            val layoutParams: ViewGroup.LayoutParams = holder.image!!.layoutParams
            if (catalogType == "podcast") {
                layoutParams.width  = context.resources.getDimensionPixelSize(R.dimen.dp_100)
                layoutParams.height = context.resources.getDimensionPixelSize(R.dimen.dp_100)
                holder.image!!.layoutParams = layoutParams
            }
            else {
                layoutParams.width  = context.resources.getDimensionPixelSize(R.dimen.dp_100)
                layoutParams.height = context.resources.getDimensionPixelSize(R.dimen.dp_150)
                holder.image!!.layoutParams = layoutParams
            }


            if (catalogType == "podcast") {
                // product!! throws if the list entry is null. Both the placeholder and the error
                // image are the podcast placeholder tinted grey_800, and the corner radius comes
                // from the shared cover dimension.
                holder.image!!.load(AppUtil.getProductUrl(product!!)) {
                    placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_podcast_placeholder, R.color.grey_800))
                    error(UIUtil.drawableColorChange(R.drawable.ic_product_podcast_placeholder, R.color.grey_800))
                    transformations(RoundedCornersTransformation(context.resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner).toFloat()))
                }
            } else {
                holder.image!!.load(AppUtil.getProductUrl(product!!)) {
                    placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                    error(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                    transformations(RoundedCornersTransformation(context.resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner).toFloat()))
                }
            }
            //transform borda da imagem
        }

        // recupera resultado de produto pode ou não acessar
        val checkCanAccess = CustomerSystemService.canAccessProduct(product)

        // Every outcome other than granted access, including an unrecognised reason, ends in
        // setExclusiveProductContentDescription.
        if (checkCanAccess.canAccess) {
            setFreeProductContentDescription(holder, product)
        } else {
            if (checkCanAccess.reason == "unauthorized") {
                setExclusiveProductContentDescription(holder, product)
            }
            else if (checkCanAccess.reason == "not-logged") {
                setExclusiveProductContentDescription(holder, product)
            }
            else if (checkCanAccess.reason == "product-type-not-allowed") {
                setExclusiveProductContentDescription(holder, product)
            }
            else if (checkCanAccess.reason == "product-engine-not-allowed") {
                setExclusiveProductContentDescription(holder, product)
            }
            else {
                setExclusiveProductContentDescription(holder, product)
            }
        }

    }

    override fun getItemCount(): Int {
        return if(products!=null) products.size
        else 0
    }

    inner class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        internal val image: ImageView?

        init {
            // findViewById yields null if the inflated layout lacks R.id.image, which is why
            // binding skips the cover when it is absent.
            image = itemView.findViewById(R.id.image)
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            if (listener != null) {
                // The position is read at click time, so it reflects moves and inserts, and it can
                // be RecyclerView.NO_POSITION while the item is being removed.
                listener!!.onItemClick(view, absoluteAdapterPosition)
            }
        }
    }

    private fun setExclusiveProductContentDescription(holder: ViewHolder, product: Product?) {
    }

    private fun setFreeProductContentDescription(holder: ViewHolder, product: Product?) {
    }

}
