package br.com.brisatia.ubookapp.ui.fragment

/**
 * Featured screen for the "section-newsstand" tab, shown with media type icons.
 */
class FeaturedFragmentForTabNewsstand : BaseFeaturedFragment() {

    companion object {
        fun newInstance(): FeaturedFragmentForTabNewsstand {
            val feaFragment = FeaturedFragmentForTabNewsstand()
            feaFragment.featuredTab = "section-newsstand"
            return feaFragment
        }
    }

    override fun getScreenName(): String {
        return "section-newsstand"
    }

    override fun isShowMediaTypeIcon(): Boolean {
        return true
    }
}
