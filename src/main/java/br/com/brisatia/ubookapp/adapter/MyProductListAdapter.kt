/*
 * Shows a user's products as cards in a RecyclerView, with each card's download controls,
 * expiration notice, size, spacing and theme colours. For each row, onBindViewHolder asks
 * DownloadQueueSystemService for the product's download job and uses its state to decide which
 * buttons and progress bars appear. It then sizes the cover from the screen width and places the
 * card in a two-column grid on phones or a four-column grid on tablets. Finally, setupTheme tints
 * the row. Clicks go to one MyProductListListener, which must be set before rows are bound.
 * updateItems and notifyDownloadStateChange are the entry points for list or download changes.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.callback.MyProductDiffCallback
import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import coil.load
import coil.transform.RoundedCornersTransformation
import com.cioccarellia.kite.Kite
import com.brisatia.domain.MyProduct
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.ProductHelper
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.util.Logger
import org.joda.time.Days
import org.joda.time.LocalDate

/**
 * myProductList is changed in place by updateItems, so the caller's list and the adapter's list
 * are the same object. listId is passed to the download queue lookup for every row.
 */
open class MyProductListAdapter(
    private val context: Context?,
    private val myProductList: ArrayList<MyProduct>?,
    private val layoutForItem: Int,
    private val listId: Long) :
    RecyclerView.Adapter<MyProductListAdapter.ViewHolder>() {

    /**
     * Holds the gap between cards, recomputed on every bind from the screen width and cover width;
     * it only carries values within one onBindViewHolder call.
     */
    private var spaceInterval: Int = 0

    //Define theme info
    protected open val productDownloadUncheckedIconRes = R.drawable.ic_product_download_unchecked
    /**
     * These theme values are open so that subclasses can swap icons, cover proportions or the
     * theme without changing the binding logic.
     */
    protected open val productDownloadCheckedIconRes = R.drawable.ic_product_download_checked
    /**
     * Height-to-width ratio of a non-podcast cover image; for example, a 480 px wide cover gets an
     * image 624 px tall.
     */
    protected open val coverImageMultiplier = 1.3
    /**
     * Height-to-width ratio of a podcast card; for example, a 480 px wide card becomes 576 px
     * tall.
     */
    protected open val coverImageMultiplierForPodcast = 1.2
    /**
     * Read once when the adapter is built, so a theme change only shows in adapters created
     * afterwards.
     */
    protected open val currentTheme: BaseTheme = Application.getInstance().appData.currentTheme

    init {
        Logger.d("$this this adapter was created${myProductList?.size} with a list of this size")
    }

    /**
     * Stays null until setListener is called; rows bound while it is null get no click handlers.
     */
    private var listener: MyProductListListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Every row uses the same layout, given by layoutForItem; viewType is ignored.
        val view = LayoutInflater.from(context).inflate(layoutForItem, parent, false)
        return ViewHolder(view)
    }

    override fun getItemId(position: Int): Long {
        // A null list gives 0 as the id.
        return myProductList?.get(position)?.catalogId ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // With a null list getItemCount is 0, so this early return only guards direct calls.
        if (myProductList == null) return
        val myProduct = myProductList[position]

        // The job is looked up again on every bind, so the row always shows the queue's current
        // state; notifyDownloadStateChange relies on this to refresh a row.
        val downloadJobEntity = DownloadQueueSystemService.getByCatalogItem(
            myProduct.product.catalogId, myProduct.product.catalogType, 0,
            listId, myProduct.product.engine
        )

        // obtain download percentage
        val progressPercentage = (downloadJobEntity.subItemsTotalDownloaded.toFloat() / downloadJobEntity.subItemsTotal * 100).toInt()
        // Set only in the DOWNLOADED branch; setupTheme uses it to choose the checked tint for the
        // download icon.
        var downloaded = false

        //Apply the current download state to the buttons
        when(downloadJobEntity.state){
            // After an error, the unchecked download icon is shown again so the user can retry,
            // along with delete.
            DownloadStateEnum.ERROR -> {
                holder.btDownload?.setImageResource(productDownloadUncheckedIconRes)
                holder.btDownload?.visibility = View.VISIBLE
                holder.btStopDownload?.visibility = View.GONE
                holder.btCancel?.visibility = View.GONE
                holder.pbProcess?.visibility = View.GONE
                holder.pbDownloadProgress?.visibility = View.GONE
                holder.btDelete?.visibility = View.VISIBLE
                Logger.d("MyProductListAdapter - Error")
            }
            // PROCESSING and DOWNLOADING show the same controls: stop, the spinner and the
            // percentage bar.
            DownloadStateEnum.PROCESSING -> {
                holder.btDownload?.visibility = View.GONE
                holder.btCancel?.visibility = View.GONE
                holder.btStopDownload?.visibility = View.VISIBLE
                holder.pbProcess?.visibility = View.VISIBLE
                holder.pbDownloadProgress?.visibility = View.VISIBLE
                holder.btDelete?.visibility = View.GONE
                Logger.d("MyProductListAdapter - Processing...")
            }
            DownloadStateEnum.DOWNLOADING -> {
                holder.btDownload?.visibility = View.GONE
                holder.btCancel?.visibility = View.GONE
                holder.btStopDownload?.visibility = View.VISIBLE
                holder.pbProcess?.visibility = View.VISIBLE
                holder.pbDownloadProgress?.visibility = View.VISIBLE
                holder.btDelete?.visibility = View.GONE
                Logger.d("MyProductListAdapter - Downloading...")
            }
            // A queued job has no progress yet, so only the spinner and the stop button are shown,
            // without the percentage bar.
            DownloadStateEnum.ON_QUEUE -> {
                holder.btDownload?.visibility = View.GONE
                holder.btCancel?.visibility = View.GONE
                holder.btStopDownload?.visibility = View.VISIBLE
                holder.pbProcess?.visibility = View.VISIBLE
                holder.pbDownloadProgress?.visibility = View.GONE
                holder.btDelete?.visibility = View.GONE
                Logger.d("MyProductListAdapter - On Queue...")
            }
            DownloadStateEnum.NOT_ON_QUEUE -> {
                //Show the download button
                holder.btDownload?.setImageResource(productDownloadUncheckedIconRes)
                // Series rows never get the download button in this state, so their download has
                // to start from elsewhere.
                if (myProduct.product.isSerie) {
                    holder.btDownload?.visibility = View.GONE
                } else {
                    holder.btDownload?.visibility = View.VISIBLE
                }
                holder.btStopDownload?.visibility = View.GONE
                holder.btCancel?.visibility = View.GONE
                holder.pbProcess?.visibility = View.GONE
                holder.pbDownloadProgress?.visibility = View.GONE
                holder.btDelete?.visibility = View.VISIBLE
            }
            DownloadStateEnum.DOWNLOADED -> {
                //Show the checked download button
                holder.btDownload?.setImageResource(productDownloadCheckedIconRes)
                holder.btDownload?.visibility = View.VISIBLE
                holder.btStopDownload?.visibility = View.GONE
                holder.btCancel?.visibility = View.GONE
                holder.pbProcess?.visibility = View.GONE
                holder.pbDownloadProgress?.visibility = View.GONE
                holder.btDelete?.visibility = View.VISIBLE
                downloaded = true
                Logger.d("MyProductListAdapter - Downloaded")
            }
            // A partly downloaded job keeps its percentage bar visible with no spinner, so the
            // user sees how far it got and can resume.
            DownloadStateEnum.DOWNLOADED_PARTIAL -> {
                //Show the download button
                holder.btDownload?.setImageResource(productDownloadUncheckedIconRes)
                holder.btDownload?.visibility = View.VISIBLE
                holder.btStopDownload?.visibility = View.GONE
                holder.btCancel?.visibility = View.GONE
                holder.pbProcess?.visibility = View.GONE
                holder.pbDownloadProgress?.visibility = View.VISIBLE
                holder.btDelete?.visibility = View.VISIBLE
            }
            else -> {
                //Show the download button
                holder.btDownload?.setImageResource(productDownloadUncheckedIconRes)
                if (myProduct.product.isSerie) {
                    holder.btDownload?.visibility = View.GONE
                } else {
                    holder.btDownload?.visibility = View.VISIBLE
                }
                holder.btCancel?.visibility = View.GONE
                holder.pbProcess?.visibility = View.GONE
                holder.pbDownloadProgress?.visibility = View.GONE
                holder.btDelete?.visibility = View.VISIBLE
                Logger.d("MyProductListAdapter - Unknown")
            }
        }

        //Click events
        if (listener != null) {
            // Each handler reads the item at click time through absoluteAdapterPosition and
            // getOrNull. After the list changes the click follows the row's current position, and
            // an out-of-range position (such as -1) does nothing.
            holder.cvMyProduct?.setOnClickListener {
                myProductList.getOrNull(holder.absoluteAdapterPosition)?.let { item -> listener?.onItemClick(holder.itemView, item) }
            }

            // The meaning of the download button is fixed at bind time: it starts a download
            // unless the job was DOWNLOADED, in which case it asks to remove the download.
            holder.btDownload?.let { btDownload->
                if (downloadJobEntity.state != DownloadStateEnum.DOWNLOADED) {
                    btDownload.setOnClickListener {
                        myProductList.getOrNull(holder.absoluteAdapterPosition)?.let { item -> listener?.onDownloadClick(btDownload, item) }
                    }
                } else {
                    btDownload.setOnClickListener {
                        myProductList.getOrNull(holder.absoluteAdapterPosition)?.let { item -> listener?.onRemoveClick(btDownload, item) }
                    }
                }
            }

            holder.btDelete?.let { btDelete->
                btDelete.setOnClickListener {
                    myProductList.getOrNull(holder.absoluteAdapterPosition)?.let { item -> listener?.onDeleteClick(btDelete, item) }
                }
            }

            holder.btOptions?.let { btOptions ->
                btOptions.setOnClickListener {
                    myProductList.getOrNull(holder.absoluteAdapterPosition)?.let { item -> listener?.onOptionsClick(btOptions, item) }
                }
            }

            holder.btShare?.let { btShare ->
                btShare.setOnClickListener {
                    myProductList.getOrNull(holder.absoluteAdapterPosition)?.let { item -> listener?.onShareClick(btShare, item) }
                }
            }

            holder.btStopDownload?.let { btStopDownload ->
                btStopDownload.setOnClickListener {
                    // The stop button reports onCancelClick, not a separate stop callback.
                    myProductList.getOrNull(holder.absoluteAdapterPosition)?.let { item -> listener?.onCancelClick(btStopDownload, item) }
                }
            }
        }

        //Bind the expiration date
        holder.tvExpiration?.let {
            // The notice is shown only when the product asks for it and has an expiration date;
            // otherwise it is hidden, so a recycled row does not keep the previous text.
            if (myProduct.product.notifyExpiration) {
                val expirationDate = myProduct.product.expireDate
                if (expirationDate != null) {
                    // Whole days from today to the expiration date. A date 10 days ahead gives 10,
                    // and a past date gives a negative number.
                    val daysToExpire = Days.daysBetween(LocalDate(), LocalDate(expirationDate)).days
                    val expirationMessage = Kite.string.get(R.string.my_product_expire_date, daysToExpire.toString())
                    it.text = expirationMessage
                    it.visibility = View.VISIBLE
                } else {
                    it.visibility = View.GONE
                }
            } else {
                it.visibility = View.GONE
            }
        }

        //Bind the download progress
        holder.pbDownloadProgress?.let {
            // The bar is given the percentage on every bind, even when it is hidden.
            it.progress = progressPercentage
        }

        //Accessibility description
        holder.itemView.contentDescription = myProduct.product.title

        // The cover is loaded by Coil once the card size and corner radius are known.
        val coverImageUrl = AppUtil.getProductUrl(myProduct.product)

        val coverWidth: Int
        // The cover width comes from the screen width minus spacingValue times proportion, divided
        // by the number of covers per row. For example, a 1080 px screen, a spacing of 40 and a
        // proportion of 3 with 2 covers gives (1080 - 120) / 2 = 480.
        if(Application.getInstance().appData.isTablet){
            //DO for tablet
            val proportion = Kite.integer.get(R.integer.my_product_spacing_proportion_tablet)
            val numOfCoversInCarousel = Kite.integer.get(R.integer.my_product_carousel_space_covers_tablet)
            val spacingValue = Kite.dimension.get(R.dimen.my_product_spacing_value_tablet)
            coverWidth = ((UIUtil.getScreenWidth() - (spacingValue * proportion)) / numOfCoversInCarousel).toInt()

            if (EnvironmentUtil.canApplyEqualSpacing) {
                // Four covers per row and five equal gaps. A 1000 px screen with 200 px covers
                // gives (1000 - 800) / 5 = 40. Outer cards get the full gap on their outer side
                // and half on the inner side, so two neighbouring halves add up to one full gap.
                spaceInterval = ((UIUtil.getScreenWidth() - (coverWidth * 4)) /5).toInt()
                val params = holder.clMyProduct?.layoutParams as FrameLayout.LayoutParams?

                when {
                    // The position modulo 4 picks the column: 0 is left, 1 and 2 are middle, and 3
                    // is right.
                    holder.absoluteAdapterPosition % 4 == 0 -> { //Left
                        params?.setMargins(spaceInterval, spaceInterval, (spaceInterval / 2), 0)
                        holder.clMyProduct?.layoutParams = params
                    }
                    (holder.absoluteAdapterPosition % 4 == 1 || holder.absoluteAdapterPosition % 4 == 2) -> {//Center
                        params?.setMargins(spaceInterval /2, spaceInterval, spaceInterval /2, 0)
                        holder.clMyProduct?.layoutParams = params
                    }
                    else -> {
                        params?.setMargins(spaceInterval / 2, spaceInterval, spaceInterval, 0)//Right
                        holder.clMyProduct?.layoutParams = params
                    }
                }
            } else {
                // In this mode the gap is taken from five cover widths, and the top margin is half
                // a gap instead of a full one.
                spaceInterval = ((UIUtil.getScreenWidth() - (coverWidth * 5)) /5).toInt()
                val params = holder.clMyProduct?.layoutParams as FrameLayout.LayoutParams?

                when {
                    holder.absoluteAdapterPosition % 4 == 0 -> { //Left
                        params?.setMargins(spaceInterval, spaceInterval/ 2, spaceInterval / 2, 0)
                        holder.clMyProduct?.layoutParams = params
                    }
                    (holder.absoluteAdapterPosition % 4 == 1 || holder.absoluteAdapterPosition % 4 == 2) -> {//Center
                        params?.setMargins(spaceInterval /2, spaceInterval/ 2, spaceInterval /2, 0)
                        holder.clMyProduct?.layoutParams = params
                    }
                    else -> {//Right
                        params?.setMargins(spaceInterval / 2, spaceInterval / 2, spaceInterval, 0)
                        holder.clMyProduct?.layoutParams = params
                    }
                }
            }
        } else {
            //DO for phone
            //do the calculation to part the width and space interval
            val proportion = Kite.integer.get(R.integer.my_product_spacing_proportion)
            val numOfCoversInCarousel = Kite.integer.get(R.integer.my_product_space_covers)
            val spacingValue = Kite.dimension.get(R.dimen.my_product_spacing_value)
            coverWidth = ((UIUtil.getScreenWidth() - (spacingValue * proportion)) / numOfCoversInCarousel).toInt()

            // Two columns with three gaps. A 1080 px screen with 480 px covers gives (1080 - 960)
            // / 3 = 40. An even position gets 40 on the left and 20 on the right, and an odd
            // position the mirror image, so the centre gap is also 40.
            spaceInterval = ((UIUtil.getScreenWidth() - (coverWidth * 2)) /3).toInt()
            val params = (holder.clMyProduct?.layoutParams as FrameLayout.LayoutParams?)

            // An even position is the left column and an odd position is the right column.
            if (holder.absoluteAdapterPosition % 2 == 0) {
                params?.setMargins(spaceInterval, spaceInterval, (spaceInterval / 2), 0)
                holder.clMyProduct?.layoutParams = params
            } else {
                params?.setMargins(spaceInterval / 2, spaceInterval, spaceInterval, 0)
                holder.clMyProduct?.layoutParams = params
            }
        }

        //Bind the cover image
        holder.cvMyProduct?.let { cvMyProduct ->
            var cornerRadius = 0

            //For podcasts, use a different cover aspect ratio
            if (ProductHelper.isPodcastType(myProduct.product)) {
                // Podcast cards are sized as a whole, 1.2 times as tall as they are wide, and the
                // image inside keeps its layout height.
                cvMyProduct.layoutParams.width = coverWidth
                cvMyProduct.layoutParams.height = (coverWidth * coverImageMultiplierForPodcast).toInt()
                //Apply other corners
                cornerRadius = holder.itemView.resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner_for_podcast)

            } else {
                // The width and height are set on every bind because holders are recycled between
                // podcast and non-podcast rows.
                cvMyProduct.layoutParams.width = coverWidth
                // The card's height goes back to its layout value, and only the image height is set here.
                holder.cvMyProductDefaultHeight?.let { cvMyProduct.layoutParams.height = it }
                // Only the image is stretched to 1.3 times the width; the card keeps the height
                // captured when the holder was created.
                holder.ivProduct?.layoutParams?.height = (coverWidth * coverImageMultiplier).toInt()
                //Apply normal corners
                cornerRadius = holder.itemView.resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner)
            }

            // Coil
            holder.ivProduct?.load(coverImageUrl){
                // The placeholder is recoloured grey while loading, but a failed load shows the
                // same drawable with no recolouring.
                placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                error(R.drawable.ic_product_placeholder)
                // The rounding is applied to the image itself with the radius chosen above, so
                // podcast and book covers can have different corners.
                transformations(RoundedCornersTransformation(cornerRadius.toFloat()))
            }

        }

        //Apply themes
        setupTheme(holder, downloaded)
    }

    //  Returns the size of the list or zero if it can't be found
    override fun getItemCount(): Int {
        return myProductList?.size ?: 0
    }

    /**
     * Listener for clicks on the item and its buttons
     */
    interface MyProductListListener {
        /**
         * onDownloadClick and onRemoveClick both come from the download button, depending on
         * whether the job was DOWNLOADED at bind time.
         */
        fun onDownloadClick(view: View, myProduct: MyProduct)
        fun onRemoveClick(view: View, myProduct: MyProduct)
        fun onDeleteClick(view: View, myProduct: MyProduct)
        fun onItemClick(view: View, myProduct: MyProduct)
        fun onShareClick(view: View, myProduct: MyProduct)
        fun onOptionsClick(view: View, myProduct: MyProduct)
        fun onCancelClick(view: View, myProduct: MyProduct)
    }

    /**
     * Setup listener
     */
    fun setListener(listener: MyProductListListener) {
        // Only rows bound after this call get click handlers, so set it before the list is shown
        // or rebind afterwards.
        this.listener = listener
    }

    /**
     * Method to update the list given a new one
     */
    fun updateItems(
        newItems: ArrayList<MyProduct>
    ) {
        // Updates are ignored when the adapter was built with a null list.
        Logger.d("[MyProductsListViewAdapter : updateItems] Atualizando a lista de produtos...")
        if (myProductList == null) return

        // The diff compares the current contents with the new list before the contents are
        // replaced; MyProductDiffCallback decides which items match.
        val diffCallback = MyProductDiffCallback(myProductList, newItems)
        val diffResult = DiffUtil.calculateDiff(diffCallback)

        // The change notices are sent first, and the list is then filled with newItems in place,
        // so the caller's list reference stays valid.
        diffResult.dispatchUpdatesTo(this) //Notify what items have changed
        myProductList.clear()
        myProductList.addAll(newItems)
        Logger.d("[MyProductsListViewAdapter : updateItems] Lista atualizada")
    }

    /**
     * Rebinds only the first row whose catalogId matches, which makes onBindViewHolder read the
     * job state again. An unknown id does nothing.
     */
    fun notifyDownloadStateChange(catalogId: Long) {
        if (myProductList == null) return
        for (myProduct in myProductList) {
            if (myProduct.catalogId == catalogId) {
                val position = myProductList.indexOf(myProduct)
                // This guards against indexOf not finding the item, which returns -1.
                if (position > -1) {
                    notifyItemChanged(position)
                }
                break
            }
        }
    }

    /**
     * Provide a reference to the views for each data item
     *
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        //Define views here
        var ivProduct: ImageView? = itemView.findViewById(R.id.ivProduct)
        var btDownload: AppCompatImageButton? = itemView.findViewById(R.id.btDownload)
        var btDelete: AppCompatImageButton? = itemView.findViewById(R.id.btDelete)
        var btShare: AppCompatImageButton? = itemView.findViewById(R.id.btShare)
        var btOptions: AppCompatImageButton? = itemView.findViewById(R.id.btOptions)
        var btCancel: AppCompatImageButton? = itemView.findViewById(R.id.btCancel)
        var pbProcess: ProgressBar? = itemView.findViewById(R.id.pbProcess)
        var pbDownloadProgress: ProgressBar? = itemView.findViewById(R.id.pbDownloadProgress)
        var cvMyProduct: CardView? = itemView.findViewById(R.id.cvMyProduct)
        /**
         * The card's layout height is captured once, at creation, so later binds can restore it
         * after a podcast bind has changed it.
         */
        val cvMyProductDefaultHeight: Int? = cvMyProduct?.layoutParams?.height
        /**
         * Its layout params are cast to FrameLayout.LayoutParams when grid margins are set, so the
         * layout has to place it in a FrameLayout for margins to apply.
         */
        var clMyProduct: ConstraintLayout? = itemView.findViewById(R.id.clMyProduct)
        var tvExpiration: TextView? = itemView.findViewById(R.id.tvExpiration)
        var btStopDownload: AppCompatImageButton? = itemView.findViewById(R.id.btStopDownload)

        init {
            // The share button is hidden once per holder, when the holder is built. No bind shows
            // it again, so this applies to the whole list.
            if(!EnvironmentUtil.canShareContent){
                btShare?.visibility = View.GONE
            }
        }
    }

    /**
     * Applies theme to the UI elements
     **/
    protected open fun setupTheme(holder: ViewHolder, downloaded: Boolean){
        //Apply themes
        val btnColor: Int = currentTheme.myProductsItemButtonColor
        // The checked colour is used only for the download icon of a DOWNLOADED job; every other
        // button gets the normal button colour.
        val btnCheckedColor: Int = currentTheme.myProductsItemCheckedButtonColor
        //On card
        holder.cvMyProduct?.setCardBackgroundColor(Kite.color.get(currentTheme.myProductsItemBackgroundColor))
        //Download
        holder.btDownload?.drawable?.setColorFilter(PorterDuffColorFilter(Kite.color.get(if (!downloaded) btnColor else btnCheckedColor), PorterDuff.Mode.SRC_ATOP))
        //Removal
        holder.btDelete?.drawable?.setColorFilter(PorterDuffColorFilter(Kite.color.get(btnColor), PorterDuff.Mode.SRC_ATOP))
        //Options
        holder.btOptions?.drawable?.setColorFilter(PorterDuffColorFilter(Kite.color.get(btnColor), PorterDuff.Mode.SRC_ATOP))
        //Cancel download
        holder.btCancel?.drawable?.setColorFilter(PorterDuffColorFilter(Kite.color.get(btnColor), PorterDuff.Mode.SRC_ATOP))
        //Share
        holder.btShare?.drawable?.setColorFilter(PorterDuffColorFilter(Kite.color.get(btnColor), PorterDuff.Mode.SRC_ATOP))
        //Progress
        holder.pbDownloadProgress?.progressDrawable?.setColorFilter(PorterDuffColorFilter(Kite.color.get(currentTheme.myProductsDownloadProgressColor), PorterDuff.Mode.SRC_IN))
        //Circle
        holder.pbProcess?.indeterminateDrawable?.setColorFilter(PorterDuffColorFilter(Kite.color.get(currentTheme.myProductsItemInfiniteProgressBarColor), PorterDuff.Mode.SRC_IN))
    }
}
