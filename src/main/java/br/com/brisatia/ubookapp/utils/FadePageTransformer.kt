/*
 * Fades ViewPager2 pages in place. The translation cancels the pager's slide, and alpha falls
 * linearly with distance from the centre.
 */
package br.com.brisatia.ubookapp.utils

import android.view.View
import androidx.viewpager2.widget.ViewPager2

class FadePageTransformer : ViewPager2.PageTransformer {

    override fun transformPage(view: View, position: Float) {
        view.translationX = -position * view.width
        view.alpha = 1 - Math.abs(position)
    }
}
