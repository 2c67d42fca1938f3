/*
 * An ExoPlayer DefaultTimeBar whose setEnabled override always passes false upward, so the bar
 * cannot become enabled through that method.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.util.AttributeSet
import com.google.android.exoplayer2.ui.DefaultTimeBar

class DefaultTimeBarNotChange : DefaultTimeBar {

    /**
     * Each constructor throws if context is null, because the assertion runs before the super
     * call.
     */
    constructor(context: Context?) : super(context!!) {}

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {}

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context!!,
        attrs,
        defStyleAttr
    ) {
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(false)
    }
}
