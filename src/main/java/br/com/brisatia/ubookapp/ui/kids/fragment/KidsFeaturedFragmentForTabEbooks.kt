/*
 * Ebooks page of the kids featured screen, with a fixed screen name and the "section-ebooks"
 * featured tab.
 */
package br.com.brisatia.ubookapp.ui.kids.fragment

class KidsFeaturedFragmentForTabEbooks : KidsFeaturedFragment() {

    override val screenName: String get() = "kids-ebooks"

    companion object {

        /**
         * This value is what an EventChangeFeaturedTab must carry to select this page.
         */
        fun newInstance() = KidsFeaturedFragmentForTabEbooks().apply {
            featuredTab = "section-ebooks"
        }
    }
}
