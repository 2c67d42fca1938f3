/*
 * Has one callback with no arguments, so the caller passes no tab or position; the fragment acts
 * on its own state.
 */
package br.com.brisatia.ubookapp.interfaces

/**
 * Implemented by tab fragments that act when their tab is tapped again while already selected
 * (typically scrolling back to the top).
 */
interface FragmentTabDoubleClick {
    fun onTabDoubleClick()
}
