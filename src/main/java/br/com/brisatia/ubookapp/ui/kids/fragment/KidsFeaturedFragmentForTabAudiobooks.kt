/*
 * Audiobooks page of the kids featured screen, with a fixed screen name and the
 * "section-audiobooks" featured tab.
 */
package br.com.brisatia.ubookapp.ui.kids.fragment

class KidsFeaturedFragmentForTabAudiobooks : KidsFeaturedFragment() {

    override val screenName: String get() = "kids-audiobooks"

    companion object {

        /**
         * KidsMainFeaturedFragment compares this value with EventChangeFeaturedTab to choose which
         * page to show.
         */
        fun newInstance() = KidsFeaturedFragmentForTabAudiobooks().apply {
            featuredTab = "section-audiobooks"
        }
    }
}
