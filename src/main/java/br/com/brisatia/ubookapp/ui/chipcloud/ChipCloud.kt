/*
 * Lays out one TextView chip per label and keeps one selection flag per chip. Configure collects
 * the settings, and its build() copies them into the view and then rebuilds every chip through
 * addChips. A tap goes to onChipClick, which applies the mode's rule and calls setChipSelected for
 * each change, notifying the ChipListener after each one. setChipSelected updates the flag and the
 * text colour, and animates the background colour.
 */
package br.com.brisatia.ubookapp.ui.chipcloud

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView

/**
 * A FlowLayout of selectable text chips, built through Configure. In SINGLE mode at most one chip
 * is selected and a tap on it deselects it; in REQUIRED mode one chip stays selected once chosen
 * (a tap on it does nothing); in MULTI mode each chip toggles on its own.
 */
class ChipCloud @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FlowLayout(context, attrs) {

    enum class Mode { SINGLE, MULTI, REQUIRED }

    /**
     * These defaults hold until Configure.build() copies its settings in. Colours left at 0 are
     * fully transparent in ARGB.
     */
    private var mode = Mode.SINGLE
    private var selectedColor = 0
    private var selectedFontColor = 0
    private var deselectedColor = 0
    private var deselectedFontColor = 0
    private var selectTransitionMS = 0
    private var deselectTransitionMS = 0
    private var allCaps = false
    private var textSize = 0
    private var typeface: Typeface? = null
    private var chipListener: ChipListener? = null
    /**
     * Parallel to the child views: flag i belongs to child i. That is why addChips clears both
     * together and adds exactly one flag per chip.
     */
    private val selected = ArrayList<Boolean>()

    /**
     * Returns the indices in ascending order; for example, flags false, true, true give [1, 2].
     * The result is empty when nothing is selected.
     */
    fun getSelectedChips(): IntArray =
        selected.indices.filter { selected[it] }.toIntArray()

    /**
     * Rebuilding drops any previous selection, since every new chip starts deselected.
     */
    private fun addChips(labels: Array<String>) {
        removeAllViews()
        selected.clear()
        labels.forEachIndexed { index, label ->
            val chip = TextView(context)
            chip.text = label
            chip.isAllCaps = allCaps
            chip.gravity = android.view.Gravity.CENTER
            // The size is in pixels; a value of 0 or less keeps the TextView's default size.
            if (textSize > 0) chip.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
            typeface?.let { chip.typeface = it }
            // 12 dp by 6 dp; at density 3.0 this is 36 px and 18 px.
            val padH = (12 * resources.displayMetrics.density).toInt()
            val padV = (6 * resources.displayMetrics.density).toInt()
            chip.setPadding(padH, padV, padH, padV)
            // Each chip gets its own GradientDrawable, so setColor on one chip leaves the others
            // alone. setChipSelected casts the background back to this type.
            chip.background = GradientDrawable().apply {
                cornerRadius = 16 * resources.displayMetrics.density
                setColor(deselectedColor)
            }
            chip.setTextColor(deselectedFontColor)
            // The click handler keeps this chip's index, which matches its child position because
            // chips are added in label order.
            chip.setOnClickListener { onChipClick(index) }
            selected.add(false)
            addView(chip)
        }
    }

    private fun onChipClick(index: Int) {
        // Deselection is handled here and returns early, so the code below runs only for a chip
        // that was not selected.
        if (selected[index]) {
            if (mode == Mode.REQUIRED) return
            setChipSelected(index, false)
            chipListener?.chipDeselected(index)
            return
        }
        // SINGLE and REQUIRED clear every other selection first, so the listener hears the
        // deselection before the selection. With chip 2 selected, a tap on chip 0 gives
        // chipDeselected(2) and then chipSelected(0).
        if (mode != Mode.MULTI) {
            for (i in selected.indices) {
                if (selected[i]) {
                    setChipSelected(i, false)
                    chipListener?.chipDeselected(i)
                }
            }
        }
        setChipSelected(index, true)
        chipListener?.chipSelected(index)
    }

