/*
 * Serves a caller-built list of featured fragment instances to a ViewPager2, keeping a tab title
 * beside each one in a parallel list that add keeps in step.
 */
package br.com.brisatia.ubookapp.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import br.com.brisatia.ubookapp.ui.fragment.BaseFeaturedFragment

open class FeaturedFragmentTabsAdapter(fragment: Fragment) :
    FragmentStateAdapter(fragment) {

    private val listFragments = ArrayList<BaseFeaturedFragment>()
    private val listFragmentsTitle = ArrayList<String>()

    fun add(fragment: BaseFeaturedFragment, title : String) {

        listFragments.add(fragment)

        listFragmentsTitle.add(title)
    }

    override fun getItemCount() = listFragments.size

    override fun createFragment(position: Int): BaseFeaturedFragment {
        return listFragments[position]
    }

    fun getTitle(position: Int): String {

        // Positions past the stored titles yield an empty title instead of an exception.
        return if (position < listFragmentsTitle.size) listFragmentsTitle[position] else ""
    }
}
