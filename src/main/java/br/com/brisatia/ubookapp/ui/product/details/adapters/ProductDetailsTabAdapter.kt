/*
 * Holds the tabs of a product details screen for a ViewPager2. Callers register each tab fragment
 * with a title and a height through one of the add overloads, and each overload appends to three
 * parallel lists at the same index. The pager then reads the count and the fragments by position,
 * and tab labels come from getTitle.
 */
package br.com.brisatia.ubookapp.ui.product.details.adapters

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.product.details.views.ProductDetailsChapterFragment
import br.com.brisatia.ubookapp.ui.product.details.views.ProductDetailsMoreInfoFragment
import br.com.brisatia.ubookapp.ui.product.details.views.ProductDetailsRecommendationFragment
import br.com.brisatia.ubookapp.ui.product.details.views.ProductDetailsSeriesProductsFragment

class ProductDetailsTabAdapter(fragment: Fragment): FragmentStateAdapter(fragment) {

    /**
     * Index i in this list, the title list and the height list all describe the same tab, so
     * entries must only be added through add to keep the three lists aligned.
     */
    private val listFragments = ArrayList<BaseFragment>()
    private val listFragmentsTitle = ArrayList<String>()
    private var listFragmentsHeight = ArrayList<Int>()

    fun add(frag: ProductDetailsChapterFragment, title: String, height: Int) {
        listFragments.add(frag)
        listFragmentsTitle.add(title)
        listFragmentsHeight.add(height)
    }

    fun add(frag: ProductDetailsRecommendationFragment, title: String, height: Int) {
        listFragments.add(frag)
        listFragmentsTitle.add(title)
        listFragmentsHeight.add(height)
    }

    fun add(frag: ProductDetailsMoreInfoFragment, title: String, height: Int) {
        listFragments.add(frag)
        listFragmentsTitle.add(title)
        listFragmentsHeight.add(height)
    }

    fun add(frag: ProductDetailsSeriesProductsFragment, title: String, height: Int) {
        listFragments.add(frag)
        listFragmentsTitle.add(title)
        listFragmentsHeight.add(height)
    }

    /**
     * The count follows the fragment list alone, so it is zero until the first add.
     */
    override fun getItemCount(): Int = listFragments.count()

    override fun createFragment(position: Int): Fragment = listFragments[position]

    fun getItem(position: Int): Fragment = listFragments[position]

    fun getTitle(position: Int): String {

        // A position at or beyond the title count, for example 4 with three tabs, returns an empty
        // title instead of throwing, unlike getItem and createFragment.
        if (position < listFragmentsTitle.size) {
            return listFragmentsTitle[position]
        }
        return ""

    }

}
