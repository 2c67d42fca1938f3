// Stand-in for Readium 2.3's R2ViewPager (org.readium:r2-navigator), which no registry serves: the
// pager that holds one page fragment per resource of the reading order.
package org.readium.r2.navigator.pager

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

class R2ViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs)
