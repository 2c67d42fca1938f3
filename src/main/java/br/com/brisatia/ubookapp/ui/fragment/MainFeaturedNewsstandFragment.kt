/*
 * Newsstand variant of the single-page featured screen; only the title and the page differ from
 * the base.
 */
package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.R

/**
 * Featured newsstand tab of the news environment: MainFeaturedNewspaperFragment's single-page screen with the page FeaturedFragmentForTabNewsstand.
 */
class MainFeaturedNewsstandFragment : MainFeaturedNewspaperFragment() {
    /**
     * Read by the base onViewCreated for the toolbar title and the page label.
     */
    override val titleRes: Int = R.string.tab_label_newsstand_view
    override fun newPage(): BaseFeaturedFragment = FeaturedFragmentForTabNewsstand.newInstance()

    companion object {
        fun newInstance(): MainFeaturedNewsstandFragment {
            return MainFeaturedNewsstandFragment()
        }
    }
}
