/*
 * Callback contract a chip cloud uses to report taps on its chips.
 */
package br.com.brisatia.ubookapp.ui.chipcloud

/**
 * Told when the chip at index is selected or deselected by a tap.
 */
interface ChipListener {
    fun chipSelected(index: Int)
    fun chipDeselected(index: Int)
}
