/*
 * Lets the user pick and order news channels. It reads the followed channels and then the rest on
 * IO and hands the joined list, in that order, to one adapter that also backs drag reordering. Its
 * state is the firstTime flag from the arguments and the adapter, which leave() asks whether
 * anything is followed. Back, home and the confirm button all go through leave(), which finishes
 * the whole activity.
 */
package br.com.brisatia.ubookapp.ui.fragment.news

import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.news.NewsManageChannelListAdapter
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.utils.SimpleItemTouchHelperCallback

import com.brisatia.domain.NewsChannel
import com.brisatia.repository.NewsChannelRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lists the news channels, the followed ones first in their order, each with a follow and a notify
 * switch (the adapter stores every switch at once) and a handle to drag it. On the first time
 * (no channel followed yet) the screen can only be left once a channel is followed, through the
 * confirm button; otherwise back and home close it.
 */
class NewsManageChannelListFragment : BaseFragment(), NewsManageChannelListAdapter.NewsManageChannelListAdapterListener {

    /**
     * Set from the arguments in onGetArguments; it stays false when that argument is absent, so
     * the screen then acts as a normal visit.
     */
    private var firstTime = false
    private var list: RecyclerView? = null
    private var btConfirm: Button? = null
    private var adapter: NewsManageChannelListAdapter? = null
    private var madeChange = false

    override fun getFragmentLayout(): Int = R.layout.fragment_news_manage_channel_list

    override fun hasToolbarLogo(): Boolean = false

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        firstTime = arguments.getBoolean(FIRST_TIME_PARAM)
    }

    override fun createAll(view: View) {
        super.createAll(view)
        list = view.findViewById(R.id.list)
        btConfirm = view.findViewById(R.id.btConfirm)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(R.string.tab_news)
        // No back arrow on the first time, matching onBackPressed, which will not leave then.
        showToolbarBackButton(!firstTime)

        list?.layoutManager = LinearLayoutManager(context)
        // The confirm button exists only on the first time; otherwise back and home are the way
        // out.
        btConfirm?.visibility = if (firstTime) View.VISIBLE else View.GONE
        btConfirm?.setOnClickListener { leave() }

        loadChannels()
    }

    private fun loadChannels() {
        launch(Dispatchers.IO) {
            val channels = ArrayList<NewsChannel>()
            // Two queries appended in turn, followed before unfollowed, each ordered by weight.
            channels.addAll(NewsChannelRepository.findAllByFollowingOrderByWeight(true))
            channels.addAll(NewsChannelRepository.findAllByFollowingOrderByWeight(false))
            withContext(Dispatchers.Main) {
                // The fragment may have gone away while the channels were being read.
                if (!isValidContext()) return@withContext
                val context = context ?: return@withContext
                val newAdapter = NewsManageChannelListAdapter(context, channels)
                newAdapter.listener = this@NewsManageChannelListFragment
                adapter = newAdapter
                list?.adapter = newAdapter
                // The drag helper works on the same adapter the list shows, so drags and switches
                // act on one data set.
                ItemTouchHelper(SimpleItemTouchHelperCallback(newAdapter)).attachToRecyclerView(list)
                // The content view appears only once the channels are bound.
                showContentView()
            }
        }
    }

    override fun onMadeChange() {
        madeChange = true
    }

    /**
     * Always returns true, so the back press is consumed even when the screen stays open.
     */
    override fun onBackPressed(): Boolean {
        // The first choice of channels is left only through the confirm button.
        if (firstTime) return true
        leave()
        return true
    }

    /**
     * Home follows the same rule as back.
     */
    override fun onHomeButtonPressed(): Boolean = onBackPressed()

    /**
     * Closes the screen, but not on the first time while no channel is followed: the news tab
     * would open it again at once.
     */
    private fun leave() {
        // True when the adapter's getChannelsForUpdate list is not empty. Before loadChannels has
        // set an adapter it is false, so a first-time screen cannot close yet.
        val followsAny = adapter?.getChannelsForUpdate()?.isNotEmpty() ?: false
        if (firstTime && !followsAny) return
        // Finishing the activity, not popping this fragment, closes the whole management screen.
        activity?.finish()
    }

    companion object {
        private const val FIRST_TIME_PARAM = "firstTime"

        fun newInstance(firstTime: Boolean): NewsManageChannelListFragment {
            val fragment = NewsManageChannelListFragment()
            val arguments = Bundle()
            arguments.putBoolean(FIRST_TIME_PARAM, firstTime)
            fragment.arguments = arguments
            return fragment
        }
    }
}
