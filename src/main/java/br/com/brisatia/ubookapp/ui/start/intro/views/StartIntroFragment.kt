/*
 * Shows the intro slides in a ViewPager2 with a fade transition and an optional circle indicator,
 * advancing them automatically every five seconds. The view model's data flow is collected once
 * the view exists, and each non-null emission rebuilds the pager, adapter and indicator and sends
 * all slide texts to Talkback. A Timer started in onStart and cancelled in onStop moves the pager,
 * switching to the main dispatcher for the UI call, and stays off while Talkback is enabled. The
 * inner adapter reads the current slide list from the view model whenever it is asked.
 */
package br.com.brisatia.ubookapp.ui.start.intro.views

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.model.StartSlidePageItem
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.intro.viewmodels.StartIntroViewModel
import br.com.brisatia.ubookapp.utils.FadePageTransformer
import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.util.Logger
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import me.relex.circleindicator.CircleIndicator3

class StartIntroFragment : BaseFragment() {

    private val viewModel: StartIntroViewModel by viewModels { viewModelFactory }

    // Pager
    private var pager: ViewPager2? = null
    private var pagerAdapter: ScreenSlidePagerAdapter? = null
    private var vpIndicator: CircleIndicator3? = null
    /**
     * Written by the timer thread and read when the page change runs on the main thread.
     */
    private var currentPage: Int = 0
    /**
     * Set from the slide list size in updateView; the timer uses it to wrap back to the first
     * page.
     */
    private var totalPages: Int = 0

    private var pageAutoChangerTimer: Timer? = null

    companion object {
        fun newInstance() = StartIntroFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        UIUtil.setStatusBarConfiguration(activity, view, false)

        initObservers()
    }

    /**
     * Runs on each non-null emission and rebuilds everything, so a later emission replaces the
     * adapter rather than updating it.
     */
    private fun updateView() {
        viewModel.data.value?.let { list ->
            // Send message to Talkback users
            StringBuilder().apply {
                // Periods are stripped from titles and subtitles, and bold tags from subtitles,
                // before each text is added on its own line; for two slides the message has four
                // lines.
                list.forEach { item ->
                    (item.title.replace(".", "")).let {
                        append(it)
                        append("\n")
                    }

                    (item.subtitle.replace(".", "").replace("<b>", "").replace("</b>", "")).let {
                        append(it)
                        append("\n")
                    }
                }
            }.toString().let { msg ->
                UIUtil.sendMessageToTalkback(requireContext(), msg)
            }

            // Get total of pages
            this.totalPages = list.size

            // Config pager
            this.pager =
                this.view?.findViewById<ViewPager2>(R.id.pager).also { viewPager ->
                    viewPager?.setPageTransformer(FadePageTransformer())
                    // Keeps every slide page alive off screen; with three slides the limit is
                    // three.
                    viewPager?.offscreenPageLimit = list.size
                    if (viewPager != null) {
                        pagerAdapter = ScreenSlidePagerAdapter(this)
                        viewPager.adapter = pagerAdapter
                    }

                    // Remove all edge effects
                    val recyclerView = viewPager?.getChildAt(0) as? RecyclerView
                    // ViewPager2 hosts its pages in a RecyclerView as its first child, so the
                    // overscroll glow is switched off there.
                    recyclerView?.overScrollMode = View.OVER_SCROLL_NEVER
                }

            // Pager indicator
            vpIndicator = this.view?.findViewById(R.id.vpIndicator)
            // The indicator is attached to the pager whether or not it is shown; hasIndicator only
            // toggles its visibility.
            vpIndicator?.setViewPager(this.pager)
            when (viewModel.hasIndicator) {
                true -> {
                    vpIndicator?.visibility = View.VISIBLE
                }
                else -> {
                    vpIndicator?.visibility = View.GONE
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Start the automatic page change when start the fragment
        if (UIUtil.isTalkbackEnable(context)) {
            // With Talkback on, no timer runs and pages change only when the user swipes.
            cancelPageAutoChangeTimer()
        } else {
            resetPageAutoChangeTimer()
        }
    }

    /**
     * Cancelling here means no tick tries to move the pager while the fragment is stopped; onStart
     * starts a fresh timer.
     */
    override fun onStop() {
        // Stop the automatic page change when stop the fragment
        cancelPageAutoChangeTimer()
        super.onStop()
    }

    /**
     * Init observers
     */
    private fun initObservers() {
        // Collected in the view lifecycle scope, so collection ends when the view is destroyed;
        // the initial null is ignored.
        viewModel.data.onEach {
            if (it != null) {
                updateView()
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Automatic page change with timer logic
     */
    private fun resetPageAutoChangeTimer() {
        Logger.d("[StartFragment : resetPageAutoChangeTimer] Timer started")

        // Cancel the last timer
        cancelPageAutoChangeTimer()

        // Create and start the page auto changer timer
        this.pageAutoChangerTimer = Timer().apply {
            // First tick after five seconds, then every five seconds; while pager is null a tick
            // does nothing.
            scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    pager?.let { pager ->
                        currentPage = pager.currentItem
                        currentPage++

                        // Verify if current auto changed page is bigger than total pages
                        if (currentPage > totalPages - 1) {
                            // Wrap-around: with three pages, moving from item 2 gives 3, which is
                            // above 2, so the pager returns to item 0; with one page every tick
                            // targets item 0.
                            currentPage = 0
                        }

                        // The timer runs on a background thread, so the page change
                        // is launched in the fragment's scope on Dispatchers.Main
                        this@StartIntroFragment.launch(Dispatchers.Main) {
                            // currentPage is read when this coroutine runs, not when it was
                            // launched.
                            pager.setCurrentItem(currentPage, true)
                        }
                    }
                }
            }, 5000, 5000) // Period --> Time (5 sec) for change the page
        }
    }

    /**
     * Stop the timer to automatic page change
     */
    private fun cancelPageAutoChangeTimer() {
        Logger.d("[StartFragment : cancelPageAutoChangeTimer] Timer canceled")
        // Does nothing when no timer exists, so onStart, onStop and resetPageAutoChangeTimer can
        // all call it.
        pageAutoChangerTimer?.cancel()
        pageAutoChangerTimer = null
    }

    /**
     * Fragment is visible
     */
    override fun onFragmentVisible() {
        super.onFragmentVisible()
        viewModel.onFragmentVisible()
    }

    /**
     * Fragment not is visible
     */
    override fun onFragmentNotVisible() {
        super.onFragmentNotVisible()
        viewModel.onFragmentNotVisible()
    }

    override fun getFragmentLayout() = R.layout.fragment_start

    override fun getViewBackgroundColor() = R.color.white

    private inner class ScreenSlidePagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

        /**
         * Read live from the view model, so the count is zero until slides are published.
         */
        override fun getItemCount(): Int = viewModel.data.value?.size ?: 0

        override fun createFragment(position: Int): Fragment {
            viewModel.data.value?.let {
                return StartIntroSlidePageFragment.newInstance(
                    it[position].title,
                    it[position].subtitle,
                    it[position].background
                )
            }

            // Returned only when the view model holds no list.
            return Fragment()
        }
    }

}
