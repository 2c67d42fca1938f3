// Stand-in for Readium 2.3's R2PagerAdapter (org.readium:r2-navigator), which no registry serves:
// one R2EpubPageFragment per resource of the reading order; the fragments in place are kept in
// mFragments under their item id, as the library does.
package org.readium.r2.navigator.pager

import android.view.ViewGroup
import androidx.collection.LongSparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import org.readium.r2.shared.publication.Link

@Suppress("DEPRECATION")
class R2PagerAdapter(fm: FragmentManager, private val resources: List<Link>) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    val mFragments = LongSparseArray<Fragment>()

    fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = resources.size

    override fun getItem(position: Int): Fragment = R2EpubPageFragment.newInstance(resources[position].href)

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        mFragments.put(getItemId(position), fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        mFragments.remove(getItemId(position))
        super.destroyItem(container, position, `object`)
    }
}
