/*
 * Puts a loaded cover into the square or rectangular view, records its url and the loaded state,
 * then reveals the matching view.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.graphics.drawable.Drawable
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.util.Logger

suspend fun MainFragment.showLastProductImage(isSquare: Boolean, drawable: Drawable, url: String) {
    // A missing view skips the drawable, but the url and loaded state below are still set.
    if (isSquare) {
        productCoverImageSquare?.setImageDrawable(drawable)
    } else {
        productCoverImageRectangle?.setImageDrawable(drawable)
    }

    latestImageLoaded = url
    remoteDataLoadState = LoadStateEnum.LOADED

    if (isSquare) {
        showProductCoverImageSquare()
    } else {
        showProductCoverImageRectangle()
    }

    Logger.d("[MainFragment : showLastProductOnCenterButton] Image loaded with success")
}
