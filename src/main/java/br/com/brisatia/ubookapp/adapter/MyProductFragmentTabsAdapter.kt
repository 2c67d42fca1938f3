/*
 * Holds an ordered list of fragment pages and their titles for a ViewPager2, serving the stored
 * instances back by position.
 */
package br.com.brisatia.ubookapp.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.MyProductListBaseFragment
import br.com.brisatia.ubookapp.ui.fragment.news.MyNewsListFragment

import java.util.ArrayList

open class MyProductFragmentTabsAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    /**
     * These are parallel lists kept index-aligned: both add overloads append to each, so page i
     * has title i.
     */
    private val listFragments = ArrayList<BaseFragment>()
    private val listFragmentsTitle = ArrayList<String>()

    fun add(fragment: MyProductListBaseFragment, title: String) {
        listFragments.add(fragment)
        listFragmentsTitle.add(title)
    }

    override fun getItemCount(): Int {
        return listFragments.size
    }

    /**
     * Returns the stored instance itself, not a new one.
     */
    override fun createFragment(position: Int): Fragment {
        return listFragments[position]
    }

    fun add(fragment: MyNewsListFragment, title: String) {
        listFragments.add(fragment)
        listFragmentsTitle.add(title)
    }

    /**
     * Positions at or past the end yield an empty title instead of throwing.
     */
    fun getTitle(position: Int): String {
        return if (position < listFragmentsTitle.size) {
            listFragmentsTitle[position]
        } else {
            ""
        }
    }
}
