/*
 * Darkens a color by scaling its HSV value component; the color can be a color int or a string
 * that Color.parseColor accepts, and the result can come back as hex.
 */
package br.com.brisatia.ubookapp.utils

import android.graphics.Color

import androidx.annotation.ColorInt

object ColorUtil {
    fun darkenColor(@ColorInt color: Int, amount: Float): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        // Amount is a percentage, so an amount of 20 scales the value by 0.8.
        hsv[2] *= 1f - amount / 100 // value component
        return Color.HSVToColor(hsv)
    }

    fun darkenColor(color: String, amount: Float): Int {
        return darkenColor(Color.parseColor(color), amount)
    }

    fun darkenColorAsHex(color: String, amount: Float): String {
        val value = darkenColor(Color.parseColor(color), amount)
        // Masking drops the alpha byte, so the output always has six hex digits.
        return String.format("#%06X", 0xFFFFFF and value)
    }
}
