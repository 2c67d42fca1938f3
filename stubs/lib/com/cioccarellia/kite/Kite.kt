// Stand-in for the Kite library (com.cioccarellia:kite), which no registry serves: resource
// look-ups through the Context given to Kite.fly. Only the facets and members the app calls.
package com.cioccarellia.kite

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

object Kite {

    private var context: Context? = null

    fun fly(context: Context): Kite {
        this.context = context
        return this
    }

    internal fun context(): Context =
        context ?: throw IllegalStateException("Kite.fly(context) has not been called")

    val string: KiteStrings @JvmName("strings") get() = KiteStrings
    val color: KiteColors @JvmName("colors") get() = KiteColors
    val dimension = KiteDimensions
    val integer = KiteIntegers
    val drawable = KiteDrawables
    val stringArray = KiteStringArrays
    val colorStateList = KiteColorStateLists

    fun getString(): KiteStrings = KiteStrings
    fun getColor(): KiteColors = KiteColors
}

object KiteStrings {
    operator fun get(id: Int): String = Kite.context().getString(id)
    operator fun get(id: Int, vararg args: Any?): String = Kite.context().getString(id, *args)
}

object KiteColors {
    operator fun get(id: Int): Int = ContextCompat.getColor(Kite.context(), id)
}

object KiteDimensions {
    operator fun get(id: Int): Float = Kite.context().resources.getDimension(id)
}

object KiteIntegers {
    operator fun get(id: Int): Int = Kite.context().resources.getInteger(id)
}

object KiteDrawables {
    operator fun get(id: Int): Drawable = ContextCompat.getDrawable(Kite.context(), id)!!
}

object KiteStringArrays {
    operator fun get(id: Int): Array<String> = Kite.context().resources.getStringArray(id)
}

object KiteColorStateLists {
    operator fun get(id: Int): ColorStateList = ContextCompat.getColorStateList(Kite.context(), id)!!
}
