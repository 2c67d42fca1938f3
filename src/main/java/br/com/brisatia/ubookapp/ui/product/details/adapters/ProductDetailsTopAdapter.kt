/*
 * A RecyclerView adapter that draws the upper part of a product detail screen for one fixed
 * product: a header row with title, metadata, play, subscribe and favorite controls, a synopsis
 * row, and an optional row for exchanging or reusing a digital license. Each row's view type is
 * the type of the matching entry in listData, compared against ProductDetailsDataTypeEnum ordinals
 * in both onCreateViewHolder and onBindViewHolder. Much of each row is set up once, in the view
 * holders' init blocks, from the product, listId and hasInBundleDigitalLicenses. onBindViewHolder
 * only fills in the header and synopsis. Favorite toggles read MyProductRepository on the main
 * thread, then add or remove on Dispatchers.IO and return to the main thread to show a toast.
 */
package br.com.brisatia.ubookapp.ui.product.details.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.enums.ProductDetailsDataTypeEnum
import br.com.brisatia.ubookapp.event.EventFavorite
import br.com.brisatia.ubookapp.listener.ProductDetailsAdapterListener
import br.com.brisatia.ubookapp.model.ProductDetailsDataItem
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.ui.viewholder.EmptyViewHolder
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.CurrencyUtils
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.OnSingleClickListener
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import br.com.brisatia.ubookapp.utils.Utils
import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.CustomerSystemServiceCanAccessProductData
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.MyProductSystemService
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * Every row describes the same product passed here. listId is paired with the product's catalog id
 * for every my-products lookup, add, remove and download query. The four reference values are
 * passed unchanged into the AppUtil navigation calls. context may be null; the code that uses it
 * either null-checks it or asserts it non-null.
 */
