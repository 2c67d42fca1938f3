/*
 * Feeds featured banners to a ViewPager. Each page is a frame whose image loads through Coil while
 * a themed progress bar spins, and the bar is hidden once the load succeeds or fails. The view
 * built in instantiateItem is both attached to the container and returned as the page key, and
 * isViewFromObject and destroyItem both depend on that identity. Image taps go through
 * onBannerItemClick to the optional listener.
 */
package br.com.brisatia.ubookapp.adapter

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.viewpager.widget.PagerAdapter
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.OnSingleClickListener
import coil.Coil
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.cioccarellia.kite.Kite
import com.brisatia.domain.FeaturedDataBanner

open class BannerPagerAdapter(private val featuredDataObjects: ArrayList<FeaturedDataBanner>?) : PagerAdapter() {

    /**
     * Treated as a color resource by Kite.color.get. It is applied only to pages created after it
     * is set.
     */
    private var progressBarColor: Int = 0

    var listener: BannerPagerAdapterListener? = null

    interface BannerPagerAdapterListener {
        fun onBannerPagerItemClick(banner: FeaturedDataBanner)
    }
    init {
        val currentTheme = Application.getInstance().appData.currentTheme
        progressBarColor = currentTheme.loadingAnimationColor
    }

    fun setProgressBarColor(progressBarColor: Int) {
        this.progressBarColor = progressBarColor
    }

    /**
     * A null list yields zero pages, so instantiateItem never runs with a null list.
     */
    override fun getCount(): Int {
        return featuredDataObjects?.size ?: 0
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var inflater = LayoutInflater.from(Application.getInstance())
        val view = inflater.inflate(getLayoutForBannerLoadableImage(), null) as FrameLayout
        container.addView(view)

        val imageView = view.findViewById<ImageView>(R.id.image)
        imageView.contentDescription = featuredDataObjects!![position].product.title
        imageView.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // Uses the position captured at creation, so the list must not change while this
                // page is alive.
                onBannerItemClick(featuredDataObjects[position])
            }
        })

        val bar = view.findViewById<ProgressBar>(R.id.imageProgress)
        bar.contentDescription = Kite.string.get(R.string.accessibility_loading)
        // The tint is multiplied into the indeterminate drawable's colors.
        bar.indeterminateDrawable.setColorFilter(
            PorterDuffColorFilter(Kite.color.get(progressBarColor), PorterDuff.Mode.MULTIPLY))


        var imageURL = featuredDataObjects[position].image
        if (imageView != null) {
            val builder = ImageRequest
                .Builder(imageView.context)
                .data(imageURL)
                .target(imageView)

            builder.error(R.drawable.ic_product_placeholder)
            // The spinner is cleared only on success or error. A failed load falls back to
            // ic_product_placeholder.
            builder.listener(object :ImageRequest.Listener{
                override fun onCancel(request: ImageRequest) {
                }
                override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                    imageView.visibility = View.VISIBLE
                    bar.visibility = View.GONE
                }

                override fun onError(request: ImageRequest, result: ErrorResult) {
                    imageView.visibility = View.VISIBLE
                    bar.visibility = View.GONE
                }

                override fun onStart(request: ImageRequest) {
                }
            })
            Coil.imageLoader(imageView.context).enqueue(builder.build())
        }

        return view
    }

    protected fun onBannerItemClick(banner: FeaturedDataBanner?) {
        banner?.let { item ->
            listener?.onBannerPagerItemClick(item)
        }
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * Example: with banner_cols 3, each page is one third of the pager width.
     */
    override fun getPageWidth(position: Int): Float {
        return 1 / Application.getInstance().resources.getInteger(R.integer.banner_cols).toFloat()
    }

    protected fun getDrawableForHighlightBannerImage(): Int {
        return R.drawable.touch_highlight
    }
    /**
     * The inflated layout must contain views with ids image and imageProgress, which
     * instantiateItem looks up.
     */
    protected fun getLayoutForBannerLoadableImage(): Int {
        return R.layout.banner_loadable_image
    }
}
