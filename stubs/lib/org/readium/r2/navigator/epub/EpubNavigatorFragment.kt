// Stand-in for Readium 2.3's EpubNavigatorFragment (org.readium:r2-navigator), which no registry
// serves. A renderer: a plain stand-in that keeps the reading position over the publication's
// positions (going to a locator or link, forward and backward), shows one pager page per resource
// of the reading order, reports the current locator and hands taps to its listener. It draws no
// content.
package org.readium.r2.navigator.epub

import android.graphics.PointF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.viewpager.widget.ViewPager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking
import org.readium.r2.navigator.VisualNavigator
import org.readium.r2.navigator.pager.R2PagerAdapter
import org.readium.r2.navigator.pager.R2ViewPager
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.services.positions

class EpubNavigatorFragment internal constructor(
    private val publication: Publication,
    initialLocator: Locator?,
    private val listener: Listener?,
    initialPreferences: EpubPreferences
) : Fragment(), VisualNavigator {

    interface Listener : VisualNavigator.Listener

    lateinit var resourcePager: R2ViewPager

    private var preferences: EpubPreferences = initialPreferences
    private val positions: List<Locator> = runBlocking { publication.positions() }

    private val _currentLocator = MutableStateFlow(
        initialLocator?.let { resolvePosition(it) }
            ?: positions.firstOrNull()
            ?: publication.readingOrder.firstOrNull()?.let { publication.locatorFromLink(it) }
            ?: throw IllegalArgumentException("The publication has no reading order")
    )

    override val currentLocator: StateFlow<Locator>
        get() = _currentLocator

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val pager = R2ViewPager(requireContext())
        pager.id = View.generateViewId()
        pager.adapter = R2PagerAdapter(childFragmentManager, publication.readingOrder)
        pager.currentItem = resourceIndex(_currentLocator.value.href).coerceAtLeast(0)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // A swipe to another resource moves the locator to that resource's first position.
                val link = publication.readingOrder.getOrNull(position) ?: return
                if (resourceIndex(_currentLocator.value.href) != position) {
                    positions.firstOrNull { it.href == link.href }?.let { _currentLocator.value = it }
                }
            }
        })
        resourcePager = pager
        applyPreferences()
        return pager
    }

    fun submitPreferences(preferences: EpubPreferences) {
        this.preferences = preferences
        applyPreferences()
    }

    /**
     * Only the background color is applied, and only to the pager; textColor and fontSize are
     * ignored. Readium applies all of these preferences to the pages through ReadiumCSS.
     */
    private fun applyPreferences() {
        if (!::resourcePager.isInitialized) return
        preferences.backgroundColor?.let { resourcePager.setBackgroundColor(it.int) }
    }

    override fun go(locator: Locator, animated: Boolean, completion: () -> Unit): Boolean {
        val index = resourceIndex(locator.href)
        if (index < 0) return false
        _currentLocator.value = resolvePosition(locator)
        if (::resourcePager.isInitialized && resourcePager.currentItem != index) {
            resourcePager.setCurrentItem(index, animated)
        }
        completion()
        return true
    }

    override fun go(link: Link, animated: Boolean, completion: () -> Unit): Boolean {
        val locator = publication.locatorFromLink(link) ?: return false
        return go(locator, animated, completion)
    }

    /**
     * Steps one entry along the positions list, unlike Readium, which turns one screen page of the
     * web view and moves to the next resource only at its end.
     */
    override fun goForward(animated: Boolean, completion: () -> Unit): Boolean {
        val position = _currentLocator.value.locations.position ?: return false
        val next = positions.getOrNull(position) ?: return false
        return go(next, animated, completion)
    }

    /**
     * Likewise steps back one position, where Readium turns back one screen page.
     */
    override fun goBackward(animated: Boolean, completion: () -> Unit): Boolean {
        val position = _currentLocator.value.locations.position ?: return false
        val previous = positions.getOrNull(position - 2) ?: return false
        return go(previous, animated, completion)
    }

    internal fun onTap(point: PointF): Boolean = listener?.onTap(point) ?: false

    private fun resourceIndex(href: String): Int {
        val path = href.substringBefore('#')
        return publication.readingOrder.indexOfFirst { it.href == path }
    }

    /** Gives a locator without a position the position that its progression falls in. */
    private fun resolvePosition(locator: Locator): Locator {
        if (locator.locations.position != null) return locator
        val path = locator.href.substringBefore('#')
        val inResource = positions.filter { it.href == path }
        if (inResource.isEmpty()) return locator
        val progression = locator.locations.progression ?: 0.0
        val match = inResource.lastOrNull { (it.locations.progression ?: 0.0) <= progression } ?: inResource.first()
        return locator.copy(
            href = path,
            locations = locator.locations.copy(
                progression = locator.locations.progression ?: match.locations.progression,
                position = match.locations.position,
                totalProgression = match.locations.totalProgression
            )
        )
    }

    companion object {
        /**
         * baseUrl is ignored in this stub, while Readium loads the resources from that server when
         * it is given.
         */
        fun createFactory(
            publication: Publication,
            baseUrl: String? = null,
            initialLocator: Locator? = null,
            listener: Listener? = null,
            initialPreferences: EpubPreferences = EpubPreferences()
        ): FragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                if (className == EpubNavigatorFragment::class.java.name) {
                    EpubNavigatorFragment(publication, initialLocator, listener, initialPreferences)
                } else {
                    super.instantiate(classLoader, className)
                }
        }
    }
}
