/*
 * Configures the featured screen for the uplay section. newInstance sets featuredTab to
 * "section-uplay", screenName returns that same string, and the media-type icon is turned off.
 */
package br.com.brisatia.ubookapp.ui.fragment

class FeaturedFragmentForTabUplay : BaseFeaturedFragment() {

    companion object {
        fun newInstance(): FeaturedFragmentForTabUplay {
            val feaFragment = FeaturedFragmentForTabUplay()
            feaFragment.featuredTab = "section-uplay"
            return feaFragment
        }
    }

    override val screenName: String get() {
        return "section-uplay"
    }

    override val isShowMediaTypeIcon: Boolean get() {
        return false
    }
}
