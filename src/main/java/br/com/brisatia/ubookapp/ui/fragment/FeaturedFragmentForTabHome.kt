/*
 * Configures the home featured tab. newInstance sets featuredTab to "home", screenName returns
 * that same string, and the media-type icon is shown.
 */
package br.com.brisatia.ubookapp.ui.fragment

class FeaturedFragmentForTabHome : BaseFeaturedFragment() {

    companion object {
        fun newInstance(): FeaturedFragmentForTabHome {
            val feaFragment =
                FeaturedFragmentForTabHome()
            feaFragment.featuredTab = "home"
            return feaFragment
        }
    }

    override val screenName: String get() {
        return "home"
    }

    override val isShowMediaTypeIcon: Boolean get() {
        return true
    }
}
