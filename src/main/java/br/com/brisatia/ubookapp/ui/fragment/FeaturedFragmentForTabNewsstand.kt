/*
 * Configures the featured screen for the newsstand. newInstance sets featuredTab to
 * "section-newsstand", screenName returns that same string, and the media-type icon is shown.
 */
package br.com.brisatia.ubookapp.ui.fragment

class FeaturedFragmentForTabNewsstand : BaseFeaturedFragment() {

    companion object {
        fun newInstance(): FeaturedFragmentForTabNewsstand {
            val feaFragment = FeaturedFragmentForTabNewsstand()
            feaFragment.featuredTab = "section-newsstand"
            return feaFragment
        }
    }

    override val screenName: String get() {
        return "section-newsstand"
    }

    override val isShowMediaTypeIcon: Boolean get() {
        return true
    }
}
