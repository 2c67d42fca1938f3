/*
 * Radio player screen built on PlayerFragment. createAll binds the inherited player views and this
 * class's song and artist labels, and wires play and pause to PlayerUtil or the view model. It
 * wires close to finishing the activity and sleep to PlayerUtil. It then reads the current channel
 * from the shared Application.instance.playerData. The now-playing labels are refreshed from that
 * same shared data at creation when a channel is set, on each resume, and on every
 * EventNowPlayingChanged. A refresh only changes anything while appData reports radio now-playing
 * info.
 */
package br.com.brisatia.ubookapp.ui.radio.player.views

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.event.EventNowPlayingChanged
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.ui.fragment.PlayerFragment
import br.com.brisatia.ubookapp.ui.radio.player.viewmodels.RadioPlayerViewModel
import br.com.brisatia.ubookapp.utils.PlayerUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.domain.RadioChannel
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class RadioPlayerFragment : PlayerFragment() {
    private val viewModel: RadioPlayerViewModel by viewModels { viewModelFactory }

    var tvSong: TextView? = null
    var tvArtist: TextView? = null
    var radioChannel: RadioChannel? = null

    /**
     * With no channel set, the string template renders the title as "null".
     */
    override fun getScreenNameForAnalytics(): String =
        "MusicPlayer (${radioChannel?.title})"

    override fun getFragmentLayout(): Int =
        R.layout.fragment_player_radio


    override fun createAll(view: View) {
        UIUtil.setStatusBarConfiguration(
            activity,
            view,
            false
        )

        btClose = view.findViewById(R.id.btClose)

        tvProductTitle = view.findViewById(R.id.tvProductTitle)
        tvChapterTitle = view.findViewById(R.id.tvChapterTitle)
        ivCenterImage = view.findViewById<View>(R.id.ivCenterImage) as ImageView
        btPlay = view.findViewById(R.id.btPlay)
        tvSong = view.findViewById(R.id.tvSong)
        tvArtist = view.findViewById(R.id.tvArtist)
        btPause = view.findViewById(R.id.btPause)
        btSleep = view.findViewById(R.id.btSleep)
        tvCountDown = view.findViewById(R.id.tvCountDown)
        sleepContainer = view.findViewById(R.id.sleepContainer)

        // The first-time-alert flag is set after the play request has been handed to the view
        // model.
        btPlay?.setOnClickListener {
            viewModel.openPlayer(actionPlaySource)
            isFirstTimeCallingAlert = true
        }

        btPause?.setOnClickListener { PlayerUtil.pause() }

        btClose?.setOnClickListener {
            activity?.finish()
        }

        btSleep?.setOnClickListener {
            // show time to sleep dialog
            PlayerUtil.data("show-time-to-sleep-dialog")
        }

        // The channel is read only after all listeners are attached, and the first refresh happens
        // here only when a channel exists.
        radioChannel = Application.instance.playerData.radioChannel
        if (radioChannel != null) {
            showInfoNowPlaying()
        }
    }

    /**
     * Delivered on the main thread because the handler writes to TextViews.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventNowPlayingChanged(event: EventNowPlayingChanged) {
        showInfoNowPlaying()
    }

    private fun showInfoNowPlaying() {
        if (Application.instance.appData.hasRadioNowPlaying) {
            val songTitle = Application.instance.playerData.radioSongTitle ?: ""
            val songArtist = Application.instance.playerData.radioSongArtist ?: ""

            // Current label text is compared with the new values so unchanged text is not set
            // again.
            val placeholderSongTitle = tvSong?.text ?: ""
            val placeholderSongArtist = tvArtist?.text ?: ""

            val screenWidth = UIUtil.getScreenWidth()

            if (placeholderSongTitle != songTitle) {
                // The title's pixel width decides isSelected: 1200 px of text on a 1080 px screen
                // gives true, 900 px gives false.
                val songTitleLength = tvSong?.paint?.measureText(songTitle)
                songTitleLength?.let {
                    tvSong?.isSelected = it > screenWidth
                } ?: let {
                    tvSong?.isSelected = false
                }
                tvSong?.text = songTitle
            }

            // The artist label gets no width check; only its text is replaced.
            if (placeholderSongArtist != songArtist) {
                tvArtist?.text = songArtist
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Unlike createAll, this refresh runs even when radioChannel is null.
        showInfoNowPlaying()
    }

    companion object {
        fun newInstance(listId: Long): RadioPlayerFragment {
            val bundle = Bundle()
            // The list id is stored under the key "listId"; this class never reads it back.
            bundle.putLong("listId", listId)
            val fragment = RadioPlayerFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
