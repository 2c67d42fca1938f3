/*
 * Tab layout that replaces each tab's view with a centered text view styled from app text
 * appearances, and restyles tabs as they are selected or unselected. The selection listener is
 * attached at construction, but the custom views are added only after setupWithViewPager has
 * created the tabs. The first tab's typeface is captured once and reused whenever any tab is
 * reselected.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import androidx.viewpager.widget.ViewPager

import br.com.brisatia.ubookapp.R

import com.cioccarellia.kite.Kite
import com.google.android.material.tabs.TabLayout

class CustomTabLayout : TabLayout {
    private var mUnselectedTypeFace: Typeface? = null
    private val mTitles: MutableList<String> = ArrayList()

    constructor(ctx: Context) : super(ctx) {
        init(ctx, null)
    }

    constructor(ctx: Context, attrs: AttributeSet?) : super(ctx, attrs) {
        init(ctx, attrs)
    }

    constructor(ctx: Context, attrs: AttributeSet?, defStyle: Int) : super(ctx, attrs, defStyle) {
        init(ctx, attrs)
    }

    /**
     * All three constructors route here, so the listener is registered however the view is
     * created.
     */
    private fun init(ctx: Context, attrs: AttributeSet?) {
        addOnTabSelectedListener()
    }

    private fun createCustomFontTextViewForTab(): AppCompatTextView {
        val textView = AppCompatTextView(context)
        textView.gravity = Gravity.CENTER
        TextViewCompat.setTextAppearance(textView, R.style.SimpleTabLayoutTabTextAppearance)
        return textView
    }

    /**
     * Tabs exist only after the superclass call, so addViews must follow it; every call gives each
     * tab a new custom view.
     */
    override fun setupWithViewPager(viewPager: ViewPager?, autoRefresh: Boolean) {
        super.setupWithViewPager(viewPager, autoRefresh)
        addViews()
    }

    private fun addViews() {
        for (tabIndex in 0 until tabCount) {
            val tabAt = getTabAt(tabIndex)
            if (tabAt != null) {
                val tabTextView = createCustomFontTextViewForTab()
                // Only tab 0 gets a normal typeface and the grey_400 color here; the other tabs
                // keep the base appearance until a selection event restyles them.
                if (tabIndex == 0) {
                    // Captured once, from the first text view built, and kept across later setups.
                    if (mUnselectedTypeFace == null) {
                        mUnselectedTypeFace = tabTextView.typeface
                    }
                    tabTextView.setTypeface(tabTextView.typeface, Typeface.NORMAL)
                    tabTextView.setTextColor(Kite.color.get(R.color.grey_400))
                }
                tabAt.customView = tabTextView
            }
        }
    }

    private fun addOnTabSelectedListener() {
        addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabUnselected(tab: Tab?) {
                val tabViewChild: View? = tab?.customView

                if (tabViewChild is AppCompatTextView) {
                    TextViewCompat.setTextAppearance(
                        tabViewChild,
                        R.style.SimpleTabLayoutTabTextAppearanceUnSelect
                    )
                }
            }

            override fun onTabSelected(tab: Tab?) {
                val tabViewChild: View? = tab?.customView

                if (tabViewChild is AppCompatTextView) {
                    TextViewCompat.setTextAppearance(
                        tabViewChild,
                        R.style.SimpleTabLayoutTabTextAppearanceSelect
                    )
                }
            }

            // Reselecting restores only the typeface captured from tab 0; color and size stay as
            // the selected appearance set them.
            override fun onTabReselected(tab: Tab?) {
                val tabViewChild: View? = tab?.customView

                if (tabViewChild is AppCompatTextView) {
                    tabViewChild.typeface = mUnselectedTypeFace
                }
            }

        })
    }

}
