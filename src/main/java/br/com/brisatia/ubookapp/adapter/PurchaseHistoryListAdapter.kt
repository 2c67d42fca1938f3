/*
 * A RecyclerView adapter that shows purchased products as cover cards, each with a button whose
 * icon and tint show whether the product belongs to the list identified by listId. Each bind asks
 * MyProductRepository about membership, sizes the card by product type and loads the cover with
 * Coil using rounded corners. The theme is applied last. Subclasses can change heights, icons and
 * theme through the protected open hooks. The adapter keeps the product list by reference and
 * changes it in place through updateItems, while notifyDownloadStateChange redraws one row chosen
 * by catalogId.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.callback.ProductDiffCallback
import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import coil.Coil
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation
import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.helper.ProductHelper
import com.brisatia.repository.MyProductRepository
import com.brisatia.util.Logger

/**
 * When productList is null, the adapter reports zero items and ignores updates. layoutForItem is
 * the layout resource inflated for every row.
 */
open class PurchaseHistoryListAdapter(
    private val context: Context,
    private val productList: ArrayList<Product>?,
    private val layoutForItem: Int,
    private val listId: Long) :
    RecyclerView.Adapter<PurchaseHistoryListAdapter.ViewHolder>() {
    private val productInMyProductListCheckedIconRes = R.drawable.ic_product_on_purchase_history
    private val productInMyProductListUncheckedIconRes = R.drawable.ic_product_off_purchase_history
    /**
     * The theme is read once, at construction, so later theme changes only show up if a subclass
     * overrides getCurrentTheme.
     */
    private val currentTheme = Application.instance.appData.currentTheme

    interface PurchaseHistoryListListener {
        fun onAddToMyProductListClick(view: View, product: Product)
        fun onItemClick(view: View, product: Product)
    }

    /**
     * Click handlers are attached during binding only if this listener is already set, so rows
     * bound before it is assigned stay unclickable until they are rebound.
     */
    var listener: PurchaseHistoryListListener? = null

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivProduct = itemView.findViewById<ImageView>(R.id.ivProduct)
        var btAddToMyProductList = itemView.findViewById<AppCompatImageButton>(R.id.btAddToMyProductList)
        var cvProduct: CardView? = itemView.findViewById(R.id.cvProduct)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(this.layoutForItem, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * The catalogId is used as the item id, and null entries get 0; this only matters when stable
     * ids are enabled on the adapter.
     */
    override fun getItemId(position: Int): Long {
        if (productList == null) return 0
        val product = productList[position] ?: return 0
        return product.catalogId
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (productList == null) return
        val product = productList[position] ?: return
        // This repository lookup runs on every bind, so a rebind picks up membership changes.
        val hasInMyProductList = MyProductRepository.hasByCatalogIdAndListId(product.catalogId, listId)
        val productCoverUrl = AppUtil.getProductUrl(product)

        if(!EnvironmentUtil.hasAddToFavorite) {
            holder.btAddToMyProductList?.visibility = View.GONE
        }

        if(hasInMyProductList) holder.btAddToMyProductList?.setImageResource(getProductInMyProductListCheckedIconRes())
        else holder.btAddToMyProductList?.setImageResource(getProductInMyProductListUncheckedIconRes())

        if(this.listener != null) {
            // The position is read at click time instead of being captured at bind, so clicks
            // follow items that have moved; getOrNull turns NO_POSITION (-1) into null, and the
            // click is then ignored.
            holder.cvProduct?.setOnClickListener { productList.getOrNull(holder.absoluteAdapterPosition)?.let { p -> listener?.onItemClick(holder.itemView, p) } }
            holder.btAddToMyProductList?.setOnClickListener { v -> productList.getOrNull(holder.absoluteAdapterPosition)?.let { p -> listener?.onAddToMyProductListClick(v, p) } }
        }

        holder.itemView.contentDescription = product.title

        // Podcast cards get the dp_210 height and their own corner radius, while other products
        // use getProductHeight. The result is null only when the card view is missing.
        val borderRadius: Int? = holder.cvProduct?.let {
            if (ProductHelper.isPodcastType(product)) {
                // getDimension returns pixels as a float, and toInt truncates it.
                it.layoutParams.height = holder.itemView.resources.getDimension(getProductHeightForPodcast()).toInt()
                return@let holder.itemView.resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner_for_podcast)
            }

            it.layoutParams.height = holder.itemView.resources.getDimension(getProductHeight())
                .toInt()
            return@let holder.itemView.resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner)
        }

        // The cover is only loaded when the card exists
        if (borderRadius != null) {
            holder.ivProduct?.let {
                val loader = Coil.imageLoader(it.context)
                val request = ImageRequest.Builder(it.context)
                    .data(productCoverUrl)
                    .target(it)
                    .apply {
                        // The placeholder is tinted grey while loading, but on error the untinted
                        // placeholder is shown.
                        placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                        error(R.drawable.ic_product_placeholder)
                        transformations(RoundedCornersTransformation(borderRadius.toFloat()))
                    }
                    .build()
                loader.enqueue(request)
            }
        }

        // Runs after setImageResource so the colour filter lands on the drawable just set for this
        // membership state.
        setupTheme(holder, hasInMyProductList)
    }

    override fun getItemCount(): Int {
        return productList?.size ?: 0
    }

    protected open fun getProductHeight(): Int {
        // Returns the taller dp_280 card when the add-to-favorite button is enabled, otherwise
        // dp_250.
        return if(EnvironmentUtil.hasAddToFavorite) R.dimen.dp_280 else R.dimen.dp_250
    }

    protected open fun getProductHeightForPodcast(): Int {
        return R.dimen.dp_210
    }

    fun updateItems(newItems: ArrayList<Product>) {
        Logger.d("[MyProductsListViewAdapter : updateItems] Atualizando a lista de produtos...")

        if (productList == null) return

        // calculateDiff runs synchronously, so the callback compares the old contents before clear
        // and addAll replace them.
        val diffResult = DiffUtil.calculateDiff(
            ProductDiffCallback(productList, newItems)
        )
        diffResult.dispatchUpdatesTo(this)
        productList.clear()
        productList.addAll(newItems)
        Logger.d("[MyProductsListViewAdapter : updateItems] Lista atualizada")
    }

    /**
     * Only the first product with a matching catalogId is redrawn, and null entries never match.
     * If no product matches, nothing is notified.
     */
    fun notifyDownloadStateChange(catalogId: Long) {
        if (productList == null) return
        for (product in productList) {
            if (product?.catalogId == catalogId) {
                val productIndex = productList.indexOf(product)
                if (productIndex > -1) {
                    notifyItemChanged(productIndex)
                }
                break
            }
        }
    }

    protected open fun setupTheme(holder: ViewHolder, hasMyProduct: Boolean) {
        val itemButtonBackgroundColorForNoProduct = getCurrentTheme().myProductsItemButtonColor
        val itemButtonBackgroundColorForMyProduct = getCurrentTheme().myProductsItemCheckedButtonColor

        holder.cvProduct?.setCardBackgroundColor(Kite.color.get(getCurrentTheme().myProductsItemBackgroundColor)!!.toInt())

        // SRC_ATOP tints only the drawable's opaque pixels. The checked colour is used when the
        // product is in the list, otherwise the unchecked one.
        holder.btAddToMyProductList?.drawable?.colorFilter = PorterDuffColorFilter(Kite.color.get(if(hasMyProduct) itemButtonBackgroundColorForMyProduct else itemButtonBackgroundColorForNoProduct)!!.toInt(), PorterDuff.Mode.SRC_ATOP)
    }

    protected open fun getProductInMyProductListCheckedIconRes(): Int {
        return productInMyProductListCheckedIconRes
    }

    protected open fun getProductInMyProductListUncheckedIconRes(): Int {
        return productInMyProductListUncheckedIconRes
    }

    protected open fun getCurrentTheme(): BaseTheme {
        return currentTheme
    }
}
