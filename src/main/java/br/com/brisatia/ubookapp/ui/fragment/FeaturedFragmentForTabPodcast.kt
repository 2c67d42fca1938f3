/*
 * Configures the featured screen for podcasts. newInstance sets featuredTab to "section-podcasts",
 * screenName returns that same string, and the media-type icon is turned off.
 */
package br.com.brisatia.ubookapp.ui.fragment

class FeaturedFragmentForTabPodcast : BaseFeaturedFragment() {

    companion object {
        fun newInstance(): FeaturedFragmentForTabPodcast {
            val feaFragment =
                FeaturedFragmentForTabPodcast()
            feaFragment.featuredTab = "section-podcasts"
            return feaFragment
        }
    }

    override val screenName: String get() {
        return "section-podcasts"
    }

    override val isShowMediaTypeIcon: Boolean get() {
        return false
    }
}
