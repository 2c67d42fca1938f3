/*
 * Applies the brightness chosen on a seek bar once the user lifts their finger. It sets the value
 * on the activity window and in the stored reader settings, then fades the bar out and calls the
 * hidden callback.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.view.View
import android.view.animation.AnimationUtils
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application

class BrightnessSeekBarListener(fragment: Fragment, private val onSeekBarHidden: () -> Unit) : SeekBar.OnSeekBarChangeListener {

    /**
     * For the reader fragment, the callback clears its isSeekBarVisible flag so the flag matches
     * the bar once it is gone.
     */
    constructor(fragment: ReaderTelnetroFragment) : this(fragment, { fragment.isSeekBarVisible = false })

    private val fragment = fragment
    var progress = 0

    override fun onProgressChanged(seekBar: SeekBar, value: Int, fromUser: Boolean) {
        progress = value
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) = Unit

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        val lp = fragment.activity!!.window.attributes
        // Reads the bar's own progress, not the progress field; a progress of 75 gives 0.75.
        val brightness = seekBar.progress / 100f
        lp.screenBrightness = brightness
        // Assigning the attributes back is what makes the window apply the change.
        fragment.activity?.window?.attributes = lp

        Application.instance.appData.readerSettings?.brightness = brightness
        Application.instance.appData.readerSettings?.hasSetBrightness = true

        val anim = AnimationUtils.loadAnimation(fragment.context, R.anim.fade_out)
        seekBar.startAnimation(anim)
        seekBar.visibility = View.GONE

        onSeekBarHidden()
    }
}
