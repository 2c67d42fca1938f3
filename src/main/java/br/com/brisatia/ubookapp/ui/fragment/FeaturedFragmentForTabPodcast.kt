package br.com.brisatia.ubookapp.ui.fragment

/**
 * Featured screen for the "section-podcasts" tab, shown without media type icons.
 */
class FeaturedFragmentForTabPodcast : BaseFeaturedFragment() {

    companion object {
        fun newInstance(): FeaturedFragmentForTabPodcast {
            val feaFragment =
                FeaturedFragmentForTabPodcast()
            feaFragment.featuredTab = "section-podcasts"
            return feaFragment
        }
    }

    override fun getScreenName(): String {
        return "section-podcasts"
    }

    override fun isShowMediaTypeIcon(): Boolean {
        return false
    }
}
