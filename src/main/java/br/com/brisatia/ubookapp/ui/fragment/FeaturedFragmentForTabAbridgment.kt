/*
 * Configures the featured screen for abridgments. newInstance sets featuredTab directly on the
 * instance, screenName returns the same "section-abridgments" string, and the media-type icon is
 * turned off.
 */
package br.com.brisatia.ubookapp.ui.fragment

class FeaturedFragmentForTabAbridgment : BaseFeaturedFragment() {

    companion object {
        fun newInstance(): FeaturedFragmentForTabAbridgment {
            val feaFragment = FeaturedFragmentForTabAbridgment()
            feaFragment.featuredTab = "section-abridgments"
            return feaFragment
        }
    }

    override val screenName: String get() {
        return "section-abridgments"
    }

    override val isShowMediaTypeIcon: Boolean get() {
        return false
    }
}
