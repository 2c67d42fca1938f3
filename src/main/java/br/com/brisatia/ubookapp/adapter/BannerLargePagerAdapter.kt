/*
 * Supplies ViewPager pages for a list of featured banners. Each page is an inflated frame holding
 * an image and a progress bar, and the bar stays visible until Coil finishes loading.
 * instantiateItem adds the page view to the container and returns that same view as the page key;
 * isViewFromObject matches the key by identity, and destroyItem removes it. The spinner tint comes
 * from the theme unless setProgressBarColor changes it, and image taps reach the optional listener
 * through onBannerItemClick.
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

open class BannerLargePagerAdapter(private val featuredDataObjects: ArrayList<FeaturedDataBanner>?) : PagerAdapter() {

    /**
     * Passed to Kite.color.get, so it holds a color resource reference, not a resolved color. It
     * is read only when a page is created, so changing it affects later pages only.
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

    override fun getCount(): Int {
        // Returning 0 for a null list means the pager never calls instantiateItem, which is why
        // the non-null assertion there holds.
        return featuredDataObjects?.size ?: 0
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var inflater = LayoutInflater.from(Application.getInstance())
        // Inflated without a parent and then added to the container explicitly on the next line.
        val view = inflater.inflate(getLayoutForBannerLoadableImage(), null) as FrameLayout
        container.addView(view)

        val imageView = view.findViewById<ImageView>(R.id.image)
        imageView.contentDescription = featuredDataObjects!![position].product.title
        imageView.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // position is captured when the page is built, so it refers to the right banner
                // only while the list stays unchanged.
                onBannerItemClick(featuredDataObjects[position])
            }
        })

        val bar = view.findViewById<ProgressBar>(R.id.imageProgress)
        bar.contentDescription = Kite.string.get(R.string.accessibility_loading)
        // MULTIPLY blends the tint with the spinner's own colors rather than painting over them.
        bar.indeterminateDrawable.setColorFilter(
            PorterDuffColorFilter(Kite.color.get(progressBarColor), PorterDuff.Mode.MULTIPLY))


        var imageURL = featuredDataObjects[position].image
        if (imageView != null) {
            val builder = ImageRequest
                .Builder(imageView.context)
                .data(imageURL)
                .target(imageView)

            builder.error(R.drawable.ic_product_placeholder)
            // Both success and error reveal the image and hide the spinner; on error the image
            // shows ic_product_placeholder. Start and cancel leave the spinner as it is.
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

    override fun getPageWidth(position: Int): Float {
        // Example: with banner_cols 2, each page takes half the pager width, so two banners show
        // side by side.
        return 1 / Application.getInstance().resources.getInteger(R.integer.banner_cols).toFloat()
    }

    private fun getLayoutForBannerLoadableImage(): Int {
        return R.layout.banner_large_loadable_image
    }

    protected fun getDrawableForHighlightBannerImage(): Int {
        return R.drawable.touch_highlight
    }
}
