/*
 * Configures the featured screen for audiobooks. newInstance sets featuredTab to "section-books",
 * screenName returns that same string, and the media-type icon is turned off.
 */
package br.com.brisatia.ubookapp.ui.fragment

class FeaturedFragmentForTabAudiobooks : BaseFeaturedFragment() {

    companion object {
        fun newInstance(): FeaturedFragmentForTabAudiobooks {
            val feaFragment = FeaturedFragmentForTabAudiobooks()
            feaFragment.featuredTab = "section-books"
            return feaFragment
        }
    }

    override val screenName: String get() {
        return "section-books"
    }

    override val isShowMediaTypeIcon: Boolean get() {
        return false
    }
}
