/*
 * Holds the pages of a ViewPager2 in a plain list: addFragment appends, and getItemCount and
 * createFragment read that same list, so every page must be added before the pager asks for it.
 */
package br.com.brisatia.ubookapp.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * Pages are created by the caller and added in order; each position always returns the instance
 * that was added, so callers can read a page's state back through createFragment.
 */
open class NewsMainViewPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    private val listFragments = ArrayList<Fragment>()

    fun addFragment(fragment: Fragment) {
        listFragments.add(fragment)
    }

    override fun getItemCount() = listFragments.size

    override fun createFragment(position: Int): Fragment {
        // A position past the last added page throws IndexOutOfBoundsException.
        return listFragments[position]
    }
}
