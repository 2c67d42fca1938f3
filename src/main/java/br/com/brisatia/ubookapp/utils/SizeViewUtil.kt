package br.com.brisatia.ubookapp.utils

import android.view.View
import android.view.ViewGroup
import com.brisatia.util.Logger

/**
 * Adjusts a view's top margin to place a scroll view relative to a header image.
 */
class SizeViewUtil {

    companion object {

        /**
         * Method to change the top margin of the view (Nested ScrollView) to the given position
         */
        @JvmStatic
        fun changePosition(position: Float, nestedScrollView: View) {
            Logger.d("[SizeViewUtil : changePosition]$position")
            // The view must already have MarginLayoutParams, or this cast throws
            // ClassCastException.
            val mlp = nestedScrollView.layoutParams as ViewGroup.MarginLayoutParams
            mlp.setMargins(mlp.leftMargin, position.toInt(), mlp.rightMargin, mlp.bottomMargin)
            // Setting layoutParams again is what triggers a new layout; changing the margins alone
            // does not.
            nestedScrollView.layoutParams = mlp
        }

        /**
         * Method to put new value in scrollview and return the start translation Y,
         * taken from its top margin when it was not set yet.
         */
        @JvmStatic
        fun putNewValueHeight(heightScreenPercent: Double,
                                measuredHeightImage: Float, densityDpiScreen: Float,
                                startTranslationY: Float, nestedScrollView: View): Float {
            Logger.d("[SizeViewUtil : putNewValueHeight]")
            var newStartTranslationY = startTranslationY

            // A negative margin pulls the view up over the image, by the part of the image taller
            // than the screen share plus 16dp, or by 13dp otherwise.
            if (heightScreenPercent < measuredHeightImage) {
                val valuePixel = UtilKotlin.convertDpToPixel(densityDpiScreen, measuredHeightImage.minus(heightScreenPercent).toFloat())
                changePosition(-(valuePixel + UtilKotlin.convertDpToPixel(densityDpiScreen, 16f)), nestedScrollView)
            } else {
                changePosition(-UtilKotlin.convertDpToPixel(densityDpiScreen, 13f), nestedScrollView)
            }

            // Zero means no start value yet, so the margin just applied is taken once and kept on
            // later calls.
            if (newStartTranslationY == 0f) {
                newStartTranslationY = (nestedScrollView.layoutParams as ViewGroup.MarginLayoutParams).topMargin.toFloat()
            }
            return newStartTranslationY
        }

    }

}