    private fun setChipSelected(index: Int, isSelected: Boolean) {
        // The flag changes at once; only the background colour is animated.
        selected[index] = isSelected
        val chip = getChildAt(index) as TextView
        val background = chip.background as GradientDrawable
        // from and to swap with the direction: selecting fades deselectedColor to selectedColor,
        // and deselecting does the reverse. The text colour switches without animation.
        val from = if (isSelected) deselectedColor else selectedColor
        val to = if (isSelected) selectedColor else deselectedColor
        chip.setTextColor(if (isSelected) selectedFontColor else deselectedFontColor)
        ValueAnimator.ofObject(ArgbEvaluator(), from, to).apply {
            // A duration of 0 jumps straight to the final colour.
            duration = (if (isSelected) selectTransitionMS else deselectTransitionMS).toLong()
            // ArgbEvaluator gives each frame as an Int colour, which is written straight into the
            // chip's background.
            addUpdateListener { background.setColor(it.animatedValue as Int) }
            start()
        }
    }

    /**
     * Collects the settings and applies them to the chip cloud in build().
     */
    class Configure {
        /**
         * Nullable: build() returns without doing anything until a chip cloud is given.
         */
        private var chipCloud: ChipCloud? = null
        private var selectedColor = 0
        private var selectedFontColor = 0
        private var deselectedColor = 0
        private var deselectedFontColor = 0
        private var selectTransitionMS = 0
        private var deselectTransitionMS = 0
        private var mode = Mode.SINGLE
        private var allCaps = false
        private var labels: Array<String> = emptyArray()
        private var gravity = FlowLayout.Gravity.LEFT
        private var textSize = 0
        private var verticalSpacing = 0
        private var minHorizontalSpacing = 0
        private var typeface: Typeface? = null
        private var chipListener: ChipListener? = null

        /**
         * Every setter returns this Configure through apply, so calls can be chained and end with
         * build().
         */
        fun chipCloud(chipCloud: ChipCloud?) = apply { this.chipCloud = chipCloud }
        fun selectedColor(color: Int) = apply { selectedColor = color }
        fun selectedFontColor(color: Int) = apply { selectedFontColor = color }
        fun deselectedColor(color: Int) = apply { deselectedColor = color }
        fun deselectedFontColor(color: Int) = apply { deselectedFontColor = color }
        fun selectTransitionMS(ms: Int) = apply { selectTransitionMS = ms }
        fun deselectTransitionMS(ms: Int) = apply { deselectTransitionMS = ms }
        fun mode(mode: Mode) = apply { this.mode = mode }
        fun allCaps(allCaps: Boolean) = apply { this.allCaps = allCaps }
        fun labels(labels: Array<String>) = apply { this.labels = labels }
        fun gravity(gravity: FlowLayout.Gravity) = apply { this.gravity = gravity }
        fun textSize(size: Int) = apply { textSize = size }
        fun verticalSpacing(spacing: Int) = apply { verticalSpacing = spacing }
        fun minHorizontalSpacing(spacing: Int) = apply { minHorizontalSpacing = spacing }
        fun typeface(typeface: Typeface?) = apply { this.typeface = typeface }
        fun chipListener(listener: ChipListener) = apply { chipListener = listener }

        /**
         * Without a chip cloud view nothing is built.
         */
        fun build() {
            // Every field is copied, so a setting that was never called resets the view to this
            // builder's default instead of keeping an earlier value.
            val cloud = chipCloud ?: return
            cloud.selectedColor = selectedColor
            cloud.selectedFontColor = selectedFontColor
            cloud.deselectedColor = deselectedColor
            cloud.deselectedFontColor = deselectedFontColor
            cloud.selectTransitionMS = selectTransitionMS
            cloud.deselectTransitionMS = deselectTransitionMS
            cloud.mode = mode
            cloud.allCaps = allCaps
            // gravity and the two spacings are settings the view inherits from FlowLayout.
            cloud.gravity = gravity
            cloud.textSize = textSize
            cloud.verticalSpacing = verticalSpacing
            cloud.minHorizontalSpacing = minHorizontalSpacing
            cloud.typeface = typeface
            cloud.chipListener = chipListener
            // Runs last, so the chips are built with the colours, size and typeface just copied.
            // Calling build() again rebuilds every chip.
            cloud.addChips(labels)
        }
    }
}
