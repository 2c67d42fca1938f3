// Stand-in for Readium 2.3's R2EpubPageFragment (org.readium:r2-navigator), which no registry
// serves: the page of one resource, holding its web view. A renderer stand-in: the web view gets
// the theme calls but loads and draws nothing; a single tap on it goes to the navigator's listener.
package org.readium.r2.navigator.pager

import android.annotation.SuppressLint
import android.graphics.PointF
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.readium.r2.navigator.R2BasicWebView
import org.readium.r2.navigator.epub.EpubNavigatorFragment

class R2EpubPageFragment : Fragment() {

    var webView: R2BasicWebView? = null
        private set

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = R2BasicWebView(requireContext())
        val taps = GestureDetector(requireContext(), object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                val navigator = parentFragment as? EpubNavigatorFragment ?: return false
                return navigator.onTap(PointF(e.x + view.left, e.y + view.top))
            }
        })
        view.setOnTouchListener { _, event -> taps.onTouchEvent(event) }
        webView = view
        return view
    }

    override fun onDestroyView() {
        webView = null
        super.onDestroyView()
    }

    companion object {
        private const val ARG_HREF = "href"

        fun newInstance(href: String): R2EpubPageFragment =
            R2EpubPageFragment().apply { arguments = Bundle().apply { putString(ARG_HREF, href) } }
    }
}
