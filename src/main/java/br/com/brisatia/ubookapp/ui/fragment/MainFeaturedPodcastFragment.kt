/*
 * Podcast variant of the single-page featured screen. It supplies the podcast title and page and
 * inherits all layout and tab behaviour.
 */
package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.R

/**
 * Featured podcasts tab of the news environment: MainFeaturedNewspaperFragment's single-page screen with the page FeaturedFragmentForTabPodcast.
 */
class MainFeaturedPodcastFragment : MainFeaturedNewspaperFragment() {
    override val titleRes: Int = R.string.tab_label_podcasts_view
    /**
     * Called by the base class each time its view is created, so each view gets a new podcast
     * page.
     */
    override fun newPage(): BaseFeaturedFragment = FeaturedFragmentForTabPodcast.newInstance()

    companion object {
        fun newInstance(): MainFeaturedPodcastFragment {
            return MainFeaturedPodcastFragment()
        }
    }
}
