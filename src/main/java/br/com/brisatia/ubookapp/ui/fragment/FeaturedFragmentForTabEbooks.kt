package br.com.brisatia.ubookapp.ui.fragment

/**
 * Featured screen for the "section-ebooks" tab, shown without media type icons.
 */
class FeaturedFragmentForTabEbooks : BaseFeaturedFragment() {

    companion object {
        fun newInstance(): FeaturedFragmentForTabEbooks {
            val feaFragment = FeaturedFragmentForTabEbooks()
            feaFragment.featuredTab = "section-ebooks"
            return feaFragment
        }
    }

    override fun getScreenName(): String {
        return "section-ebooks"
    }

    override fun isShowMediaTypeIcon(): Boolean {
        return false
    }
}
