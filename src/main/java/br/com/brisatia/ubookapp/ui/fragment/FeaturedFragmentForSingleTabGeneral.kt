/*
 * Configures the single-tab general featured screen. newInstance sets featuredTab to "general" and
 * screenName reports the same value, while the media-type icon setting is left to
 * BaseFeaturedFragment.
 */
package br.com.brisatia.ubookapp.ui.fragment

class FeaturedFragmentForSingleTabGeneral : BaseFeaturedFragment() {

    companion object {
        fun newInstance(): FeaturedFragmentForSingleTabGeneral {
            val feaFragment = FeaturedFragmentForSingleTabGeneral()
            feaFragment.featuredTab = "general"
            return feaFragment
        }
    }

    override val screenName: String get() {
        return "general"
    }

}
