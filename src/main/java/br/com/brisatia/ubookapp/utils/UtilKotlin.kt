package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.RadioImageTypeEnum
import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.util.Logger
import java.util.Locale

class UtilKotlin {

    companion object {

        private const val lineReadMore = 4
        private const val lineMaxReadMore = 30

        private var more: String? = null
        private var less: String? = null

        @JvmStatic
        fun addFragment(fragment: Fragment?, fm: FragmentManager){
            fragment?.let {
                fm.beginTransaction()
                    .setMaxLifecycle(fm.primaryNavigationFragment!!, Lifecycle.State.STARTED)
                    .add(R.id.fragment_placeholder, fragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss()
            }
        }

        /**
         * Return an image URL according to trn configuration.
         */
        @JvmStatic
        fun getRadioImageUrl(imageName: String?, type: String?, context: Context?): String {
            var imageType = ""
            var width = 0F
            var height = 0F
            val density = if (context != null) getDensity(context) else 1.0f
            when (type) {
                "THUMBNAIL" -> {
                    imageType = RadioImageTypeEnum.THUMBNAIL.value
                    // A thumbnail at density 2 asks for 320x200 pixels.
                    width = 160 * density
                    height = 100 * density
                }
                "COVER" -> {
                    imageType = RadioImageTypeEnum.COVER.value
                    width = 800 * density
                    height = width
                }
                "FEATURED_THUMBNAIL" -> {
                    imageType = RadioImageTypeEnum.FEATURED_THUMBNAIL.value
                    width = 334 * density
                    height = 100 * density
                }
            }

            val marketplaceMediaUrl = MarketplaceHelper.getMarketplaceMediaUrl()

            // An unknown or null type leaves imageType empty and the size at 0x0, so the URL then
            // has an empty path segment.
            val imageUrl = marketplaceMediaUrl + "/catalog/" + imageType + "/" + width.toInt() + "x" + height.toInt() + "/" + imageName

            Logger.v("[AppUtil : getRadioImageUrl] Image to download (" + width.toInt() + "x" + height.toInt() + "): " + imageUrl)

            return imageUrl
        }

        /**
         * Return an image URL according to trn configuration whit density default == 1F.
         */
        @JvmStatic
        fun getRadioImageUrlWhitDensityDefault(imageName: String?, type: String): String{
            return getRadioImageUrl(imageName, type, null)
        }

        private fun getDensity(context: Context): Float{
            val densityDpiScreen = context.resources.displayMetrics.density

            // Density is snapped down to 1, 2 or 3 so only three image sizes are requested; 2.625
            // gives 2, and anything above 3 gives 3.
            if(densityDpiScreen >= 3F){
                return 3F
            }
            if(densityDpiScreen >= 2F){
                return 2F
            }
            return 1F
        }

        /**
         * Draw circle according with percent in the image of bookcover.
         */
        @JvmStatic
        fun paintCircleImage(imageView: ImageView, percent: Int, colorInt: Int, context: Context) {

            val bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val paint = Paint()

            //Evita aparecer o circulo completo, quando estiver 0%
            var mPercent = percent
            // A 0 percent value is drawn as 2 percent so a short arc shows rather than nothing.
            if (percent == 0) {
                mPercent = 2
            }

            paint.color = Kite.color[colorInt]!!
            paint.strokeWidth = 20F
            val rect = RectF()
            paint.style = Paint.Style.STROKE
            // The 10 px inset on the 300 px bitmap keeps the 20 px stroke, which is centered on
            // the edge of the rectangle, inside the bitmap.
            rect.set(10F, 10F, 290F, 290F)
            // The arc starts at 270 degrees, which is the top of the circle in canvas angles, and
            // sweeps clockwise; 50 percent gives a 180 degree sweep.
            canvas.drawArc(rect, 270F, mPercent * 360F / 100, false, paint)
            paint.strokeWidth = 0F

            imageView.background = BitmapDrawable(context.resources, bitmap)
        }

        /**
         * Method responsible for choosing which way of describing the product will be used
         *
         * @param product - product data
         * @return string - description
         */
        @JvmStatic
        fun descriptionContextSecondType(product: Product): String {
            return descriptionProductContentTypeSecondEnum(product)
        }

        /**
         * Checks if product type is eBook type.
         */
        @JvmStatic
        fun isEbookType(product: Product?): Boolean {
           // The comparison uppercases the content type from ProductHelper using the default
           // locale, so it relies on that locale's case rules; a null product throws.
           return ProductHelper.getContentTypeFromCatalogType(product!!.catalogType).uppercase(Locale.getDefault()) == "EBOOK"
        }

        /**
         * Checks if product type is uplay type.
         */
        @JvmStatic
        fun isUPlayType(product: Product?): Boolean {
            return ProductHelper.getContentTypeFromCatalogType(product!!.catalogType).uppercase(Locale.getDefault()) == "UPLAY"
        }

        /**
         * Checks if product type is newsstand type.
         */
        @JvmStatic
        fun isNewsstandType(product: Product?): Boolean {
            return ProductHelper.getContentTypeFromCatalogType(product!!.catalogType).uppercase(Locale.getDefault()) == "NEWSSTAND"
        }

        /**
         * Method responsible for detailing the type of product
         *
         * @param product - product data
         * @return string - 2nd way to describe the product
         */
        @JvmStatic
        fun descriptionProductContentTypeSecondEnum(product: Product): String {
            val catalogType = product.catalogType

            if (catalogType != null) {
                when (catalogType) {
                    "book" ->
                        return Kite.string[R.string.description_product_content_type_audiobooks]
                    "uplay" -> return if (EnvironmentHelper.isBrisatiaGo()) {
                        Kite.string[R.string.description_product_content_type_audiobooks]
                    } else {
                        //Checks if it's a serie or just a documentary
                        if (product.serieId == 0L && !product.isSerie) {
                            Kite.string[R.string.description_product_content_type_documentaries]
                        } else {
                            Kite.string[R.string.description_product_content_type_series]
                        }
                    }
                    "podcast" ->
                        return Kite.string[R.string.description_product_content_type_podcasts]
                    "ebook" ->
                        return Kite.string[R.string.description_product_content_type_ebooks]
                    "newspaper", "magazine", "ebook-magazine", "ebook-newspaper" ->
                        return Kite.string[R.string.description_product_content_type_newsstand]
                    "abridgment" ->
                        return Kite.string[R.string.description_product_content_type_abridgments]
                }
            }

            // A null or unlisted catalogType gives an empty string.
            return ""
        }

        /**
         * Toggles textViewValue between the collapsed text with "More" and the full text.
         * @param value it full string shown when expanded.
         * @param textViewValue it object TextView from screen "BookDescription".
         * @param textViewReadLess it object TextView less View.
         * @param readMore it string of "More".
         */
        fun readMore(value:String, lineReadMore:Int, lineReadLess:Int, textViewValue: TextView, textViewReadLess: TextView, vReadMore:View, readMore: String){

            val readMoreSuffix: String = " $readMore"

            textViewValue.maxLines = lineReadMore.toInt()
            vReadMore.setOnClickListener {
                // maxLines doubles as the expanded/collapsed state: equal to lineReadMore means
                // collapsed, so lineReadMore and lineReadLess must differ or neither click can
                // change the state.
                if (textViewValue.maxLines == lineReadMore.toInt()) {
                    textViewValue.text = value
                    textViewValue.maxLines = lineReadLess.toInt()
                    textViewReadLess.visibility = View.VISIBLE
                }
            }

            textViewReadLess.setOnClickListener {
                if (textViewValue.maxLines != lineReadMore.toInt()) {
                    // Restores the collapsed text saved by addColor and recolors it, because
                    // tag.toString() drops the spans.
                    textViewValue.text = textViewValue.tag.toString()
                    addColor(textViewValue, textViewValue.text.toString(), readMoreSuffix)
                    textViewValue.maxLines = lineReadMore.toInt()
                    textViewReadLess.visibility = View.INVISIBLE
                }
            }
            textViewReadLess.visibility = View.INVISIBLE
        }

        /**
         * Show only the first lines and Read More.
         * @param tvChapterSynopsis it object TextView from screen "BookDescription".
         * @param synopsis it synopsis text in HTML.
         * @param tvReadLess it object TextView less View.
         */
        @JvmStatic
        fun synopsisView (tvChapterSynopsis:TextView, tvReadLess: TextView, synopsis: String, vReadMore: View){

            //Load values resource
            more = " " +Kite.string[R.string.viewMore]
            less = " " +Kite.string[R.string.viewLess]

            // From API level 24 on, compact HTML mode is used; older levels fall back to the
            // one-argument fromHtml call.
            val textSynopsis: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(synopsis, Html.FROM_HTML_MODE_COMPACT).toString().also { tvChapterSynopsis.text = it }
            } else {
                Html.fromHtml(synopsis).toString().also { tvChapterSynopsis.text = it }
            }

            //Change tvChapterSynopsis less color
            tvReadLess.setTextColor(Kite.color[Application.instance.appData.currentTheme.readMoreColor]!!)

            //To show view more, with button '...' get view tree, after draw
            tvChapterSynopsis.viewTreeObserver.addOnPreDrawListener(
                object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        // The listener removes itself first so the layout check runs once; later
                        // redraws after the text changes would otherwise truncate the text again.
                        tvChapterSynopsis.viewTreeObserver.removeOnPreDrawListener(this)
                        tvReadLess.text = less
                        // lineCount is only reliable once the text has been laid out, which is why
                        // this runs in onPreDraw rather than straight after setting the text.
                        if (tvChapterSynopsis.lineCount > lineReadMore) {
                            addShowMoreDots(tvChapterSynopsis, lineReadMore, more.orEmpty())
                            readMore(textSynopsis, lineReadMore, lineMaxReadMore, tvChapterSynopsis, tvReadLess, vReadMore, more.orEmpty())
                            vReadMore.visibility = View.VISIBLE
                        } else {
                            vReadMore.visibility = View.GONE
                            tvReadLess.visibility = View.GONE
                        }
                        // Returning true lets this frame draw; the text changes above trigger a
                        // new layout pass.
                        return true
                    }
                })

        }

        /**
         * Keeps the first lines of the TextView, adds "..." and "More" and colors the "More" part.
         * @param tvStringHolder it object TextView from screen "BookDescription".
         * @param readMore it string of "More".
         */
        fun addShowMoreDots(tvStringHolder: TextView, lineReadMore: Int, readMore:String){

            val readMoreSuffix: String = " $readMore"
            var textReadMore = ""
            var numberLine = 0
            var indexTextSelect = 2

            // Only the first lineReadMore lines are kept; getLineStart and getLineEnd need the
            // layout, so this must run after layout and assumes the text has at least that many
            // lines, as synopsisView checks.
            for (lineIndex in 0 until lineReadMore) {
                val lineStart = tvStringHolder.layout.getLineStart(lineIndex)
                val lineEnd = tvStringHolder.layout.getLineEnd(lineIndex)
                val cellTextViewLine = tvStringHolder.text.subSequence(lineStart, lineEnd)

                if (numberLine < lineReadMore) {
                    //Verify if it is last line
                    if (lineIndex == lineReadMore - 1) {
                        //Cut the last line at the first space after its second character
                        var cellTextViewLineTrim = cellTextViewLine.toString().trimIndent()

                        if(cellTextViewLineTrim.toString().length > indexTextSelect) {
                            do {
                                if(cellTextViewLineTrim.toString().substring(indexTextSelect, indexTextSelect+1) != " ") {
                                    indexTextSelect++
                                } else { break }
                            }while (cellTextViewLineTrim.length > indexTextSelect)
                        }

                        // If no space is found the index reaches the line length, and the last
                        // line is dropped entirely instead of being cut.
                        if(cellTextViewLineTrim != "" && cellTextViewLineTrim.length > indexTextSelect) {
                            cellTextViewLineTrim = cellTextViewLineTrim.toString().substring(0,indexTextSelect)
                            textReadMore += cellTextViewLineTrim
                        }

                        numberLine++
                    } else {
                        textReadMore += cellTextViewLine
                        numberLine++
                    }
                }
            }

            // An empty result gets no "..." or suffix; addColor then runs on the empty string with
            // a longer suffix, giving negative span offsets.
            if (textReadMore.isNotEmpty()) {
                textReadMore += "..."
                textReadMore += readMoreSuffix
            }

            addColor(tvStringHolder, textReadMore, readMoreSuffix)

        }

        /**
         * Colors the "More" part at the end of the text and sets it as spannable text of the textView.
         * @param tvStringHolder it object TextView from screen "BookDescription".
         * @param textReadMore it full string to show.
         * @param readMoresString it string of "More".
         */
        private fun addColor(tvStringHolder: TextView, textReadMore: String, readMoresString: String){
            val spannableString = SpannableString(textReadMore)
            // The span ranges assume textReadMore ends with readMoresString, which is " " plus the
            // label; with readMoresString = " More" and textReadMore = "abc... More" (length 11),
            // more = 6 and the color starts at 7, so the color covers "More" but not its leading
            // space.
            val more = textReadMore.length - readMoresString.length
            val labelStart = more + 1
            spannableString.setSpan(
                null, labelStart,
                textReadMore.length, 0)
            spannableString.setSpan(
                RelativeSizeSpan(1f), labelStart + 1, textReadMore.length - 1, 0)
            spannableString.setSpan(
                ForegroundColorSpan(Kite.color[Application.instance.appData.currentTheme.readMoreColor]!!),
                labelStart, textReadMore.length, 0)

            //Transform String in TextView
            tvStringHolder.movementMethod = LinkMovementMethod.getInstance()
            tvStringHolder.setText(spannableString, TextView.BufferType.SPANNABLE)
            // The colored text is stored in the tag so the "less" click in readMore can restore
            // the collapsed form; readMore reads tag.toString(), so addColor must have run on this
            // view before that click.
            tvStringHolder.tag = tvStringHolder.text
        }

        /**
         * This method converts dp unit to equivalent pixels, depending on device density.
         */
        @JvmStatic
        fun convertDpToPixel(densityDpiScreen: Float, dp: Float): Float {
            return dp * densityDpiScreen
        }

        /**
         * This method converts pixels to equivalent dp unit, depending on device density.
         */
        @JvmStatic
        fun convertPixelsToDp(densityDpiScreen: Float, px: Float): Float{
            return px / densityDpiScreen
        }

        /**
         * To put alpha image in bookcover, when scroll, and image disappear
         */
        @JvmStatic
        fun putAlphaImage(interval: Int): Float{
            var alpha = 0f

            // Alpha falls in 0.05 steps for each 100 units of interval and stays at 0.30 from 1500
            // on; the 1100 to 1199 band returns 0.55.
            if (interval < 100){
                alpha = 1f
            }else if (interval < 200){
                alpha = 0.95f
            }else if (interval < 300){
                alpha = 0.90f
            }else if (interval < 400){
                alpha = 0.85f
            }else if (interval < 500){
                alpha = 0.80f
            }else if (interval < 600){
                alpha = 0.75f
            }else if (interval < 700){
                alpha = 0.70f
            }else if (interval < 800){
                alpha = 0.65f
            }else if (interval < 900){
                alpha = 0.60f
            }else if (interval < 1000){
                alpha = 0.55f
            }else if (interval < 1100){
                alpha = 0.50f
            }else if (interval < 1200){
                alpha = 0.55f
            }else if (interval < 1300){
                alpha = 0.45f
            }else if (interval < 1400){
                alpha = 0.40f
            }else if (interval < 1500){
                alpha = 0.35f
            }else{
                alpha = 0.30f
            }

            return alpha
        }
    }
}
