/*
 * Configures the featured screen for ebooks. newInstance sets featuredTab to "section-ebooks",
 * screenName returns that same string, and the media-type icon is turned off.
 */
package br.com.brisatia.ubookapp.ui.fragment

class FeaturedFragmentForTabEbooks : BaseFeaturedFragment() {

    companion object {
        fun newInstance(): FeaturedFragmentForTabEbooks {
            val feaFragment = FeaturedFragmentForTabEbooks()
            feaFragment.featuredTab = "section-ebooks"
            return feaFragment
        }
    }

    override val screenName: String get() {
        return "section-ebooks"
    }

    override val isShowMediaTypeIcon: Boolean get() {
        return false
    }
}