class ProductDetailsTopAdapter(
    val context: Context?,
    private var listData: ArrayList<ProductDetailsDataItem>?,
    private val product: Product,
    private var hasInBundleDigitalLicenses: Boolean,
    val listId: Long,
    val refAction: ReferenceAction?,
    val refScreen: ReferenceScreen?,
    val refActionForSubscription: ReferenceAction?,
    val refScreenForSubscription: ReferenceScreen?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope {

    /**
     * Because of this, a plain launch in this adapter runs on the main thread. The favorite add
     * and remove calls override it with Dispatchers.IO and switch back with withContext for UI
     * work.
     */
    override val coroutineContext: MainCoroutineDispatcher
        get() = Dispatchers.Main

    /**
     * Stored by setListener; the code shown here never reads it.
     */
    private var listener: ProductDetailsAdapterListener? = null

    /**
     * The icon shown by changeImageFavorite when the product is in the list identified by listId.
     */
    private val productInMyProductListCheckedIconRes: Int = R.drawable.ic_check_new

    /**
     * The icon shown by changeImageFavorite when the product is not in that list.
     */
    private val productInMyProductListUncheckedIconRes: Int = R.drawable.ic_add_new

    /**
     * The new value is read only while view holders are created: in
     * inflateLayoutForExchangeProduct, ExchangeProductViewHolder.init and setupNextProductFlag.
     * Holders that already exist keep what they showed before.
     */
    fun setHasInBundleDigitalLicenses(value: Boolean) {
        this.hasInBundleDigitalLicenses = value
    }

    /**
     * viewType is the ordinal returned by getItemViewType. For example, an entry whose type equals
     * SYNOPSIS.ordinal gets the synopsis layout. Any type not matched here gets an
     * EmptyViewHolder, so the position still exists but draws nothing.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when {
            // Creating this holder already inflates the access buttons, sets the favorite icon and
            // sets the flags in its init blocks. Binding later adds the texts and click handlers.
            viewType == ProductDetailsDataTypeEnum.TOP.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(getLayoutForTopProductDetails(), parent, false)
                return ProductDetailsTopViewHolder(
                    view
                )
            }
            viewType == ProductDetailsDataTypeEnum.SYNOPSIS.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(getLayoutForSynopsis(), parent, false)
                return SynopsisViewHolder(view)
            }
            viewType == ProductDetailsDataTypeEnum.EXCHANGE_PRODUCT.ordinal -> {
                // The exchange row is considered only when the environment supports digital
                // licenses and the product is not a series. Otherwise an empty placeholder keeps
                // the list positions aligned with listData.
                return if (EnvironmentUtil.hasDigitalLicenses && !product.isSerie) inflateLayoutForExchangeProduct(
                    parent,
                    viewType,
                    context
                ) else EmptyViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.empty_view_holder, parent, false)
                )
            }
            else -> return EmptyViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.empty_view_holder, parent, false)
            )
        }
    }

    /**
     * Chooses among three holders, in order. First, the full exchange card, when the customer has
     * bundle licenses or the catalog id matches an owned license. Second, the gradient choose
     * button, when showExchangeButtonLayout is true. Otherwise, an empty holder. For example, with
     * no bundle flag, no license match, an exchangeable product and a non-empty bundle list, the
     * result is ChooseProductViewHolder.
     */
    private fun inflateLayoutForExchangeProduct(
        parent: ViewGroup,
        viewType: Int,
        context: Context?
    ): RecyclerView.ViewHolder {
        return if (hasInBundleDigitalLicenses || CustomerSystemService.matchWithLicenses(
                product.getCatalogId(), ArrayList()
            )
        ) ExchangeProductViewHolder(
            LayoutInflater.from(parent.context).inflate(
                getLayoutForExchangeProduct(), parent, false
            )
        ) else
            if (showExchangeButtonLayout()) ChooseProductViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    getLayoutForExchangeProductButton(), parent, false
                )
            ) else EmptyViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.empty_view_holder, parent, false
                )
            )
    }

    /**
     * Only wires the click handler. The checked or unchecked icon was already set in
     * ProductDetailsTopViewHolder's second init block.
     */
    private fun checkProductAsFavorite(viewHolder: ProductDetailsTopViewHolder) {
        setMyProductButtonChecked(
            viewHolder
        )
    }

    private fun setMyProductButtonChecked(viewHolder: ProductDetailsTopViewHolder) {
        // The handler asserts imFavorite is non-null, so a header layout that has btFavorite must
        // also have imFavorite.
        viewHolder.btFavorite?.setOnClickListener {
            onFavoriteCheckedChanged(
                viewHolder.imFavorite!!
            )
        }
    }

    /**
     * Both conditions are required: the service must allow exchanging this product, and the
     * current customer's bundle license list must have at least one entry.
     */
    private fun showExchangeButtonLayout(): Boolean {
        return CustomerSystemService.canExchangeProduct(product) && ApplicationCore.shared()
            .customer.bundleDigitalLicenses.isNotEmpty()
    }

    /**
     * Membership is read synchronously from the repository to decide the direction of the toggle.
     * The icon flips at once, before the background add or remove completes, so it shows the
     * requested state rather than a confirmed one. For example, when the product is already in the
     * list, the remove path runs and the icon becomes unchecked immediately.
     */
    private fun onFavoriteCheckedChanged(imFavorite: ImageView) {
        if (MyProductRepository.hasByCatalogIdAndListId(product.getCatalogId(), listId)) {
            onRemoveFavorite(product)
            changeImageFavorite(imFavorite, false)
        } else {
            onAddFavorite(product)
            changeImageFavorite(imFavorite, true)
        }
        // Posted on every toggle, before the IO work finishes. A successful removal posts a second
        // EventFavorite from onRemoveFavorite.
        EventBus.getDefault().post(EventFavorite(true))
    }

    /**
     * On the IO dispatcher, reports the add to AppEvents, then calls MyProductSystemService.add
     * with the catalog id, 0, listId and false. The toast is shown on the main thread only when
     * the returned data reports added. When it does not, nothing is shown and the icon stays
     * checked.
     */
    private fun onAddFavorite(product: Product) {
        launch(Dispatchers.IO) {
            val referenceProduct = ReferenceProduct(
                product.getCatalogId(),
                product.getCatalogType(),
                product.title,
                product.getAnalyticsCategoryName(),
                product.getAnalyticsSubcategoryName()
            )
            AppEvents.onAddToList(referenceProduct)
            val data = MyProductSystemService.add(product.getCatalogId(), 0, listId, false)

            withContext(Dispatchers.Main) {
                if (data.added) {
                    Toast.makeText(
                        Application.instance, Kite.string.get(R.string.favorite_added), Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * On the IO dispatcher, reports the removal and removes the product from the list. It then
     * stops playback if this product is playing, and stops any queued download for this catalog
     * item and listId. Playback and download are stopped whether or not data.removed is true. Only
     * the event and toast depend on that result.
     */
    private fun onRemoveFavorite(product: Product) {
        launch(Dispatchers.IO) {
            val referenceProduct = ReferenceProduct(
                product.getCatalogId(),
                product.getCatalogType(),
                product.title,
                product.getAnalyticsCategoryName(),
                product.getAnalyticsSubcategoryName()
            )
            AppEvents.onRemoveFromList(referenceProduct)
            val data = MyProductSystemService.remove(product.getCatalogId(), 0, listId)

            PlayerSystemService.stopIfListen(
                product.getCatalogType(),
                product.getCatalogId()
            )

            val download =
                DownloadQueueSystemService.getByCatalogItem(
                    product.getCatalogId(), product.getCatalogType(), 0, listId, product.getEngine()
                )
            // The download entry is looked up with the same catalog id, type, 0 and listId used
            // for the removal, and its id is passed to the background service's stop action.
            DownloadBackgroundService.actionStop(
                Application.instance,
                download.getId()
            )

            // Toast and EventBus work is moved back to the main thread before touching the UI.
            withContext(Dispatchers.Main) {
                if (data.removed) {
                    EventBus.getDefault().post(EventFavorite(true))
                    Toast.makeText(
                        Application.instance,
                        Kite.string.get(R.string.favorite_deleted),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Maps the membership boolean to one of the two icon resources declared above.
     */
    private fun changeImageFavorite(imFavorite: ImageView, isChecked: Boolean) {
        if (isChecked) {
            imFavorite.setImageResource(productInMyProductListCheckedIconRes)
        } else {
            imFavorite.setImageResource(productInMyProductListUncheckedIconRes)
        }
    }

    /**
     * Only header and synopsis rows need binding. Exchange, choose and empty holders finish all
     * their setup in their own init blocks, so their positions fall through this when.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when {
            getItemViewType(position) == ProductDetailsDataTypeEnum.TOP.ordinal -> {
                // The cast holds because onCreateViewHolder builds a ProductDetailsTopViewHolder
                // for this same view type.
                productDetailsTop(viewHolder as ProductDetailsTopViewHolder)
                checkProductAsFavorite(
                    viewHolder
                )
            }
            getItemViewType(position) == ProductDetailsDataTypeEnum.SYNOPSIS.ordinal -> {
                synopsisHolder(viewHolder as SynopsisViewHolder)
            }
        }
    }

    /**
     * Fills the header in three exclusive modes: licence-only apps, exclusive podcasts the
     * customer cannot access, and every other product. Access data, the preview need and
     * exclusivity are computed once at the top and reused by every branch.
     */
    private fun productDetailsTop(holder: ProductDetailsTopViewHolder) {
        val data = CustomerSystemService.canAccessProduct(product)

        val needUsePreview = CustomerHelper.needUsePreview(product, null)

        // For example, a podcast sold to customers with canAccess false counts as exclusive. The
        // same podcast with canAccess true falls through to the default branch.
        val isExclusiveProduct = ProductHelper.isPodcastType(product)
                && product.getBusinessModelCustomerSale()
                && !data.canAccess

        holder.imPoint?.setColorFilter(
            Kite.color.get(
                R.color.colorPrimary
            )
        )

        // Tints the rounded background shape with the current theme's product detail color and
        // uses it as the border view's background.
        holder.imBorder?.apply {
            val intValue =
                Kite.color.get(Application.instance.appData.currentTheme.productsDetailColorBackGround)
            val drawable: Drawable = Kite.drawable.get(R.drawable.shape_background_rounded_home)

            DrawableCompat.setTint(DrawableCompat.wrap(drawable), intValue)
            background = drawable
        }

        holder.tvTitle?.text = product.title

        holder.tvSubTitle?.text = UtilKotlin.descriptionContextSecondType(product)

        // A duration of 0 hides the duration text. Any other value is formatted by
        // UIUtil.getFormattedDuration.
        if (product.getDuration() != 0) {
            val formattedDuration = UIUtil.getFormattedDuration(product.getDuration())

            holder.tvDuration?.text = formattedDuration

            holder.tvDuration?.visibility = View.VISIBLE
        } else {
            holder.tvDuration?.visibility = View.GONE
        }

        // When expiration notice is on, the availability text is filled with the day count that
        // Utils.getNumberOfDays derives from the expire date.
        if (product.getNotifyExpiration()) {
            holder.tvProductAvailability?.text =
                Kite.string.get(
                    R.string.product_availability_text, Utils.getNumberOfDays(product.getExpireDate())
                )

            holder.tvProductAvailability?.visibility = View.VISIBLE
        } else {
            holder.tvProductAvailability?.visibility = View.GONE
        }

        // Runs after the duration block and overrides it. Ebooks and podcasts never show the point
        // or the duration, even when the duration is nonzero.
        if (UtilKotlin.isEbookType(product) || ProductHelper.isPodcastType(product)) {
            holder.imPoint?.visibility = View.INVISIBLE
            holder.tvDuration?.visibility = View.GONE
        }

        // In licence-only apps, the customer either gets a listen or read button that opens the
        // full product, or sees neither play nor subscribe. Preview mode is never offered here.
        if (EnvironmentUtil.isLicenceOnlyApp) {

            if (data.canAccess) {
                // Only the exact media type "listen" gets the listen label. Every other type is
                // treated as reading, and the play icon is hidden.
                if (ProductHelper.getProductMediaType(product) == "listen") {
                    holder.txPlay?.text = Kite.string.get(R.string.product_details_listen)
                } else {
                    holder.txPlay?.text = Kite.string.get(R.string.product_details_read)
                    holder.imPlay?.visibility = View.GONE
                }
                // The fifth argument is false here, so the product opens without preview in
                // licence-only mode.
                holder.btPlay?.setOnClickListener { view ->
                    AppUtil.openProduct(
                        view.context,
                        product,
                        -1,
                        null,
                        false,
                        listId,
                        true,
                        "Details",
                        refAction,
                        refScreen,
                        null,
                        refActionForSubscription,
                        refScreenForSubscription,
                        null
                    )
                }

                holder.btSubscribe?.visibility = View.GONE
            } else {
                holder.btSubscribe?.visibility = View.GONE
                holder.btPlay?.visibility = View.GONE
            }
        } else if (isExclusiveProduct) {  // Produto exclusivo.
            // Stays 0 when the product has no suggested plans, and that value then reaches
            // gotoCheckoutByPlan. Otherwise it holds the first plan's id, captured before the
            // subscribe listener is attached.
            var planId = 0L

            if (ProductHelper.getProductMediaType(product) == "listen") {
                // When a preview is needed, the play button depends on a sample audio being
                // present. Without one, the button is hidden. With no preview needed, the full
                // listen label shows and subscribe is hidden.
                if (needUsePreview) {
                    if (showButtonPreviewListen(product))
                        holder.txPlay?.text = Kite.string.get(R.string.product_details_listen_preview_short)
                    else
                        holder.btPlay?.visibility = View.GONE
                } else {
                    holder.txPlay?.text = Kite.string.get(R.string.product_details_listen)
                    holder.btSubscribe?.visibility = View.GONE
                }
            } else {
                if (needUsePreview) {
                    // The read preview needs a PDF or EPUB preview. Without either, only the label
                    // is hidden. Exclusive products use the short preview labels.
                    if (showButtonPreviewRead(product))
                        holder.txPlay?.text = Kite.string.get(R.string.product_details_read_preview_short)
                    else
                        holder.txPlay?.visibility = View.GONE

                } else {
                    holder.txPlay?.text = Kite.string.get(R.string.product_details_read)
                }
                holder.imPlay?.visibility = View.GONE
            }

            // The open call passes needUsePreview, so a customer who needs a preview opens the
            // product in preview mode.
            holder.btPlay?.setOnClickListener { view ->
                AppUtil.openProduct(
                    view.context,
                    product,
                    -1,
                    null,
                    needUsePreview,
                    listId,
                    true,
                    "Details",
                    refAction,
                    refScreen,
                    null,
                    refActionForSubscription,
                    refScreenForSubscription,
                    null
                )
            }

            //preço + botão de assinar
            if (product.suggestedPlans.size > 0) {
                // Only the first suggested plan is priced. When trialPeriod is above 0, for
                // example 7, the trial string is formatted with 7, the currency symbol and the
                // price. When it is 0, the plain price string gets just the symbol and the price.
                holder.tvExclusiveProductPrice?.visibility = View.VISIBLE
                val plan = product.suggestedPlans[0]
                planId = plan.planId
                val currencySymbol: String = CurrencyUtils.getCurrencySymbol(plan.currency)
                if (plan.trialPeriod > 0) {
                    holder.tvExclusiveProductPrice?.text = Kite.string.get(
                        R.string.exclusive_product_price_with_trial,
                        plan.trialPeriod,
                        currencySymbol,
                        plan.price
                    )
                } else {
                    holder.tvExclusiveProductPrice?.text = Kite.string.get(
                        R.string.exclusive_product_price,
                        currencySymbol,
                        plan.price
                    )
                }
            } else {
                holder.tvExclusiveProductPrice?.visibility = View.GONE
            }

            // The subscribe area is always shown for exclusive products, and its button is colored
            // with the theme's button text and background colors.
            holder.clSubscribe?.visibility = View.VISIBLE

            holder.btSubscribe?.setTextColor(
                Kite.color.get(
                    Application.instance.appData.currentTheme.buttonTextColor
                )
            )

            holder.btSubscribe?.apply {
                ViewCompat.setBackgroundTintList(
                    this,
                    ColorStateList.valueOf(
                        Kite.color.get(
                            Application.instance.appData.currentTheme.buttonBackgroundColor
                        )
                    )
                )
            }

            holder.btSubscribe?.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    // Goes straight to checkout for the captured planId, unlike the default
                    // branch, which goes to the subscription screen for the product.
                    AppUtil.gotoCheckoutByPlan(
                        v.context,
                        planId,
                        refAction,
                        refScreen,
                        refActionForSubscription,
                        refScreenForSubscription
                    )
                }
            })
        } else { // Produto é um produto padrão
            // Same label logic as the exclusive branch, except that it uses the longer preview
            // label strings.
            if (ProductHelper.getProductMediaType(product) == "listen") {
                if (needUsePreview) {
                    if (showButtonPreviewListen(product))
                        holder.txPlay?.text = Kite.string.get(R.string.product_details_listen_preview)
                    else
                        holder.btPlay?.visibility = View.GONE
                } else {
                    holder.txPlay?.text = Kite.string.get(R.string.product_details_listen)
                    holder.btSubscribe?.visibility = View.GONE
                }
            } else {
                if (needUsePreview) {
                    if (showButtonPreviewRead(product))
                        holder.txPlay?.text = Kite.string.get(R.string.product_details_read_preview)
                    else
                        holder.txPlay?.visibility = View.GONE

                } else {
                    holder.txPlay?.text = Kite.string.get(R.string.product_details_read)
                }
                holder.imPlay?.visibility = View.GONE
            }

            holder.btPlay?.setOnClickListener { view ->
                AppUtil.openProduct(
                    view.context,
                    product,
                    -1,
                    null,
                    needUsePreview,
                    listId,
                    true,
                    "Details",
                    refAction,
                    refScreen,
                    null,
                    refActionForSubscription,
                    refScreenForSubscription,
                    null
                )
            }

            // Customers with an active app subscription never see the subscribe button. For
            // everyone else it is themed and leads to the subscription flow for this product.
            if (CustomerHelper.isAppSubscriptionActive()) {
                holder.btSubscribe?.visibility = View.GONE
            } else {
                holder.btSubscribe?.setTextColor(
                    Kite.color.get(
                        Application.instance.appData.currentTheme.buttonTextColor
                    )
                )

                holder.btSubscribe?.apply {
                    ViewCompat.setBackgroundTintList(
                        this, ColorStateList.valueOf(
                            Kite.color.get(
                                Application.instance.appData.currentTheme.buttonBackgroundColor
                            )
                        )
                    )
                }

                holder.btSubscribe?.setOnClickListener(object : OnSingleClickListener() {
                    override fun onSingleClick(v: View) {
                        AppUtil.goToSubscription(
                            v.context,
                            product,
                            refActionForSubscription,
                            refScreenForSubscription
                        )
                    }
                })
            }
        }
    }

    private fun onPurchaseClick() {
        // Shared by the exchange card button and the choose button. The possibly null context is
        // passed through as is.
        AppUtil.processDigitalLicenseExchangeAction(context, product)
    }

    private fun synopsisHolder(holder: SynopsisViewHolder) {
        // Asserts that all three synopsis views exist in the layout. UtilKotlin.synopsisView then
        // manages the expand and collapse behavior with them.
        UtilKotlin.synopsisView(
            holder.tvSynopsis!!,
            holder.tvReadLess!!,
            product.getSynopsis(),
            holder.vReadMore!!
        )
    }

    override fun getItemCount(): Int {
        // A null list yields zero rows. RecyclerView then never calls getItemViewType, which is
        // why the non-null assertion there is reached only when the list exists.
        return listData?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // The item's stored type is used directly as the view type, so it must equal a
        // ProductDetailsDataTypeEnum ordinal for a real row to appear.
        return listData!![position].type
    }

    fun setListener(listener: ProductDetailsAdapterListener) {
        this.listener = listener
    }

    /**
     * Inflates exactly one access layout into the given container and attaches it. The checks run
     * in priority order: exclusive, series, needs preview, can access. For example, a series that
     * also needs a preview gets the series layout, because series is checked first. The header
     * holder calls this before looking up btPlay and the related views, which live inside these
     * layouts.
     */
    fun inflaterAccess(relativeLayout: RelativeLayout) {
        val needUsePreview = CustomerHelper.needUsePreview(product, null)

        val isExclusiveProduct = ProductHelper.isPodcastType(product)
                && product.getBusinessModelCustomerSale()
                && !CustomerSystemService.canAccessProduct(product).canAccess

        when {
            isExclusiveProduct -> {  // Produto exclusivo.
                val inclusiveProductView: View = LayoutInflater.from(
                    relativeLayout.context
                ).inflate(R.layout.list_item_product_details_top_exclusive_product, relativeLayout, false)
                relativeLayout.addView(inclusiveProductView)
            }
            product.getIsSerie() -> {
                val productSeriesView: View = LayoutInflater.from(
                    relativeLayout.context
                ).inflate(R.layout.list_item_product_details_top_series, relativeLayout, false)
                relativeLayout.addView(productSeriesView)
            }
            needUsePreview -> {
                val productPreviewView: View = LayoutInflater.from(
                    relativeLayout.context
                ).inflate(R.layout.list_item_product_details_top_cannot_access, relativeLayout, false)

                relativeLayout.addView(productPreviewView)
            }
            else -> {
                val productCanAccessView: View =
                    LayoutInflater.from(
                        relativeLayout.context
                    ).inflate(R.layout.list_item_product_details_top_can_access, relativeLayout, false)
                relativeLayout.addView(productCanAccessView)
            }
        }
    }

    private fun showButtonPreviewRead(product: Product): Boolean {
        // True when either the PDF or the EPUB preview field is non-empty, so one format is enough
        // to offer a read preview.
        return product.pdfPreview != "" || product.epubPreview != ""
    }

    private fun showButtonPreviewListen(product: Product): Boolean {
        // A listen preview is offered only when a sample audio value is present.
        return product.sampleAudio != ""
    }

    private fun getLayoutForExchangeProduct(): Int {
        return R.layout.list_item_product_details_exchange_product_layout
    }

    private fun getLayoutForExchangeProductButton(): Int {
        return R.layout.list_item_product_details_exchange_product_gradient_button
    }

    private fun getLayoutForSynopsis(): Int {
        return R.layout.list_item_product_details_synopsis
    }

    private fun getLayoutForTopProductDetails(): Int {
        return R.layout.list_item_product_details_top
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order. The views above the
     * first init come from the base header layout. The views below it are found only after the
     * access layout has been inflated into rlButton, and looking them up earlier would give null.
     */
    inner class ProductDetailsTopViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView? = itemView.findViewById(R.id.tvTitle)
        val tvSubTitle: TextView? = itemView.findViewById(R.id.tvSubTitle)
        val imPoint: ImageView? = itemView.findViewById(R.id.ivPoint)
        val tvProductAvailability: TextView? = itemView.findViewById(R.id.tvProductAvailability)
        val tvDuration: TextView? = itemView.findViewById(R.id.tvDuration)
        val btShare: ImageButton? = itemView.findViewById(R.id.btShare)
        val clContainer: ConstraintLayout? = itemView.findViewById(R.id.clContainer)
        val clSubscribe: ConstraintLayout? = itemView.findViewById(R.id.clSubscribe)
        private var rlButton: RelativeLayout? = itemView.findViewById(R.id.rlButton)
        val imBorder: ImageView? = itemView.findViewById(R.id.imBorder)
        private val clContainerPremiumOnlyFlag: View? = itemView.findViewById(R.id.clContainerPremiumOnlyFlag)
        private val clContainerNextProductFlag: View? = itemView.findViewById(R.id.clContainerNextProductFlag)
        private val clContainerExclusiveProductFlag: View? = itemView.findViewById(R.id.clContainerExclusiveProductFlag)
        private val clContainerExclusiveProductFlagForSubscriber: View? = itemView.findViewById(R.id.clContainerExclusiveProductFlagForSubscriber)

        // Infla os botões de acesso antes de buscar as views que eles contêm
        init {
            // The access layout is chosen from the product when the holder is created, so a holder
            // keeps that layout for its whole life.
            rlButton?.apply {
                this@ProductDetailsTopAdapter.inflaterAccess(this)
            }
        }

        var btPlay: ConstraintLayout? = itemView.findViewById(R.id.btPlay)
        var txPlay: TextView? = itemView.findViewById(R.id.txPlay)
        var imPlay: ImageView? = itemView.findViewById(R.id.imPlay)
        var btSubscribe: Button? = itemView.findViewById(R.id.btSubscribe)
        var btFavorite: ConstraintLayout? = itemView.findViewById(R.id.btFavorite)
        var imFavorite: ImageView? = itemView.findViewById(R.id.imFavorite)
        var tvExclusiveProductPrice: TextView? = itemView.findViewById(R.id.tvExclusiveProductPrice)

        init {
            imFavorite?.apply {
                // The initial icon reflects the stored membership for this catalog id and listId.
                // Clicks later flip it through onFavoriteCheckedChanged.
                if (MyProductRepository.hasByCatalogIdAndListId(product.getCatalogId(), listId)) {
                    changeImageFavorite(this, true)
                } else {
                    changeImageFavorite(this, false)
                }
            }
            clContainer?.setBackgroundColor(
                Kite.color.get(
                    Application.instance.appData.currentTheme.productsDetailColorBackGround
                )
            )
            // Sharing is hidden when the environment disallows it. Series products also hide the
            // point separator.
            if (EnvironmentUtil.canShareContent.not())
                btShare?.visibility = View.GONE
            if (product.getIsSerie())
                imPoint?.visibility = View.GONE

            val data = CustomerSystemService.canAccessProduct(product)

            // Both hiding rules apply only when the environment does not show add-to-favorites for
            // inaccessible products. When that setting is on, the button stays visible even if
            // hasAddToFavorite is false.
            if (!EnvironmentUtil.showAddToMyProductsWhenCannotAccess) {
                if (!data.canAccess)
                    btFavorite?.visibility = View.GONE

                if (!EnvironmentUtil.hasAddToFavorite) {
                    btFavorite?.visibility = View.GONE
                }
            }

            // The access data is computed once here and shared by the premium and exclusive flags.
            setupPremiumOnlyFlag(data)
            setupNextProductFlag()
            setupExclusiveFlag(data)
        }

        // Flag que aparece para produtos exclusivos para assinantes
        private fun setupPremiumOnlyFlag(canAccessData: CustomerSystemServiceCanAccessProductData) {
            // The flag is visible only when the environment enables the premium label for this
            // product and the customer lacks access. The click listener is attached even when the
            // flag is hidden. It asserts the adapter context is non-null when showing the error
            // dialog.
            if (EnvironmentUtil.hasPremiumAvailableOnlyLabel(product) && !canAccessData.canAccess) {
                clContainerPremiumOnlyFlag?.visibility = View.VISIBLE
            } else {
                clContainerPremiumOnlyFlag?.visibility = View.GONE
            }
            clContainerPremiumOnlyFlag?.setOnClickListener {
                launch(Dispatchers.Main) {
                    UIUtil.showErrorDialog(
                        context!!,
                        Kite.string.get(R.string.dialog_title),
                        Kite.string.get(R.string.error_subscription_plan_dont_have_library)
                    )
                }
            }
        }

        private fun setupNextProductFlag() {
            // Mirrors hasInBundleDigitalLicenses as it was when this holder was created.
            clContainerNextProductFlag?.visibility =
                if (hasInBundleDigitalLicenses) View.VISIBLE else View.GONE
        }

        private fun setupExclusiveFlag(canAccessData: CustomerSystemServiceCanAccessProductData) {
            // Only podcasts sold to customers show a flag: the subscriber variant with access, and
            // the plain exclusive variant without it. Every other product hides both flags.
            if (ProductHelper.isPodcastType(product)) {
                if (product.getBusinessModelCustomerSale()) {
                    if (canAccessData.canAccess) {
                        clContainerExclusiveProductFlag?.visibility = View.GONE
                        clContainerExclusiveProductFlagForSubscriber?.visibility =
                            View.VISIBLE
                    } else {
                        clContainerExclusiveProductFlag?.visibility = View.VISIBLE
                        clContainerExclusiveProductFlagForSubscriber?.visibility =
                            View.GONE
                    }
                } else {
                    clContainerExclusiveProductFlag?.visibility = View.GONE
                    clContainerExclusiveProductFlagForSubscriber?.visibility =
                        View.GONE
                }
            } else {
                clContainerExclusiveProductFlag?.visibility = View.GONE
                clContainerExclusiveProductFlagForSubscriber?.visibility =
                    View.GONE
            }
        }
    }

    /**
     * Holds the views that synopsisHolder needs. All of them are looked up by id and may be null
     * if the layout lacks them.
     */
    inner class SynopsisViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvSynopsis: TextView? = itemView.findViewById(R.id.tvSynopsis)
        val tvReadLess: TextView? = itemView.findViewById(R.id.tvReadLess)
        val vReadMore: View? = itemView.findViewById(R.id.vReadMore)
        val clContainer: ConstraintLayout? = itemView.findViewById(R.id.clContainer)
    }

    /**
     * Fully configured at creation, with no bind step. The card shows either the
     * next-available-book offer, the already-licensed shortcut to purchase history, or nothing.
     */
    inner class ExchangeProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvExchangeTitle: TextView? = itemView.findViewById(R.id.exchangeableProductTitle)
        private val tvExchangeProductTime: TextView? =
            itemView.findViewById(R.id.exchangeableProductDescription)
        private val ivProductIcon: ImageView? = itemView.findViewById(R.id.exchangeableProductIcon)
        private val tvExchangeProductButtonText: TextView? =
            itemView.findViewById(R.id.exchangeableProductButtonDescription)
        private val buttonLayout: LinearLayout? = itemView.findViewById(R.id.exchangeableProductButton)
        private val exchangeProductGradientLayout: ConstraintLayout? =
            itemView.findViewById(R.id.exchangeProductGradientLayout)
        private val featuredExchangeableProductLayout: ConstraintLayout? =
            itemView.findViewById(R.id.featuredExchangeableProductLayout)

        init {
            // Joins the description string, a space, the expire date from AppUtil and a final
            // period. For example, description "X" and date "D" give "X D.".
            val exchangeProductTime = (Kite.string.get(
                R.string.product_exchange_time_description
            ) + " " + AppUtil.getExpireDateFromExchangeableProduct(product, true)) + "."
            // Bundle licenses take priority over an existing license match. When both hold, the
            // next-book offer wins and its button runs onPurchaseClick.
            if (hasInBundleDigitalLicenses) {
                exchangeProductGradientLayout?.background = context?.let {
                    AppCompatResources.getDrawable(
                        it,
                        R.drawable.exchange_product_layout_background
                    )
                }
                tvExchangeTitle?.text =
                    Kite.string.get(R.string.next_avaliable_book_text)
                tvExchangeProductTime?.text = exchangeProductTime
                ivProductIcon?.setBackgroundResource(R.drawable.ic_next_product_white)
                tvExchangeProductButtonText?.text =
                    Kite.string.get(R.string.exchange_product_button_title)
                        .uppercase(Locale.ROOT)
                buttonLayout?.setOnClickListener { onPurchaseClick() }
            } else if (CustomerSystemService.matchWithLicenses(
                    product.getCatalogId(), ArrayList()
                )
            ) {
                exchangeProductGradientLayout?.background = context?.let {
                    AppCompatResources.getDrawable(
                        it,
                        R.drawable.exchange_product_layout_background
                    )
                }
                tvExchangeTitle?.text = Kite.string.get(R.string.already_have_license_title)
                tvExchangeProductTime?.text =
                    Kite.string.get(R.string.already_have_license_description)
                ivProductIcon?.setBackgroundResource(R.drawable.ic_account_option_purchase_history)
                tvExchangeProductButtonText?.text =
                    Kite.string.get(R.string.go_to_permanent_library_button_title)
                        .uppercase(Locale.ROOT)
                buttonLayout?.setOnClickListener { AppUtil.goToPurchaseHistoryActivity(context) }
            } else {
                // When neither case applies, the card is hidden, but the margin code below still
                // runs on it.
                featuredExchangeableProductLayout?.visibility = View.GONE
            }
            // Requires the card to exist and to have MarginLayoutParams; otherwise the cast or the
            // non-null assertion throws during creation. setMargins takes pixel values.
            var params = featuredExchangeableProductLayout?.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(30, 0, 30, 20)
            featuredExchangeableProductLayout!!.layoutParams = params

            // On tablets, the title also gets a top margin, with the same cast requirement on its
            // layout params.
            if (Application.instance.appData.isTablet) {
                params = tvExchangeTitle?.layoutParams as ViewGroup.MarginLayoutParams
                params.setMargins(0, 10, 0, 0)
                tvExchangeTitle!!.layoutParams = params
            }
        }
    }

    /**
     * The compact choose button shown when the customer can exchange this product but has no
     * bundle flag or license match. It uses the gradient background, the read icon and an exchange
     * label, and its click runs onPurchaseClick.
     */
    inner class ChooseProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val clGradientButton: ConstraintLayout? = view.findViewById(R.id.gradientButton)
        private val ivIcon: ImageView? = view.findViewById(R.id.icon)
        private val tvNextProduct: TextView? = view.findViewById(R.id.buttonText)
        private val exchangeProductGradientLayout: ConstraintLayout? = view.findViewById(R.id.exchangeProductGradientLayout)
        init {
            exchangeProductGradientLayout?.background = context?.let {
                AppCompatResources.getDrawable(
                    it,
                    R.drawable.exchange_product_layout_background
                )
            }
            ivIcon?.setBackgroundResource(R.drawable.ic_media_type_read)
            tvNextProduct?.text = Kite.string.get(R.string.accessibility_list_item_product_details_top_exchange_button_title)
            val layout = view.findViewById<ConstraintLayout>(R.id.gradientButton)

            layout?.setOnClickListener {
                onPurchaseClick()
            }

            // Requires gradientButton in the layout. The assertion makes the later plain access to
            // clGradientButton valid, and the bottom margin here is 30 instead of the exchange
            // card's 20.
            val params = clGradientButton!!.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(30, 0, 30, 30)
            clGradientButton.layoutParams = params
        }
    }

}
