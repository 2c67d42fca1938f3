/*
 * Configures the general featured tab. newInstance sets featuredTab to "general", screenName
 * matches it, and unlike the single-tab variant it overrides the media-type icon to shown.
 */
package br.com.brisatia.ubookapp.ui.fragment

class FeaturedFragmentForTabGeneral : BaseFeaturedFragment() {

    companion object {
        fun newInstance(): FeaturedFragmentForTabGeneral {
            val feaFragment = FeaturedFragmentForTabGeneral()
            feaFragment.featuredTab = "general"
            return feaFragment
        }
    }

    override val screenName: String get() {
        return "general"
    }

    override val isShowMediaTypeIcon: Boolean get() {
        return true
    }
}
