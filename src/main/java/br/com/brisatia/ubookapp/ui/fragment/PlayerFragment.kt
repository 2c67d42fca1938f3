/*
 * Runs the full-screen audio player for catalog products with chapters, news items and radio
 * channels, using PlayerUtil for requests and EventBus events to redraw itself. Most taps call
 * PlayerUtil.data with a tag constant, and processEventPlayerData receives EventPlayerData on a
 * background thread and branches on those same tag constants to open dialogs, navigate or change
 * favorites, posting view work to the main looper. EventPlayerStateChanged refreshes titles,
 * cover, play/pause buttons and the lock state, while EventPlayerMediaDataChanged moves the seek
 * bar and the clock labels. The sleep-timer fields are shared by the timer dialogs, the media
 * updates and the countdown view. The content-type flags on Application's playerData decide which
 * controls exist and which branch of each handler runs.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService
import br.com.brisatia.ubookapp.dialog.PlayerDialogFragment
import br.com.brisatia.ubookapp.dialog.PlayerOptionsDialogFragment
import br.com.brisatia.ubookapp.enums.ActionPlaySourceEnum
import br.com.brisatia.ubookapp.enums.ForwardRewindEnum
import br.com.brisatia.ubookapp.enums.PlayerDialogEnum
import br.com.brisatia.ubookapp.enums.PlayerStateEnum
import br.com.brisatia.ubookapp.event.EventBookmarkSelection
import br.com.brisatia.ubookapp.event.EventNetworkStateChanged
import br.com.brisatia.ubookapp.event.EventPlayerChapterChanged
import br.com.brisatia.ubookapp.event.EventPlayerData
import br.com.brisatia.ubookapp.event.EventPlayerMediaDataChanged
import br.com.brisatia.ubookapp.event.EventPlayerStateChanged
import br.com.brisatia.ubookapp.event.EventSleepTimerChanged
import br.com.brisatia.ubookapp.listener.DownloadSystemServiceDownloadListener
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.systemservice.PopupWebSystemService
import br.com.brisatia.ubookapp.ui.activity.PlayerBookmarkFormActivity
import br.com.brisatia.ubookapp.ui.kids.fragment.KidsDialogFragment
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.PlayerUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import br.com.brisatia.ubookapp.utils.Utils
import coil.Coil
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.size.Scale
import com.cioccarellia.kite.Kite
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.NewsItem
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.RadioChannel
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.FormMethodEnum
import com.brisatia.helper.ApplicationDataHelper
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.repository.BookmarkRepository
import com.brisatia.repository.MyNewsItemRepository
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.time.DateTime
import com.brisatia.util.Logger
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Open so that subclasses can swap icons, the list-dialog class, button visibility and navigation
 * targets through the protected open members, without touching the event handling.
 */
open class PlayerFragment : BaseFragment(), KidsDialogFragment.KidsDialogListener {

    /**
     * Format of time
     */
    private val FORMAT = "%02d:%02d:%02d"

    /**
     * Passed to PlayerUtil.play, so playback started from this screen carries the player-fragment
     * source. The getter returns the same constant on every read.
     */
    protected val actionPlaySource: ActionPlaySourceEnum
        get() = ActionPlaySourceEnum.PLAYER_FRAGMENT
    /**
     * Read from the "listId" argument in onGetArguments, and 0 when the key is absent because
     * Bundle.getLong defaults to 0. Used for favorite lookups, chapter navigation and downloads.
     */
    var listId: Long = 0
    /**
     * Kept so that a later no-connection request or a reconnect event can dismiss the dialog that
     * is currently shown.
     */
    private var playerNoConnectionDialog: AlertDialog? = null
    /**
     * Both shadows get a grey-to-transparent gradient in createAll. They are made visible only for
     * catalog items.
     */
    protected var shadowBackground1: View? = null
    protected var shadowBackground2: View? = null
    /**
     * Holds the sleep countdown. setShowCountDown switches it between VISIBLE and GONE.
     */
    protected var sleepContainer: LinearLayout? = null
    /**
     * Set only by setPlayerLocked. While it is true, lockControls ignores its argument and keeps
     * every control disabled, so state events that call lockControls(false) cannot unlock the
     * screen.
     */
    private var alwaysLocked: Boolean = false

    /**
     * Icons for btLock in the locked and unlocked states, open so a subclass can supply its own
     * drawables.
     */
    protected open val playerLockedButtonIconRes: Int
        get() = R.drawable.ic_closed_lock

    protected open val playerUnlockedButtonIconRes: Int
        get() = R.drawable.ic_open_lock

    /**
     * setFavoriteButtonChecked(true) shows this icon and setFavoriteButtonChecked(false) shows the
     * one below, so overriding either changes how the favorite state looks.
     */
    protected open val playerAddedToMyProductListButtonIconRes: Int
        get() = R.drawable.ic_play_favorite_unselected

    protected open val playerRemoveFromMyProductListButtonIconRes: Int
        get() = R.drawable.ic_play_favorite
    var btGoToMenu: ImageButton? = null
    private var btChaptersAndBookmarks: Button? = null
    private var btChapters: RelativeLayout? = null
    var btBookmarks: RelativeLayout? = null
    var btAddBookmark: ImageButton? = null
    private var btAddOrRemoveToFavorite: ImageButton? = null
    private var btRewind: ImageButton? = null
    private var btPlaybackSpeed: ImageButton? = null
    private var btSpeed: ImageButton? = null
    var btSleep: ImageButton? = null
    var btClose: ImageButton? = null
    var btLock: ImageButton? = null
    private var btForward: ImageButton? = null
    private var btNext: ImageButton? = null
    private var btPrevious: ImageButton? = null
    var btPlay: ImageButton? = null
    var btPause: ImageButton? = null
    private var tvCurrentTime: TextView? = null
    private var tvDurationTime: TextView? = null
    var tvCountDown: TextView? = null
    private var tvChapterButton: TextView? = null
    private var tvBookmarkButton: TextView? = null
    var tvProductTitle: TextView? = null
    private var tvPlayerSpeed: TextView? = null
    private var tvProductAuthor: TextView? = null
    var tvChapterTitle: TextView? = null
    private var tvRewindTime: TextView? = null
    private var tvForwardTime: TextView? = null
    var ivCenterImage: ImageView? = null
    private var sbAudioProgress: SeekBar? = null
    private var imCover: ImageView? = null
    var progressBar: ProgressBar? = null
    var relativeLayout: RelativeLayout? = null
    var gradientBackground: LinearLayout? = null
    /**
     * Last chapter reported by a state event. It is replaced only when an event carries a non-null
     * chapter, so setCoverImage can still use it for the cover URL and background color after
     * events without a chapter.
     */
    private var chapter: ProductChapter? = null
    /**
     * Copied from each state event. configShowBookmark returns its negation, so no bookmark can be
     * added while a preview plays.
     */
    var previewMode: Boolean = false
    /**
     * Kept so that dismissParentalControlDialog can close the dialog opened by showParentalDialog.
     */
    private var kidsDialogFragment: KidsDialogFragment? = null

    /**
     * Sleep Timer Variables
     */
    private var timeToEndChapter: Long = 0
    /**
     * Base timer length picked in the sleep dialog, in milliseconds: 600,000 (10 minutes) up to
     * 3,600,000 (60 minutes), or timeToEndChapter for the end-of-chapter option.
     */
    private var selectedSleepTime: Long = 0
    /**
     * Total length last passed to PlayerUtil.startSleepTimer. The add-more dialog grows this value
     * in place.
     */
    private var sumOfSleepTimeCountdown: Long = 0
    /**
     * Most recent extension chosen in the add-more dialog. It is reset to 0 whenever a new base
     * time is chosen, so the total then starts from the base alone.
     */
    private var timeAddedToSleepCountdown: Long = 0
    /**
     * Set after the user seeks while the end-of-chapter timer is counting down. The next progress
     * update re-arms the timer with the new remaining time and then clears the flag.
     */
    var updateSleepTime: Boolean = false
    /**
     * Whether the sleep countdown should be visible. The sleep-timer and media events write it,
     * and setShowCountDown applies it to the views.
     */
    var showCountDown: Boolean = false
    /**
     * Mirrors the value lockControls last applied. The lock button calls setPlayerLocked with its
     * negation.
     */
    var locked: Boolean = false
    /**
     * One-shot gate for the no-connection dialog. User actions and the playing and buffering
     * states set it when they request a check, and the main-thread branch clears it once it has
     * tried to show the dialog. While it is true, a disconnect event sends no further request.
     */
    var isFirstTimeCallingAlert: Boolean = false

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_player
    }

    /**
     * Reads back the key that newInstance writes, so both sides must use the same "listId" string.
     */
    override fun onGetArguments(bundle: Bundle) {
        super.onGetArguments(bundle)
        listId = bundle.getLong("listId")
    }

    /**
     * The analytics name and type are also reused as ReferenceScreen values for the popup, the
     * product action and the downloads.
     */
    override fun getScreenNameForAnalytics(): String? {
        return "Player"
    }

    override fun getScreenTypeForAnalytics(): String? {
        return "player"
    }

    override fun registerForEventBus(): Boolean {
        return true
    }

    /**
     * MAIN thread mode means processEventPlayerStateChanged can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventPlayerStateChanged(eventPlayerStateChanged: EventPlayerStateChanged) {
        processEventPlayerStateChanged(eventPlayerStateChanged)
    }

    /**
     * Sticky, so a chapter change posted while this fragment was not registered is still delivered
     * when it registers. The player jumps to time 0 of that chapter, and the event is removed so
     * it is not delivered again on the next registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onPlayerEventChapterChanged(eventPlayerChapterChanged: EventPlayerChapterChanged) {
        val seekTime = 0
        PlayerUtil.goToChapterIdAndTime(eventPlayerChapterChanged.chapterId, seekTime)

        EventBus.getDefault().removeStickyEvent(eventPlayerChapterChanged)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEventBookmarkSelection(eventBookmarkSelection: EventBookmarkSelection) {
        // Same sticky pattern as the chapter event, but the player seeks to the bookmark's saved
        // time within its chapter.
        PlayerUtil.goToChapterIdAndTime(
                eventBookmarkSelection.chapterId,
                eventBookmarkSelection.bookmarkTime)
        EventBus.getDefault().removeStickyEvent(eventBookmarkSelection)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventPlayerMediaDataChanged(eventPlayerMediaDataChanged: EventPlayerMediaDataChanged) {
        // While the user drags the seek bar, playerSeekingTime is true and only the clock labels
        // follow playback. The bar position and the end-of-chapter bookkeeping in
        // setCurrentTimeAndDurationAndProgress are skipped, so the thumb stays under the finger.
        if (!Application.getInstance().playerData.playerSeekingTime) {
            setCurrentTimeAndDurationAndProgress(
                    eventPlayerMediaDataChanged.currentPosition,
                    eventPlayerMediaDataChanged.duration,
                    eventPlayerMediaDataChanged.progress)

        } else {
            setCurrentTimeAndDurationTime(
                    eventPlayerMediaDataChanged.currentPosition,
                    eventPlayerMediaDataChanged.duration)
        }

        /**
         * Sleep Timer
         */
        if (Application.getInstance().playerData.sleepTimeEndChapterActive) {
            // In end-of-chapter mode the countdown comes from the media position rather than from
            // timer ticks. For example, duration 1,200,000 and position 300,000 leave 900,000 ms,
            // shown as 00:15:00.
            val milliSeconds = eventPlayerMediaDataChanged.duration - eventPlayerMediaDataChanged.currentPosition
            tvCountDown?.text = "" + String.format(FORMAT,
                    TimeUnit.MILLISECONDS.toHours(milliSeconds),
                    TimeUnit.MILLISECONDS.toMinutes(milliSeconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliSeconds)),
                    TimeUnit.MILLISECONDS.toSeconds(milliSeconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds)))
            // Tapping the countdown opens the dialog that extends the running timer.
            tvCountDown?.setOnClickListener { showAddMoreSleepTimeDialog() }
            showCountDown = true
            setShowCountDown()
        }
    }

    /**
     * ASYNC mode delivers on a background thread, so processEventPlayerData has to hand any view
     * work to the main looper.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onEventPlayerData(eventPlayerData: EventPlayerData) {
        processEventPlayerData(eventPlayerData)
    }

    /**
     * Maps the sleep-dialog choice when the end-of-chapter entry is present. Position 0 arms the
     * timer for the rest of the chapter. Positions 1 to 5 give 10, 15, 30, 45 and 60 minutes in
     * milliseconds; for example 900,000 = 15 × 60 × 1000. Any other position changes nothing.
     */
    protected fun openDialogSleepTimerWithEndChapter(selectedPosition: Int) {
        // Clearing the extension makes the new total equal the chosen base time.
        timeAddedToSleepCountdown = 0
        when (selectedPosition) {
            0 -> setSleepTimeToEndChapter()
            1 -> {
                selectedSleepTime = 600000L
                sumOfSleepTimeCountdown = selectedSleepTime + timeAddedToSleepCountdown
                PlayerUtil.cancelSleepTimer()
                PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
            }
            2 -> {
                selectedSleepTime = 900000L
                sumOfSleepTimeCountdown = selectedSleepTime + timeAddedToSleepCountdown
                PlayerUtil.cancelSleepTimer()
                PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
            }
            3 -> {
                selectedSleepTime = 1800000L
                sumOfSleepTimeCountdown = selectedSleepTime + timeAddedToSleepCountdown
                PlayerUtil.cancelSleepTimer()
                PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
            }
            4 -> {
                selectedSleepTime = 2700000L
                sumOfSleepTimeCountdown = selectedSleepTime + timeAddedToSleepCountdown
                PlayerUtil.cancelSleepTimer()
                PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
            }
            5 -> {
                selectedSleepTime = 3600000L
                sumOfSleepTimeCountdown = selectedSleepTime + timeAddedToSleepCountdown
                PlayerUtil.cancelSleepTimer()
                PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
            }
            else -> {
            }
        }
    }

    /**
     * Used when the list lacks the end-of-chapter entry, which is the case for non-catalog
     * content. Each position is shifted down by one compared with
     * openDialogSleepTimerWithEndChapter, so position 0 here is 600,000 ms (10 minutes) and
     * position 4 is 3,600,000 ms (60 minutes).
     */
    protected fun openDialogSleepTimerWithoutEndChapter(selectedPosition: Int) {
        timeAddedToSleepCountdown = 0
        when (selectedPosition) {
            0 -> {
                selectedSleepTime = 600000L
                sumOfSleepTimeCountdown = selectedSleepTime + timeAddedToSleepCountdown
                PlayerUtil.cancelSleepTimer()
                PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
            }
            1 -> {
                selectedSleepTime = 900000L
                sumOfSleepTimeCountdown = selectedSleepTime + timeAddedToSleepCountdown
                PlayerUtil.cancelSleepTimer()
                PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
            }
            2 -> {
                selectedSleepTime = 1800000L
                sumOfSleepTimeCountdown = selectedSleepTime + timeAddedToSleepCountdown
                PlayerUtil.cancelSleepTimer()
                PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
            }
            3 -> {
                selectedSleepTime = 2700000L
                sumOfSleepTimeCountdown = selectedSleepTime + timeAddedToSleepCountdown
                PlayerUtil.cancelSleepTimer()
                PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
            }
            4 -> {
                selectedSleepTime = 3600000L
                sumOfSleepTimeCountdown = selectedSleepTime + timeAddedToSleepCountdown
                PlayerUtil.cancelSleepTimer()
                PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
            }
            else -> {
            }
        }
    }

    /**
     * Binds every view, adapts the visible buttons to the content type in playerData, unlocks the
     * controls and wires the listeners. Most listeners only send a tagged PlayerUtil.data request,
     * and processEventPlayerData handles the matching tag.
     */
    override fun createAll(view: View) {
        super.createAll(view)

        UIUtil.setStatusBarConfiguration(activity, view, true)

        gradientBackground = view.findViewById(R.id.playerGradientBackground)
        btSpeed = view.findViewById(R.id.btSpeed)
        tvPlayerSpeed = view.findViewById(R.id.tvPlayerSpeed)
        btSleep = view.findViewById(R.id.btSleep)
        btGoToMenu = view.findViewById(R.id.btGoToMenu)
        btClose = view.findViewById(R.id.btClose)
        btLock = view.findViewById(R.id.btLock)
        btChapters = view.findViewById(R.id.btChapters)
        btAddBookmark = view.findViewById(R.id.btAddBookmark)
        imCover = view.findViewById(R.id.ivCenterImage)
        tvChapterTitle = view.findViewById(R.id.tvChapterTitle)
        // ivCenterImage and imCover refer to the same ImageView, and the cover loaders use
        // ivCenterImage.
        ivCenterImage = this.imCover
        tvProductTitle = view.findViewById(R.id.tvProductTitle)
        tvProductAuthor = view.findViewById(R.id.tvProductAuthor)
        tvCurrentTime = view.findViewById(R.id.tvCurrentTime)
        tvDurationTime = view.findViewById(R.id.tvDurationTime)
        sbAudioProgress = view.findViewById(R.id.sbAudioProgress)
        btPrevious = view.findViewById(R.id.btPrevious)
        tvRewindTime = view.findViewById(R.id.tvRewindTime)
        btRewind = view.findViewById(R.id.btRewind)
        btPlay = view.findViewById(R.id.btPlay)
        btPause = view.findViewById(R.id.btPause)
        tvForwardTime = view.findViewById(R.id.tvForwardTime)
        btForward = view.findViewById(R.id.btForward)
        btNext = view.findViewById(R.id.btNext)
        btBookmarks = view.findViewById(R.id.btBookmarks)
        btAddOrRemoveToFavorite = view.findViewById(R.id.btAddToFavorite)
        tvCountDown = view.findViewById(R.id.tvCountDown)
        sleepContainer = view.findViewById(R.id.sleepContainer)
        tvChapterButton = view.findViewById(R.id.tvChapterButton)
        tvBookmarkButton = view.findViewById(R.id.tvBookmarkButton)

        shadowBackground1 = view.findViewById(R.id.shadowBackground1)
        shadowBackground2 = view.findViewById(R.id.shadowBackground2)
        // The shadow gradients are applied only while the fragment has a context.
        if (context != null) {
            UIUtil.setGradientBackground(shadowBackground1, Kite.color.get(R.color.grey_600), Kite.color.get(R.color.transparent))
            UIUtil.setGradientBackground(shadowBackground2, Kite.color.get(R.color.grey_600), Kite.color.get(R.color.transparent))
        }

        showLockButton()

        showPlayerSpeed()

        // Catalog items get bookmarks, the menu, the chapter list and the shadows, with bookmarks
        // hidden again when EnvironmentUtil disallows player details. News items keep only the
        // menu, and radio hides all three. When no flag is set, the layout's default visibility
        // stays.
        if (Application.getInstance().playerData.isCatalogItem) {
            showBookmarkButton()
            showMenuButton()
            showChapterListButton()
            if (!EnvironmentUtil.canShowPlayerDetails) {
                hideBookmarkButton()
            }
            shadowBackground1?.visibility = View.VISIBLE
            shadowBackground2?.visibility = View.VISIBLE
        } else if (Application.getInstance().playerData.isNewsItem) {
            hideBookmarkButton()
            hideChapterListButton()
            showMenuButton()

            shadowBackground1?.visibility = View.INVISIBLE
            shadowBackground2?.visibility = View.INVISIBLE
        } else if (Application.getInstance().playerData.isRadio) {
            hideBookmarkButton()
            hideMenuButton()
            hideChapterListButton()

            shadowBackground1?.visibility = View.INVISIBLE
            shadowBackground2?.visibility = View.INVISIBLE
        }

        if (!EnvironmentUtil.hasAddToFavorite) {
            btAddOrRemoveToFavorite?.visibility = View.GONE
        }

        // Starts unlocked. This also clears alwaysLocked and sets the unlocked icon.
        setPlayerLocked(false)

        // Previous, next and play also request the connectivity check and arm the one-shot gate,
        // so while offline the dialog can appear once for each such action.
        btPrevious?.setOnClickListener {
            PlayerUtil.previous()
            PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_NO_INTERNET_CONNECTION_DIALOG)
            isFirstTimeCallingAlert = true
        }

        // A short tap skips by the stored preference. A long press asks for the skip menu instead,
        // and processEventPlayerData opens that menu only while the player is playing.
        btRewind?.setOnClickListener { actionRewind(SharedDataHelper.getPlayerRewindTime()) }

        btRewind?.setOnLongClickListener {
            PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_REWIND_MENU)
            true
        }

        btForward?.setOnLongClickListener {
            PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_FORWARD_MENU)
            true
        }

        btForward?.setOnClickListener { actionForward(SharedDataHelper.getPlayerFowardTime()) }

        btNext?.setOnClickListener {
            PlayerUtil.next()
            PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_NO_INTERNET_CONNECTION_DIALOG)
            isFirstTimeCallingAlert = true
        }

        btPlay?.setOnClickListener {
            PlayerUtil.play(actionPlaySource)
            PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_NO_INTERNET_CONNECTION_DIALOG)
            isFirstTimeCallingAlert = true
        }

        btPause?.setOnClickListener { PlayerUtil.pause() }

        btSleep?.setOnClickListener { PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_TIME_TO_SLEEP_DIALOG) }

        btAddBookmark?.setOnClickListener { PlayerUtil.data(GET_PLAYER_DATA_TAG_ADD_BOOKMARK) }
        btSpeed?.setOnClickListener { PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_PLAYBACK_TIME_DIALOG) }

        btChapters?.setOnClickListener { PlayerUtil.data(GET_PLAYER_DATA_TAG_CHAPTERS) }

        btBookmarks?.setOnClickListener { PlayerUtil.data(GET_PLAYER_DATA_TAG_BOOKMARKS) }

        // Dragging is tracked through the shared playerSeekingTime flag, which also stops
        // onEventPlayerMediaDataChanged from moving the bar.
        sbAudioProgress?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // During a drag, progress changes only preview the target time through
                // goToShowSeekTime. The actual seek happens on release.
                if (Application.getInstance().playerData.playerSeekingTime) {
                    PlayerUtil.goToShowSeekTime(seekBar.progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                Application.getInstance().playerData.playerSeekingTime = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                Application.getInstance().playerData.playerSeekingTime = false
                // A playing player is sent goToProgress and any other state goToPosition. Both
                // receive the bar's progress value, which is on a 0–100 scale once a media update
                // has set max.
                if (Application.getInstance().playerData.playerState == PlayerStateEnum.PLAYING) {
                    PlayerUtil.goToProgress(seekBar.progress)
                } else {
                    PlayerUtil.goToPosition(seekBar.progress)
                }

                // When the user seeks, the time
                // needs to be reconfigured.
                if (Application.getInstance().playerData.sleepTimeEndChapterActive && showCountDown) {
                    updateSleepTime = true
                }
            }
        })

        btGoToMenu?.setOnClickListener { PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_PLAYER_OPTIONS_MENU) }

        // Closing finishes the hosting activity rather than removing only this fragment.
        btClose?.setOnClickListener {
            val activity = activity
            activity?.finish()
        }

        // Toggles the persistent lock based on the current locked mirror.
        btLock?.setOnClickListener { setPlayerLocked(!locked) }

        btAddOrRemoveToFavorite?.setOnClickListener { PlayerUtil.data(GET_PLAYER_DATA_TAG_ADD_REMOVE_FAVORITE) }

        // show current state
        PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_FAVORITE_BUTTON)
    }

    /**
     * One factory hook for every list dialog, so a subclass can replace the dialog class for the
     * speed, sleep and skip choices together.
     */
    protected open fun createPlayerDialog(playerDialogEnum: PlayerDialogEnum, title: String, list: ArrayList<String>): PlayerDialogFragment {
        return PlayerDialogFragment.newInstance(playerDialogEnum, title, list)
    }

    /**
     * setSpeedValue maps the clicked position to a speed, so the order of the speed string array
     * must match that mapping.
     */
    private fun showSpeedDialog() {
        val itens = ArrayList(
                listOf(*Kite.stringArray.get(R.array.playback_speed_options))
        )
        val dialogFragment = createPlayerDialog(PlayerDialogEnum.PLAYBACK_SPEED, Kite.string.get(R.string.dialog_speed)!!, itens)
        dialogFragment.show(childFragmentManager, "speedDialog")
        dialogFragment.listener = object : PlayerDialogFragment.DialogListerner {
            override fun onItemClick(position: Int) {
                setSpeedValue(position)
            }
        }
    }

    /**
     * Non-catalog content cannot use the end-of-chapter option. The first array entry is dropped
     * and clicks go to the mapping with shifted positions, so that entry must come first in the
     * array.
     */
    private fun showSleepDialog() {
        val itens = ArrayList(
                listOf(*Kite.stringArray.get(R.array.time_to_sleep_options))
        )
        if (!Application.getInstance().playerData.isCatalogItem) {
            itens.removeAt(0)//remove the option end of chapter
        }
        val dialogFragment = createPlayerDialog(PlayerDialogEnum.TIME_TO_SLEEP, Kite.string.get(R.string.dialog_sleep)!!, itens)
        dialogFragment.show(childFragmentManager, "sleepDialog")
        dialogFragment.listener = object : PlayerDialogFragment.DialogListerner {
            override fun onItemClick(position: Int) {
                if (Application.getInstance().playerData.isCatalogItem) {
                    openDialogSleepTimerWithEndChapter(position)
                } else {
                    openDialogSleepTimerWithoutEndChapter(position)
                }
            }
        }
    }

    /**
     * Both directions offer the same six values and differ only in the title.
     * SkipRewindDialogListener handles the selection and receives the direction, this fragment and
     * the value list.
     */
    private fun showSkipRewindDialog(forwardRewindEnum: ForwardRewindEnum) {
        val values = ArrayList<String>()
        values.add("10")
        values.add("20")
        values.add("30")
        values.add("40")
        values.add("50")
        values.add("60")
        val dialogFragment: PlayerDialogFragment
        if (forwardRewindEnum == ForwardRewindEnum.FORWARD) {
            dialogFragment = createPlayerDialog(PlayerDialogEnum.SKIP_REWIND, Kite.string.get(R.string.dialog_fragment_forward)!!, values)
        } else {
            dialogFragment = createPlayerDialog(PlayerDialogEnum.SKIP_REWIND, Kite.string.get(R.string.dialog_fragment_rewind)!!, values)
        }
        dialogFragment.show(childFragmentManager, "skipRewindDialog")
        dialogFragment.listener = SkipRewindDialogListener(forwardRewindEnum, this, values)
    }

    /**
     * Player Options
     */
    private fun showPlayerOptions(product: Product) {
        val playerOptionsDialogFragment = PlayerOptionsDialogFragment.newInstance()
        playerOptionsDialogFragment.show(childFragmentManager, "playerOptions")
        playerOptionsDialogFragment.listener = object : PlayerOptionsDialogFragment.PlayerOptionsListener {

            override fun onItemClick(position: Int) {
                if (EnvironmentUtil.canShareContent) {
                    when (position) {
                        0 -> startDownload(product)
                        1 -> Utils.share(context, product, false)
                        2 -> {
                            AppUtil.processProductAction(context, product, ReferenceAction("player", "player"),
                                    ReferenceScreen("player", getScreenNameForAnalytics()), null, null)
                        }
                        else -> {
                        }
                    }
                } else {
                    when (position) {
                        0 -> startDownload(product)
                        1 -> {
                            AppUtil.processProductAction(context, product, ReferenceAction("player", "player"),
                                    ReferenceScreen("player", getScreenNameForAnalytics()), null, null)
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }

    /**
     * Player Options
     */
    private fun showPlayerOptionsForNewsItem(newsItem: NewsItem) {
        val playerOptionsDialogFragment = PlayerOptionsDialogFragment.newInstance()
        playerOptionsDialogFragment.show(childFragmentManager, "playerOptions")
        playerOptionsDialogFragment.listener = object : PlayerOptionsDialogFragment.PlayerOptionsListener {
            override fun onItemClick(position: Int) {
                if (EnvironmentUtil.canShareContent) {
                    when (position) {
                        0 -> startDownloadNewsItem(newsItem)
                        1 -> Utils.shareNews(context, newsItem.newsItemId)
                        else -> {
                        }
                    }
                } else {
                    when (position) {
                        0 -> startDownloadNewsItem(newsItem)
                        else -> {
                        }
                    }
                }
            }
        }
    }

    /**
     * A null list leaves the buttons untouched, and more than one chapter enables the list and
     * next buttons. With zero or one chapter, kids mode hides the list button and leaves btNext as
     * it is; otherwise the list and next buttons are disabled and drawn at half opacity.
     */
    protected open fun setupChaptersButtons(mChapters: ArrayList<ProductChapter>?) {
        if (mChapters != null) {
            if (mChapters.size > 1) {
                enabledChapterButtons()
            } else {
                if (ApplicationDataHelper.isKidsMode()) {
                    hideChapterListButton()
                } else {
                    disableChapterButtons()
                }
            }
        }
    }

    /**
     * Open so a subclass can send the chapter and bookmark buttons to different screens.
     */
    protected open fun goToChaptersList(product: Product, listId: Long) {
        AppUtil.goToPlayerChapterListActivity(context, product, listId)
    }

    protected open fun goToBookmarkList(product: Product) {
        AppUtil.goToPlayerBookmarkListActivity(context, product)
    }

    /**
     * Most states refill the titles and cover for the active content type from the event, but
     * their side effects differ. STOPPED, TERMINATED and STARTING clear everything first, and
     * TERMINATED also finishes the activity. BUFFERING and PLAYING request the connectivity check,
     * PAUSED and STOPPED may open the preview popup, and ERROR only clears and locks. No state
     * lifts a lock set by setPlayerLocked(true).
     */
    private fun processEventPlayerStateChanged(event: EventPlayerStateChanged) {
        previewMode = event.previewMode
        // The field has to be updated before the branches run, because setCoverImage reads it for
        // the chapter-specific URL and color.
        if (event.chapter != null) {
            chapter = event.chapter
        }
        when (event.state) {
            PlayerStateEnum.IDLE -> {
                lockControls(false)

                if (Application.getInstance().playerData.isCatalogItem) {
                    if (event.product != null) {
                        event.product?.let {
                            setProductTitleText(it.title)
                            setProductAuthorText(it.author)
                            setCoverImage(it, it.title)

                            // In preview mode the preview label replaces the chapter title.
                            // Without a chapter, the title already on screen stays.
                            if (event.previewMode) {
                                setChapterTitleText(Kite.string.get(R.string.preview))
                            } else if (event.chapter != null) {
                                setChapterTitleText(event.chapter!!.title)
                            }
                        }
                    }
                } else if (Application.getInstance().playerData.isNewsItem) {
                    if (event.newsItem != null) {
                        event.newsItem?.let {
                            setProductTitleText(it.title)
                            setChapterTitleText(Kite.string.get(R.string.player_title_news))
                            setProductAuthorText("")
                            setCoverImageForNews(it.title)
                        }
                    }
                } else if (Application.getInstance().playerData.isRadio) {
                    if (event.radioChannel != null) {
                        // When the category is non-empty, the category and channel titles are
                        // joined with a separator; for example category "News" and title "Live"
                        // give "News | Live".
                        var title = event.radioChannel!!.title
                        if (event.radioChannel!!.categoryTitle != null) {
                            if (event.radioChannel!!.categoryTitle!!.isNotEmpty()) {
                                title = event.radioChannel!!.categoryTitle + " | " + title
                            }
                        }
                        setProductTitleText(title)
                        setProductAuthorText("")
                        setCoverImageForRadio(event.radioChannel!!)
                    } else {
                        val title = ""
                        setProductTitleText(title)
                        setProductAuthorText("")
                    }
                }
            }

            PlayerStateEnum.STOPPED -> {
                resetAllControls()
                lockControls(false)

                if (Application.getInstance().playerData.isCatalogItem) {
                    if (event.product != null) {

                        event.product?.let {
                            setProductTitleText(it.title)
                            setProductAuthorText(it.author)
                            setCoverImage(it, it.title)

                            previewMode = event.previewMode
                            if (previewMode) {
                                setChapterTitleText(Kite.string.get(R.string.preview))
                            } else if (event.chapter != null) {
                                setChapterTitleText(event.chapter!!.title)
                            }

                            // The preview popup is opened only after the display has been refilled
                            // for the stopped product.
                            showPopupWeb(event)
                        }
                    }
                } else if (Application.getInstance().playerData.isNewsItem) {
                    if (event.newsItem != null) {
                        event.newsItem?.let {
                            setProductTitleText(it.title)
                            setChapterTitleText(Kite.string.get(R.string.player_title_news))
                            setProductAuthorText("")
                            setCoverImageForNews(it.title)
                        }
                    }
                } else if (Application.getInstance().playerData.isRadio) {
                    if (event.radioChannel != null) {
                        var title = event.radioChannel!!.title
                        if (event.radioChannel!!.categoryTitle != null) {
                            if (event.radioChannel!!.categoryTitle!!.isNotEmpty()) {
                                title = event.radioChannel!!.categoryTitle + " | " + title
                            }
                        }
                        setProductTitleText(title)
                        setProductAuthorText("")
                        setCoverImageForRadio(event.radioChannel!!)
                    } else {
                        val title = ""
                        setProductTitleText(title)
                        setProductAuthorText("")
                    }
                }

                // The play button is shown because the player is no longer running.
                showPlayButton()
            }

            PlayerStateEnum.TERMINATED -> {
                resetAllControls()
                lockControls(false)

                if (Application.getInstance().playerData.isCatalogItem) {
                    if (event.product != null) {
                        event.product?.let {
                            setProductTitleText(it.title)
                            setProductAuthorText(it.author)
                            setCoverImage(it, it.title)
                            previewMode = event.previewMode
                            if (previewMode) {
                                setChapterTitleText(Kite.string.get(R.string.preview))
                            } else if (event.chapter != null) {
                                setChapterTitleText(event.chapter!!.title)
                            }
                        }
                    }
                } else if (Application.getInstance().playerData.isNewsItem) {
                    if (event.newsItem != null) {
                        event.newsItem?.let {
                            setProductTitleText(it.title)
                            setChapterTitleText(Kite.string.get(R.string.player_title_news))
                            setProductAuthorText("")
                            setCoverImageForNews(it.title)
                        }
                    }
                } else if (Application.getInstance().playerData.isRadio) {
                    if (event.radioChannel != null) {
                        var title = event.radioChannel!!.title
                        if (event.radioChannel!!.categoryTitle != null) {
                            if (event.radioChannel!!.categoryTitle!!.isNotEmpty()) {
                                title = event.radioChannel!!.categoryTitle + " | " + title
                            }
                        }
                        setProductTitleText(title)
                        setProductAuthorText("")
                        setCoverImageForRadio(event.radioChannel!!)
                    } else {
                        val title = ""
                        setProductTitleText(title)
                        setProductAuthorText("")
                    }
                }
                showPlayButton()

                // Termination closes the player screen after the final refresh of the display.
                val activity = activity
                activity?.finish()
            }

            PlayerStateEnum.BUFFERING -> {
                // Buffering is treated as active playback: the pause button is shown and the
                // connectivity check is requested.
                PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_NO_INTERNET_CONNECTION_DIALOG)
                isFirstTimeCallingAlert = true
                lockControls(false)

                if (Application.getInstance().playerData.isCatalogItem) {
                    if (event.product != null) {
                        event.product?.let {
                            setProductTitleText(it.title)
                            setProductAuthorText(it.author)
                            setCoverImage(it, it.title)

                            val currentChapter = event.chapter
                            if (event.previewMode) {
                                setChapterTitleText(Kite.string.get(R.string.preview))
                            } else if (currentChapter != null) {
                                setChapterTitleText(currentChapter.title)
                            }
                        }
                    }
                } else if (Application.getInstance().playerData.isNewsItem) {
                    if (event.newsItem != null) {
                        event.newsItem?.let {
                            setProductTitleText(it.title)
                            setChapterTitleText(Kite.string.get(R.string.player_title_news))
                            setProductAuthorText("")
                            setCoverImageForNews(it.title)
                        }
                    }
                } else if (Application.getInstance().playerData.isRadio) {
                    if (event.radioChannel != null) {
                        var title = event.radioChannel!!.title
                        if (event.radioChannel!!.categoryTitle != null) {
                            if (event.radioChannel!!.categoryTitle!!.isNotEmpty()) {
                                title = event.radioChannel!!.categoryTitle + " | " + title
                            }
                        }
                        setProductTitleText(title)
                        setProductAuthorText("")
                        setCoverImageForRadio(event.radioChannel!!)
                    } else {
                        val title = ""
                        setProductTitleText(title)
                        setProductAuthorText("")
                    }
                }
                showPauseButton()
            }

            PlayerStateEnum.PLAYING -> {
                PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_NO_INTERNET_CONNECTION_DIALOG)
                isFirstTimeCallingAlert = true
                lockControls(false)

                if (Application.getInstance().playerData.isCatalogItem) {
                    if (event.product != null) {
                        event.product?.let {
                            setProductTitleText(it.title)
                            setProductAuthorText(it.author)
                            setCoverImage(it, it.title)

                            val currentChapter = event.chapter
                            if (event.previewMode) {
                                setChapterTitleText(Kite.string.get(R.string.preview))
                            } else if (currentChapter != null) {
                                setChapterTitleText(currentChapter.title)
                            }
                        }
                    }
                } else if (Application.getInstance().playerData.isNewsItem) {
                    if (event.newsItem != null) {
                        event.newsItem?.let {
                            setProductTitleText(it.title)
                            setChapterTitleText(Kite.string.get(R.string.player_title_news))
                            setProductAuthorText("")
                            setCoverImageForNews(it.title)
                        }
                    }
                } else if (Application.getInstance().playerData.isRadio) {
                    if (event.radioChannel != null) {
                        var title = event.radioChannel!!.title
                        if (event.radioChannel!!.categoryTitle != null) {
                            if (event.radioChannel!!.categoryTitle!!.isNotEmpty()) {
                                title = event.radioChannel!!.categoryTitle + " | " + title
                            }
                        }
                        setProductTitleText(title)
                        setProductAuthorText("")
                        setCoverImageForRadio(event.radioChannel!!)
                    } else {
                        val title = ""
                        setProductTitleText(title)
                        setProductAuthorText("")
                    }
                }
                showPauseButton()
            }

            // Leaves the play and pause buttons as they are; only the cleared fields are refilled.
            PlayerStateEnum.STARTING -> {
                resetAllControls()
                lockControls(false)

                if (Application.getInstance().playerData.isCatalogItem) {
                    if (event.product != null) {
                        event.product?.let {
                            setProductTitleText(it.title)
                            setProductAuthorText(it.author)
                            setCoverImage(it, it.title)

                            if (event.previewMode) {
                                setChapterTitleText(Kite.string.get(R.string.preview))
                            } else if (event.chapter != null) {
                                setChapterTitleText(event.chapter!!.title)
                            }
                        }
                    }
                } else if (Application.getInstance().playerData.isNewsItem) {
                    if (event.newsItem != null) {
                        event.newsItem?.let {
                            setProductTitleText(it.title)
                            setChapterTitleText(Kite.string.get(R.string.player_title_news))
                            setProductAuthorText("")
                            setCoverImageForNews(it.title)
                        }
                    }
                } else if (Application.getInstance().playerData.isRadio) {
                    if (event.radioChannel != null) {
                        var title = event.radioChannel!!.title
                        if (event.radioChannel!!.categoryTitle != null) {
                            if (event.radioChannel!!.categoryTitle!!.isNotEmpty()) {
                                title = event.radioChannel!!.categoryTitle + " | " + title
                            }
                        }
                        setProductTitleText(title)
                        setProductAuthorText("")

                        setCoverImageForRadio(event.radioChannel!!)
                    } else {
                        val title = ""
                        setProductTitleText(title)
                        setProductAuthorText("")
                    }
                }
            }

            PlayerStateEnum.PAUSED -> {
                lockControls(false)

                if (Application.getInstance().playerData.isCatalogItem) {
                    if (event.product != null) {
                        event.product?.let {
                            setProductTitleText(it.title)
                            setProductAuthorText(it.author)
                            setCoverImage(it, it.title)

                            val currentChapter = event.chapter
                            if (event.previewMode) {
                                setChapterTitleText(Kite.string.get(R.string.preview))
                            } else if (currentChapter != null) {
                                setChapterTitleText(currentChapter.title)
                            }
                        }
                    }
                } else if (Application.getInstance().playerData.isNewsItem) {
                    if (event.newsItem != null) {
                        event.newsItem?.let {
                            setProductTitleText(it.title)
                            setChapterTitleText(Kite.string.get(R.string.player_title_news))
                            setProductAuthorText("")
                            setCoverImageForNews(it.title)
                        }
                    }
                } else if (Application.getInstance().playerData.isRadio) {
                    if (event.radioChannel != null) {
                        var title = event.radioChannel!!.title
                        if (event.radioChannel!!.categoryTitle != null) {
                            if (event.radioChannel!!.categoryTitle!!.isNotEmpty()) {
                                title = event.radioChannel!!.categoryTitle + " | " + title
                            }
                        }
                        setProductTitleText(title)
                        setProductAuthorText("")
                        setCoverImageForRadio(event.radioChannel!!)
                    } else {
                        val title = ""
                        setProductTitleText(title)
                        setProductAuthorText("")
                    }
                }
                showPlayButton()
                // Pausing shows the play button and, in preview mode, may open the pricing popup.
                showPopupWeb(event)
            }

            // An error clears the display and disables every control until a later state event
            // calls lockControls(false).
            PlayerStateEnum.ERROR -> {
                resetAllControls()
                lockControls(true)
            }

            else -> {
            }
        }
    }

    /**
     * Runs on an EventBus background thread. On every event, whatever its tag, the chapter-button
     * state is refreshed, and a news playlist with one item disables next and the chapter list.
     * The tag then selects one action. Branches that build dialogs or change favorites post to the
     * main looper, while the options, chapters and bookmarks branches call straight through.
     */
    private fun processEventPlayerData(event: EventPlayerData) {
        val tag = event.tag
        val product = event.product
        val chapters = event.chapters

        if (Application.getInstance().playerData.isCatalogItem) {
            setupChaptersButtons(chapters)
        }

        if (Application.getInstance().playerData.isNewsItem) {
            val newsItems = Application.getInstance().playerData.newsItemList
            if (newsItems != null && newsItems.size == 1) {
                disableChapterButtons()
            }
        }

        when (tag) {
            GET_PLAYER_DATA_TAG_ADD_BOOKMARK -> addNewBookmark(
                    product,
                    chapters,
                    event.chapterIndex,
                    event.currentPositionInSeconds.toLong())
            // Needs the event's product or news item, according to the content type; the non-null
            // assertion throws if it is missing.
            GET_PLAYER_DATA_TAG_ADD_REMOVE_FAVORITE -> Handler(Looper.getMainLooper()).post {
                if (Application.getInstance().playerData.isCatalogItem) {
                    addOrRemoveFromFavorite(event.product!!)
                } else if (Application.getInstance().playerData.isNewsItem) {
                    addOrRemoveFromFavoriteForNews(event.newsItem!!)
                }
            }
            GET_PLAYER_DATA_TAG_SHOW_FAVORITE_BUTTON -> Handler(Looper.getMainLooper()).post {
                if (Application.getInstance().playerData.isCatalogItem) {
                    if (event.product != null) {
                        // Product favorites are looked up by catalog id together with this
                        // fragment's listId, while news favorites use only the news item id.
                        if (MyProductRepository.hasByCatalogIdAndListId(
                                        event.product!!.catalogId, listId)) {
                            setFavoriteButtonChecked(true)
                        } else {
                            setFavoriteButtonChecked(false)
                        }
                    }
                } else if (Application.getInstance().playerData.isNewsItem) {
                    if (event.newsItem != null) {
                        if (MyNewsItemRepository.hasByNewsItemId(
                                        event.newsItem!!.newsItemId)) {
                            setFavoriteButtonChecked(true)
                        } else {
                            setFavoriteButtonChecked(false)
                        }
                    }
                }
            }
            // The class-level lock serializes concurrent background deliveries while they post,
            // and the dialog logic itself runs later on the main thread. For downloaded content,
            // showPlayerNoConnectionAlertDialog(false) builds nothing. Otherwise, if the gate is
            // armed, the old dialog is dismissed, a new one is shown when offline, and the gate is
            // cleared.
            GET_PLAYER_DATA_TAG_SHOW_NO_INTERNET_CONNECTION_DIALOG -> synchronized(PlayerFragment::class.java) {
                Handler(Looper.getMainLooper()).post {
                    if (event.isDownloaded) {
                        showPlayerNoConnectionAlertDialog(false)
                    } else {
                        if (configShowNoConnectionAlert()) {
                            if (isFirstTimeCallingAlert) {
                                UIUtil.dismissDialog(playerNoConnectionDialog)
                                showPlayerNoConnectionAlertDialog(true)
                                isFirstTimeCallingAlert = false
                            }
                        }
                    }
                }
            }
            // The config checks return true in this class, so these dialogs open whenever they are
            // requested.
            GET_PLAYER_DATA_TAG_SHOW_TIME_TO_SLEEP_DIALOG -> if (configShowSleepTimerDialog()) {
                Handler(Looper.getMainLooper()).post { showSleepDialog() }
            }
            GET_PLAYER_DATA_TAG_SHOW_PLAYBACK_TIME_DIALOG -> if (configShowPlaybackSpeedDialog()) {
                Handler(Looper.getMainLooper()).post { showSpeedDialog() }
            }
            // The options menu needs the event's news item or product, depending on the content
            // type.
            GET_PLAYER_DATA_TAG_SHOW_PLAYER_OPTIONS_MENU -> if (Application.getInstance().playerData.isNewsItem) {
                showPlayerOptionsForNewsItem(event.newsItem!!)
            } else {
                showPlayerOptions(event.product!!)
            }
            // The skip menus open only when the event reports PLAYING; a long press in any other
            // state does nothing.
            GET_PLAYER_DATA_TAG_SHOW_REWIND_MENU -> if (event.state == PlayerStateEnum.PLAYING) {
                Handler(Looper.getMainLooper()).post {
                    showSkipRewindDialog(ForwardRewindEnum.REWIND)
                }
            }
            GET_PLAYER_DATA_TAG_SHOW_FORWARD_MENU ->
                // show forward audio player menu
                if (event.state == PlayerStateEnum.PLAYING) {
                    Handler(Looper.getMainLooper()).post {
                        showSkipRewindDialog(ForwardRewindEnum.FORWARD)
                    }
                }
            // The chapter and bookmark screens both need a product in the event.
            GET_PLAYER_DATA_TAG_CHAPTERS -> goToChaptersList(product!!, listId)
            GET_PLAYER_DATA_TAG_BOOKMARKS -> goToBookmarkList(event.product!!)
            else -> {
            }
        }
    }

    /**
     * Checks the repository, starts the add or remove in the background, and flips the icon at
     * once without waiting for the coroutine.
     */
    private fun addOrRemoveFromFavoriteForNews(newsItem: NewsItem) {
        if (MyNewsItemRepository.hasByNewsItemId(newsItem.newsItemId)) {
            removeFromFavoriteForNews(newsItem)
            setFavoriteButtonChecked(false)
        } else {
            addToFavoriteForNews(newsItem)
            setFavoriteButtonChecked(true)
        }
    }

    /**
     * Builds a top-to-bottom gradient from the given color to black. A null or empty value, or any
     * value containing "FFFFFF" (the check is case-sensitive), falls back to black; for example
     * "#FFFFFF" becomes "#000000" while "#3366CC" is kept. Any other value must be accepted by
     * Color.parseColor, which throws otherwise. The seek bar track and thumb are tinted white.
     */
    protected open fun setPlayerBackground(color: String?) {
        var colorReplaced: String = "#000000"
        if (color != null && color.isNotEmpty() && !color.contains("FFFFFF")) {
            colorReplaced = color
        }

        val colors = intArrayOf(Color.parseColor(colorReplaced), Color.BLACK)
        val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)
        gradientDrawable.cornerRadius = 0f

        gradientBackground?.background = gradientDrawable

        val progressDrawable = sbAudioProgress?.progressDrawable
        progressDrawable?.colorFilter = PorterDuffColorFilter(Kite.color.get(R.color.white)!!, PorterDuff.Mode.SRC_IN)
        var thumb: Drawable? = null

        if (sbAudioProgress != null) {
            thumb = sbAudioProgress!!.thumb
        }

        if (thumb != null) {
            thumb.colorFilter = PorterDuffColorFilter(Kite.color.get(R.color.white)!!, PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * Blanks every text, the seek bar and the cover, then shows the zero-time string in both
     * clocks.
     */
    private fun resetAllControls() {
        // set chapter title
        setChapterTitleText("")
        // set product title
        setProductTitleText("")
        // set product author
        setProductAuthorText("")
        // set seek bar
        setProgress(0)
        // set default cover image
        resetCoverImage()
        resetCurrentTimeAndDurationTime()
    }

    /**
     * Applies one enabled flag to every control, forced to locked while alwaysLocked is set, and
     * records the result in locked. The rewind and forward labels are also refreshed from the
     * stored skip times and recolored for the enabled or disabled state.
     */
    private fun lockControls(lock: Boolean) {
        var lock: Boolean = lock

        if (alwaysLocked) {
            lock = true
        }

        locked = lock

        ivCenterImage?.isEnabled = !lock
        sbAudioProgress?.isEnabled = !lock
        btPrevious?.isEnabled = !lock
        btRewind?.isEnabled = !lock
        btPlay?.isEnabled = !lock
        btPause?.isEnabled = !lock
        btForward?.isEnabled = !lock
        btNext?.isEnabled = !lock
        btChaptersAndBookmarks?.isEnabled = !lock
        tvRewindTime?.text = SharedDataHelper.getPlayerRewindTime().toString()
        btSleep?.isEnabled = !lock
        btPlaybackSpeed?.isEnabled = !lock
        btAddBookmark?.isEnabled = !lock
        btAddOrRemoveToFavorite?.isEnabled = !lock
        btSpeed?.isEnabled = !lock
        btGoToMenu?.isEnabled = !lock
        btBookmarks?.isEnabled = !lock
        btClose?.isEnabled = !lock
        btChapters?.isEnabled = !lock
        if (!lock) {
            tvRewindTime?.setTextColor(Kite.color.get(getTextViewTimeEnabledColor())!!)
        } else {
            tvRewindTime?.setTextColor(Kite.color.get(getTextViewTimeDisabledColor())!!)
        }

        tvForwardTime?.text = SharedDataHelper.getPlayerFowardTime().toString()
        if (!lock) {
            tvForwardTime?.setTextColor(Kite.color.get(getTextViewTimeEnabledColor())!!)
        } else {
            tvForwardTime?.setTextColor(Kite.color.get(getTextViewTimeDisabledColor())!!)
        }
    }

    private fun getTextViewTimeEnabledColor(): Int {
        return R.color.grey_50
    }

    private fun getTextViewTimeDisabledColor(): Int {
        return R.color.green_50
    }

    private fun showPlayButton() {
        btPause?.visibility = View.GONE
        btPlay?.visibility = View.VISIBLE
    }

    private fun showPauseButton() {
        btPlay?.visibility = View.GONE
        btPause?.visibility = View.VISIBLE
    }

    /**
     * Chapter titles may contain HTML, so they are parsed into spans. API 24 and later use the
     * flagged fromHtml, and older versions use the single-argument form. A null title clears the
     * view.
     */
    private fun setChapterTitleText(text: String?) {
        var textToUse: String? = ""
        textToUse = text

        if (tvChapterTitle == null) {
            return
        }

        if (textToUse != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvChapterTitle?.setText(Html.fromHtml(textToUse, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE)
            } else {
                tvChapterTitle?.setText(Html.fromHtml(textToUse), TextView.BufferType.SPANNABLE)
            }
        } else {
            tvChapterTitle?.text = ""
        }
    }

    /**
     * Null is shown as an empty string; the author and clock setters below follow the same rule.
     */
    private fun setProductTitleText(text: String?) {
        var text = text
        if (text == null) text = ""
        tvProductTitle?.text = text
    }

    private fun setProductAuthorText(text: String?) {
        var text = text
        if (text == null) text = ""
        tvProductAuthor?.text = text
    }

    private fun setCurrentTimeText(text: String?) {
        var text = text
        if (text == null) text = ""
        tvCurrentTime?.text = text
    }

    private fun setDurationTimeText(text: String?) {
        var text = text
        if (text == null) text = ""
        tvDurationTime?.text = text
    }

    private fun resetCurrentTimeAndDurationTime() {
        setCurrentTimeText(Kite.string.get(R.string.player_zero_time))
        setDurationTimeText(Kite.string.get(R.string.player_zero_time))
    }

    /**
     * Reset Cover Image
     */
    private fun resetCoverImage() {
        ivCenterImage?.setImageBitmap(null)
    }

    /**
     * Set cover image
     *
     * @param product Product
     */
    protected fun setCoverImage(product: Product?, title: String?) {
        if (context == null) {
            return
        }
        if (product == null) {
            return
        }
        if (ivCenterImage != null) {
            // The progress indicator is shown before the request and hidden again in either
            // listener callback.
            UIUtil.changeVisibility(progressBar, View.VISIBLE, true)
            val url: String
            url = if (chapter != null && !TextUtils.isEmpty(chapter!!.coverImage)) {
                AppUtil.getProductUrl(product, chapter!!)
            } else {
                AppUtil.getProductUrl(product)
            }
            if (UIUtil.useChapterColor(chapter)) {
                if (chapter != null) {
                    setPlayerBackground(chapter!!.mostCommonColor)
                } else {
                    setPlayerBackground(product.mostCommonColor)
                }
            } else {
                setPlayerBackground(product.mostCommonColor)
            }

            // The content description carries the title for accessibility, or is empty when there
            // is no title.
            if (TextUtils.isEmpty(title)) {
                ivCenterImage?.contentDescription = ""
            } else {
                ivCenterImage?.contentDescription = title
            }

            ivCenterImage?.scaleType = ImageView.ScaleType.FIT_CENTER

            ivCenterImage?.let { imageView ->
                Coil.imageLoader(imageView.context).enqueue(
                    ImageRequest.Builder(imageView.context)
                        .data(url)
                        .target(imageView).apply {
                            placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                            error(getCoverImageDrawableForError())
                            listener(object : ImageRequest.Listener {
                                override fun onStart(request: ImageRequest) {
                                }

                                override fun onCancel(request: ImageRequest) {
                                }

                                override fun onError(request: ImageRequest, result: ErrorResult) {
                                    UIUtil.changeVisibility(ivCenterImage, View.VISIBLE, true)
                                    UIUtil.changeVisibility(relativeLayout, View.INVISIBLE, true)
                                    UIUtil.changeVisibility(progressBar, View.GONE, true)
                                }

                                override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                                    UIUtil.changeVisibility(ivCenterImage, View.VISIBLE, true)
                                    UIUtil.changeVisibility(relativeLayout, View.INVISIBLE, true)
                                    UIUtil.changeVisibility(progressBar, View.GONE, true)
                                }
                            })
                        }
                        .build()
                )
            }
        } else {
            UIUtil.changeVisibility(progressBar, View.GONE, true)
            UIUtil.changeVisibility(relativeLayout, View.INVISIBLE, true)
        }
    }

    /**
     * Set cover image
     */
    private fun setCoverImageForRadio(radioChannel: RadioChannel) {
        if (context == null) {
            return
        }
        if (ivCenterImage != null) {
            if (context != null) {
                val url: String = UtilKotlin.getRadioImageUrl(radioChannel.image, "COVER", requireContext())
                ivCenterImage?.scaleType = ImageView.ScaleType.CENTER_CROP

                ivCenterImage?.let { imageView ->
                    Coil.imageLoader(imageView.context).enqueue(
                        ImageRequest.Builder(imageView.context)
                            .data(url)
                            .target(imageView).apply {

                                scale(Scale.FIT)

                                placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                                error(getCoverImageDrawableForError())
                                listener(object : ImageRequest.Listener {
                                    override fun onStart(request: ImageRequest) {
                                    }

                                    override fun onCancel(request: ImageRequest) {
                                    }

                                    override fun onError(request: ImageRequest, result: ErrorResult) {
                                        UIUtil.changeVisibility(ivCenterImage, View.VISIBLE, true)
                                        UIUtil.changeVisibility(relativeLayout, View.INVISIBLE, true)
                                        UIUtil.changeVisibility(progressBar, View.GONE, true)
                                    }

                                    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                                        UIUtil.changeVisibility(ivCenterImage, View.VISIBLE, true)
                                        UIUtil.changeVisibility(relativeLayout, View.INVISIBLE, true)
                                        UIUtil.changeVisibility(progressBar, View.GONE, true)
                                    }
                                })
                            }
                            .build()
                    )
                }
            } else {
                UIUtil.changeVisibility(progressBar, View.GONE, true)
                UIUtil.changeVisibility(relativeLayout, View.INVISIBLE, true)
            }
        }
    }

    /**
     * News items have no artwork of their own. A fixed logo and an all-black background are set
     * synchronously, so the loading indicator is hidden straight away.
     */
    private fun setCoverImageForNews(title: String?) {
        if (context == null) {
            return
        }
        if (ivCenterImage != null) {
            ivCenterImage!!.setImageDrawable(Kite.drawable.get(R.drawable.ic_player_logo_news))
            setPlayerBackgroundForNews()
            UIUtil.changeVisibility(ivCenterImage, View.VISIBLE, true)
            UIUtil.changeVisibility(relativeLayout, View.INVISIBLE, true)
            UIUtil.changeVisibility(progressBar, View.GONE, true)
            if (TextUtils.isEmpty(title)) {
                ivCenterImage?.contentDescription = ""
            } else {
                ivCenterImage?.contentDescription = title
            }
        } else {
            UIUtil.changeVisibility(progressBar, View.GONE, true)
            UIUtil.changeVisibility(relativeLayout, View.INVISIBLE, true)
        }
    }

    /**
     * Same structure as setPlayerBackground, but with a fixed black-to-black gradient and no color
     * input.
     */
    private fun setPlayerBackgroundForNews() {
        if (context == null) {
            return
        }
        val colors = intArrayOf(Kite.color.get(R.color.black)!!, Color.BLACK)
        val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)
        gradientDrawable.cornerRadius = 0f

        gradientBackground?.background = gradientDrawable

        val progressDrawable = sbAudioProgress?.progressDrawable
        progressDrawable?.colorFilter = PorterDuffColorFilter(Kite.color.get(R.color.white)!!, PorterDuff.Mode.SRC_IN)
        var thumb: Drawable? = null
        if (sbAudioProgress != null) {
            thumb = sbAudioProgress!!.thumb
        }
        if (thumb != null) {
            thumb.colorFilter = PorterDuffColorFilter(Kite.color.get(R.color.white)!!, PorterDuff.Mode.SRC_IN)
        }
    }

    private fun getCoverImageDrawableForError(): Int {
        return R.drawable.ic_product_placeholder
    }

    private fun setProgress(value: Int) {
        sbAudioProgress?.progress = value
    }

    /**
     * Used while the user drags: only the two clock labels are updated from the playback position,
     * and the bar is left alone.
     */
    private fun setCurrentTimeAndDurationTime(currentPosition: Long, duration: Long) {
        if (tvCurrentTime != null) {
            tvCurrentTime?.text = Utils.toClockTimestampInSecondsFormat(currentPosition)
        }

        if (tvDurationTime != null) {
            tvDurationTime?.text = Utils.toClockTimestampInSecondsFormat(duration)
        }
    }

    /**
     * Sets the bar's maximum to 100 on every update, so progress acts as a percentage and a
     * progress of 25 fills a quarter. The remaining chapter time is stored before a pending
     * re-arm, so a re-arm after a seek uses the new value. For example, duration 1,200,000 and
     * position 1,000,000 re-arm the timer at 200,000 ms.
     */
    private fun setCurrentTimeAndDurationAndProgress(currentPosition: Long, duration: Long, progress: Int) {
        sbAudioProgress?.max = 100
        timeToEndChapter = duration - currentPosition

        // Update the sleep timer to end chapter
        if (updateSleepTime) {
            setSleepTimeToEndChapter()
            updateSleepTime = false
        }

        setProgress(progress)

        if (tvCurrentTime != null) {
            tvCurrentTime?.text = Utils.toClockTimestampInSecondsFormat(currentPosition)
        }

        if (tvDurationTime != null) {
            tvDurationTime?.text = Utils.toClockTimestampInSecondsFormat(duration)
        }
    }

    /**
     * Changes visibility and the sleep icon tint only when the container is not already in the
     * target state, so repeated events with the same flag do no work. A visible countdown tints
     * the icon with the primary color, and a hidden one restores white.
     */
    protected open fun setShowCountDown() {
        if (showCountDown) {
            if (sleepContainer != null && sleepContainer!!.visibility != View.VISIBLE) {
                sleepContainer!!.visibility = View.VISIBLE
                var drawable: Drawable? = null
                if (btSleep != null) drawable = btSleep!!.drawable
                drawable?.colorFilter = PorterDuffColorFilter(Kite.color.get(R.color.colorPrimary)!!, PorterDuff.Mode.SRC_ATOP)
            }
        } else {
            if (sleepContainer != null && sleepContainer!!.visibility != View.GONE) {
                sleepContainer!!.visibility = View.GONE
                var drawable: Drawable? = null
                if (btSleep != null) drawable = btSleep!!.drawable
                drawable?.colorFilter = PorterDuffColorFilter(Kite.color.get(R.color.white)!!, PorterDuff.Mode.SRC_ATOP)
            }
        }
    }

    /**
     * Does nothing in preview mode. On the main thread it checks that the chapter index is valid,
     * meaning not −1 and inside the list (index 3 with three chapters fails), and that the
     * customer can access the product. The bookmark is saved at once at the current second, before
     * any user input. A small dimmed dialog then offers to open the full form for that saved
     * entry.
     */
    private fun addNewBookmark(product: Product?, chapters: ArrayList<ProductChapter>?, chapterIndex: Int, currentPositionInSeconds: Long) {
        if (!configShowBookmark()) {
            return
        }

        Handler(Looper.getMainLooper()).post {
            if (chapters != null && chapterIndex != -1 && chapterIndex <= chapters.size - 1 && product != null
                    && CustomerSystemService.canAccessProduct(product).canAccess) {
                val chapter = chapters[chapterIndex]
                // The dim is cleared and then applied again at 25%. Assigning the attributes back
                // pushes the changed dimAmount to the window.
                val newDialog = Dialog(requireActivity(), R.style.AlertDialog_AddBookmarkDialog)
                newDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                newDialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                newDialog.setContentView(R.layout.toast_edit_text_bookmark)
                newDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                newDialog.window?.attributes?.dimAmount = (0.25f)
                newDialog.window?.attributes = newDialog.window?.attributes
                newDialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

                // save bookmark
                val localBookmarkId = BookmarkRepository.insert(
                        LocalBookmark(
                                0,
                                chapter.chapterId,
                                product.catalogId,
                                product.catalogType,
                                currentPositionInSeconds.toInt(),
                                0,
                                DateTime.getCurrentDateTime(),
                                CustomerHelper.getToken(),
                                "",
                                0,
                                false,
                                false,
                                "audio",
                                HashMap(),
                                DateTime.getCurrentDateTime(),
                                DateTime.getCurrentDateTime()))

                // The stored row is read back by the id that insert returned, so the form receives
                // the persisted bookmark.
                val localBookmark = BookmarkRepository.findById(localBookmarkId)

                val newContainer = newDialog.findViewById<FrameLayout>(R.id.new_bookmark_container)
                // Playback pauses before the bookmark form opens. Any failure, including a missing
                // stored bookmark, is only printed.
                newContainer.setOnClickListener {
                    try {
                        // start bookmark form
                        PlayerUtil.pause()
                        startActivity(PlayerBookmarkFormActivity.newIntent(requireContext(), FormMethodEnum.CREATE, product, chapter, localBookmark!!))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // The timer receives the dialog and the stored id. The show call is wrapped
                // because showing a dialog can throw when the activity window is no longer valid.
                BookmarkDialogTimer(this, newDialog, localBookmarkId).start()
                try {
                    newDialog.show()
                } catch (ignored: Exception) {
                }
            }
        }
    }

    /**
     * Dialog positions 0 to 7 map to 0.75, 1.0, 1.25, 1.5, 1.75, 2.0, 2.5 and 3.0 times. The value
     * is sent to the player, saved as the preference and then redrawn.
     */
    protected fun setSpeedValue(selectedOption: Int) {
        timeAddedToSleepCountdown = 0
        var value = 0.0f
        when (selectedOption) {
            0 -> value = 0.75f
            1 -> value = 1.0f
            2 -> value = 1.25f
            3 -> value = 1.5f
            4 -> value = 1.75f
            5 -> value = 2.0f
            6 -> value = 2.5f
            7 -> value = 3.0f
            else -> {
            }
        }

        PlayerUtil.changePlaybackSpeed(value)

        // Save to shared prefs
        SharedDataHelper.setPlayerSpeedValue(value)

        // Update ui
        showPlayerSpeed()
    }

    private fun getTextViewPlayerSpeedDefaultColor(): Int {
        return R.color.white
    }

    private fun getTextViewPlayerSpeedChangedColor(): Int {
        return R.color.colorPrimary
    }

    /**
     * Whole speeds drop the decimal, so 2.0 shows "2x" and 1.25 shows "1.25x". Only the exact text
     * "1x" gets the default white, and every other speed gets the primary color. requireContext
     * means this must run while the fragment is attached, and the label fades in on each call.
     */
    private fun showPlayerSpeed() {
        val shortVersion = (SharedDataHelper.getPlayerSpeedValue() % 1 == 0.0f)
        if (shortVersion) {
            tvPlayerSpeed?.text = SharedDataHelper.getPlayerSpeedValue().roundToInt().toString() + "x"
        } else {
            tvPlayerSpeed?.text = SharedDataHelper.getPlayerSpeedValue().toString() + "x"
        }

        if (tvPlayerSpeed?.text == "1x") {
            tvPlayerSpeed?.setTextColor(ContextCompat.getColor(requireContext(), getTextViewPlayerSpeedDefaultColor()))
        } else {
            tvPlayerSpeed?.setTextColor(ContextCompat.getColor(requireContext(), getTextViewPlayerSpeedChangedColor()))
        }
        val fadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in)
        tvPlayerSpeed?.startAnimation(fadeIn)
    }

    /**
     * Arms the timer for the rest of the chapter plus any extension. This is the only place that
     * passes true as the second startSleepTimer argument; the fixed lengths pass false. A paused
     * player is also resumed.
     */
    private fun setSleepTimeToEndChapter() {
        selectedSleepTime = timeToEndChapter
        sumOfSleepTimeCountdown = selectedSleepTime + timeAddedToSleepCountdown
        PlayerUtil.cancelSleepTimer()
        PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, true)
        if (Application.getInstance().playerData.playerState == PlayerStateEnum.PAUSED) {
            PlayerUtil.play(actionPlaySource)
        }
    }

    /**
     * Extends the current timer. The chosen amount (positions 0 to 4 mean 10, 15, 30, 45 or 60
     * minutes) is added to the stored total, and the timer restarts with that total. For example,
     * a 30-minute timer of 1,800,000 ms extended by 10 minutes restarts at 2,400,000 ms. The first
     * option is pre-checked, so pressing OK without a change adds 10 minutes.
     */
    private fun showAddMoreSleepTimeDialog() {
        AlertDialog.Builder(activity)
                .setTitle(Kite.string.get(R.string.player_fragment_dialog_sleep_more_time_choices))
                .setSingleChoiceItems(R.array.time_to_sleep_add_time_options, 0) { _, _ -> }
                .setPositiveButton(Kite.string.get(R.string.dialog_ok_button)) { dialog, _ ->
                    val selectedPosition = (dialog as AlertDialog).listView.checkedItemPosition

                    when (selectedPosition) {
                        0 -> {
                            timeAddedToSleepCountdown = 600000L
                            sumOfSleepTimeCountdown += timeAddedToSleepCountdown
                            PlayerUtil.cancelSleepTimer()
                            PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
                        }
                        1 -> {
                            timeAddedToSleepCountdown = 900000L
                            sumOfSleepTimeCountdown += timeAddedToSleepCountdown
                            PlayerUtil.cancelSleepTimer()
                            PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
                        }
                        2 -> {
                            timeAddedToSleepCountdown = 1800000L
                            sumOfSleepTimeCountdown += timeAddedToSleepCountdown
                            PlayerUtil.cancelSleepTimer()
                            PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
                        }
                        3 -> {
                            timeAddedToSleepCountdown = 2700000L
                            sumOfSleepTimeCountdown += timeAddedToSleepCountdown
                            PlayerUtil.cancelSleepTimer()
                            PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
                        }
                        4 -> {
                            timeAddedToSleepCountdown = 3600000L
                            sumOfSleepTimeCountdown += timeAddedToSleepCountdown
                            PlayerUtil.cancelSleepTimer()
                            PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
                        }
                        else -> {
                        }
                    }
                }
                .setNegativeButton(Kite.string.get(R.string.dialog_cancel_button)) { dialog, _ -> dialog.dismiss() }
                .show()
    }

    /**
     * POSTING mode runs this on whichever thread posted the event. Each tick formats the remaining
     * milliseconds as hh:mm:ss, so 61,000 ms gives 00:01:01, and the event's isCanShow flag
     * decides whether the countdown stays visible.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onEventSleepTimerChanged(eventSleepTimerChanged: EventSleepTimerChanged) {
        val countDownMilis = eventSleepTimerChanged.millisUntilFinished
        tvCountDown?.text = "" + String.format(FORMAT,
                TimeUnit.MILLISECONDS.toHours(countDownMilis),
                TimeUnit.MILLISECONDS.toMinutes(countDownMilis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(countDownMilis)),
                TimeUnit.MILLISECONDS.toSeconds(countDownMilis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(countDownMilis)))
        tvCountDown?.setOnClickListener { showAddMoreSleepTimeDialog() }
        showCountDown = eventSleepTimerChanged.isCanShow
        setShowCountDown()
    }

    /**
     * On each resume, checks that the background service still holds content of the active type.
     * If it does, the player is asked for its status. If it does not, or no type flag is set, the
     * activity is closed.
     */
    override fun onResume() {
        super.onResume()

        if (Application.getInstance().playerData.isCatalogItem) {
            // If has a loaded Product
            if (PlayerBackgroundService.hasProductLoaded()) {
                PlayerUtil.status()
            } else {
                val activity = activity
                activity?.finish()
            }
        } else if (Application.getInstance().playerData.isNewsItem) {
            // if has a loaded News Item
            if (PlayerBackgroundService.hasNewsItemLoaded()) {
                PlayerUtil.status()
            } else {
                val activity = activity
                activity?.finish()
            }
        } else if (Application.getInstance().playerData.isRadio) {
            // if has a loaded Radio
            if (PlayerBackgroundService.hasRadioLoaded()) {
                PlayerUtil.status()
            } else {
                val activity = activity
                activity?.finish()
            }
        } else if (!Application.getInstance().playerData.isCatalogItem && !Application.getInstance().playerData.isNewsItem && !Application.getInstance().playerData.isRadio) {
            val activity = activity
            activity?.finish()
        }
    }

    /**
     * Skips back by the given amount, then requests the connectivity check and arms the one-shot
     * gate.
     */
    private fun actionRewind(rewindValue: Int) {
        PlayerUtil.rewind(rewindValue)
        PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_NO_INTERNET_CONNECTION_DIALOG)
        isFirstTimeCallingAlert = true
    }

    private fun actionForward(forwardValue: Int) {
        PlayerUtil.forward(forwardValue)
        PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_NO_INTERNET_CONNECTION_DIALOG)
    }

    private fun setRewindText(value: String) {
        tvRewindTime?.text = value
    }

    private fun setForwardText(value: String) {
        tvForwardTime?.text = value
    }

    /**
     * Handle the response from Forward/Rewind DialogFragment.
     */
    fun handleForwardRewindMenuClick(selectedText: String, selectValue: Int,
                                     forwardOrRewind: ForwardRewindEnum) {

        // The chosen value updates the label, performs an immediate skip and becomes the stored
        // default for later short taps in that direction.
        if (forwardOrRewind == ForwardRewindEnum.FORWARD) {
            // set the new forward value text
            setForwardText(selectedText)
            // perform the forward
            actionForward(selectValue)
            // save the new forward time to shared preferences.
            SharedDataHelper.setPlayerFowardTime(selectValue)
        } else {
            // set the new rewind value text
            setRewindText(selectedText)
            // perform the rewind
            actionRewind(selectValue)
            // save the new rewind time to shared preferences.
            SharedDataHelper.setPlayerRewindTime(selectValue)
        }
    }

    /**
     * The config hooks return constants, except configShowBookmark, which blocks bookmarks in
     * preview mode. configShowPopupWeb is open so subclasses can turn the popup off.
     */
    private fun configShowDownload(): Boolean {
        return true
    }

    private fun configShowBookmark(): Boolean {
        return !previewMode
    }

    protected open fun configShowPopupWeb(): Boolean {
        return true
    }

    private fun configShowNoConnectionAlert(): Boolean {
        return true
    }

    private fun configShowPlaybackSpeedDialog(): Boolean {
        return true
    }

    private fun configShowSleepTimerDialog(): Boolean {
        return true
    }

    /**
     * Opens the listen-preview pricing popup only in preview mode, and not for podcast products. A
     * null product still gets the popup.
     */
    private fun showPopupWeb(event: EventPlayerStateChanged) {
        if (configShowPopupWeb()) {
            val product = event.product
            if (event.previewMode) {
                if (product == null || !ProductHelper.isPodcastType(product)) {
                    PopupWebSystemService.open(
                        context, "listen-preview", false,
                        ReferenceAction("player", "player"),
                        ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()),
                        ReferenceAction("product-preview", "pricing-page"),
                        ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()),
                        null)
                }
            }
        }
    }

    /**
     * Each of these runs its block builder with this fragment on the IO dispatcher; the caller
     * does not wait for it to finish.
     */
    private fun addToFavorite(product: Product) {
        launch(Dispatchers.IO, block = addToFavoriteBlock(product, this))
    }

    private fun addToFavoriteForNews(newsItem: NewsItem) {
        launch(Dispatchers.IO, block = addToFavoriteForNewsBlock(newsItem, this))
    }

    private fun removeFromFavorite(product: Product) {
        launch(Dispatchers.IO, block = removeFromFavoriteBlock(product, this))
    }

    private fun removeFromFavoriteForNews(newsItem: NewsItem) {
        launch(Dispatchers.IO, block = removeFromFavoriteForNewsBlock(newsItem, this))
    }

    /**
     * Checked shows playerAddedToMyProductListButtonIconRes and unchecked shows the other icon;
     * subclasses change the look by overriding those properties.
     */
    private fun setFavoriteButtonChecked(checked: Boolean) {
        if (checked) {
            btAddOrRemoveToFavorite?.setImageResource(playerAddedToMyProductListButtonIconRes)
        } else {
            btAddOrRemoveToFavorite?.setImageResource(playerRemoveFromMyProductListButtonIconRes)
        }
    }

    /**
     * Stores the persistent lock, updates the icon and applies the lock at once. While it is
     * locked, state events cannot re-enable the controls.
     */
    protected open fun setPlayerLocked(lock: Boolean) {
        alwaysLocked = lock

        if (alwaysLocked) {
            btLock?.setImageResource(playerLockedButtonIconRes)
        } else {
            btLock?.setImageResource(playerUnlockedButtonIconRes)
        }

        lockControls(alwaysLocked)
    }

    private fun addOrRemoveFromFavorite(product: Product) {
        // Membership is looked up by catalog id and listId. The icon flips right after the
        // background add or remove starts, before that work completes.
        if (MyProductRepository.hasByCatalogIdAndListId(product.catalogId, listId)) {

            // remove from service
            removeFromFavorite(product)

            // remove from player
            setFavoriteButtonChecked(false)
        } else {

            // add to service
            addToFavorite(product)

            // add to player
            setFavoriteButtonChecked(true)
        }
    }

    /**
     * Queues the product for download with this screen's analytics references. Success shows the
     * queued toast.
     */
    protected fun startDownload(product: Product) {
        if (!configShowDownload()) {
            return
        }

        DownloadSystemService.download(requireContext(), product, 0, "Player", listId,
            ReferenceAction("player", "player"),
            ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()),
            null,
            ReferenceAction("player", "pricing-page"),
            ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()),
            object : DownloadSystemServiceDownloadListener {
                override fun onSuccess() {
                    Toast.makeText(context, Kite.string.get(R.string.download_add_on_queue), Toast.LENGTH_SHORT).show()
                }

                override fun onError() {

                }
            })
    }

    /**
     * Queues a news item the same way, with this screen's references and the same success toast.
     */
    protected fun startDownloadNewsItem(newsItem: NewsItem) {
        if (!configShowDownload()) {
            return
        }

        DownloadSystemService.downloadNewsItem(requireContext(), newsItem, 0,
            ReferenceAction("player", "player"),
            ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()),
            object : DownloadSystemServiceDownloadListener {
                override fun onSuccess() {
                    Toast.makeText(context, Kite.string.get(R.string.download_add_on_queue), Toast.LENGTH_SHORT).show()
                }

                override fun onError() {

                }
            })
    }

    /**
     * The base version keeps the lock button invisible but still laid out; subclasses override it
     * to show the button.
     */
    protected open fun showLockButton() {
        btLock?.visibility = View.INVISIBLE
    }

    protected open fun showBookmarkButton() {
        btBookmarks?.visibility = View.VISIBLE
        btAddBookmark?.visibility = View.VISIBLE
    }

    protected open fun showMenuButton() {
        btGoToMenu?.visibility = View.VISIBLE
    }

    private fun showChapterListButton() {
        btChapters?.visibility = View.VISIBLE
    }

    private fun hideBookmarkButton() {
        btBookmarks?.visibility = View.GONE
        btAddBookmark?.visibility = View.GONE
    }

    private fun hideMenuButton() {
        btGoToMenu?.visibility = View.GONE
    }

    protected fun hideChapterListButton() {
        btChapters?.visibility = View.GONE
    }

    /**
     * Restores full opacity and the enabled state for the chapter list and next buttons;
     * disableChapterButtons reverses both at half opacity.
     */
    protected fun enabledChapterButtons() {
        btChapters?.isEnabled = true
        btChapters?.alpha = 1f
        btNext?.isEnabled = true
        btNext?.alpha = 1f
    }

    private fun disableChapterButtons() {
        btChapters?.isEnabled = false
        btChapters?.alpha = 0.5f
        btNext?.isEnabled = false
        btNext?.alpha = 0.5f
    }

    /**
     * Opens the parental check with the exit source. dismissParentalControlDialog is the matching
     * teardown and also unlocks the controls.
     */
    protected open fun showParentalDialog() {
        kidsDialogFragment = KidsDialogFragment()
        kidsDialogFragment!!.source = SOURCE_EXIT
        kidsDialogFragment?.show(childFragmentManager, "dialog")
    }

    override fun onCloseKidsDialogFragment(success: Boolean, source: Int) {

    }

    /**
     * Builds a non-cancelable dialog only when the network is unavailable and show is true. With
     * false, or with a network available, the stored dialog reference is left unchanged.
     */
    private fun showPlayerNoConnectionAlertDialog(show: Boolean) {
        if (!Utils.isNetworkAvailable() && show) {
            val alertDialogBuilder = AlertDialog.Builder(activity)
            alertDialogBuilder.setMessage(Kite.string.get(R.string.alert_for_no_internet_player))

            alertDialogBuilder.setCancelable(false)

            alertDialogBuilder.setPositiveButton(Kite.string.get(R.string.dialog_ok_button)
            ) { dialog, _ -> dialog.dismiss() }

            playerNoConnectionDialog = alertDialogBuilder.create()
            UIUtil.showPlayerNoConnectionAlertDialog(playerNoConnectionDialog)
        }
    }

    /**
     * Closes the parental dialog and clears both the locked mirror and the persistent lock.
     */
    fun dismissParentalControlDialog() {
        kidsDialogFragment?.dismiss()
        locked = false
        setPlayerLocked(false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventNetworkStateChanged(event: EventNetworkStateChanged) {
        // On reconnect, a no-connection dialog that is showing is closed. On disconnect, if no
        // dialog is showing and no request is pending, a check is requested and the gate armed, so
        // repeated disconnect events send only one request.
        if (event.isConnected) {
            if (UIUtil.checkIfAlertDialogIsShowing(playerNoConnectionDialog)) {
                Logger.d("DISMISS")
                UIUtil.dismissDialog(playerNoConnectionDialog)
            }
        } else {
            if (!UIUtil.checkIfAlertDialogIsShowing(playerNoConnectionDialog)) {
                if (!isFirstTimeCallingAlert) {
                    PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_NO_INTERNET_CONNECTION_DIALOG)
                    isFirstTimeCallingAlert = true
                }
            }
        }
    }

    /**
     * processEventPlayerData compares event tags with these strings, so requests and their
     * handling must use the same constants.
     */
    companion object {
        const val SOURCE_EXIT = 1

        const val GET_PLAYER_DATA_TAG_ADD_BOOKMARK = "add-bookmark"
        const val GET_PLAYER_DATA_TAG_CHAPTERS = "chapters"
        const val GET_PLAYER_DATA_TAG_BOOKMARKS = "bookmarks"
        const val GET_PLAYER_DATA_TAG_SHOW_PLAYBACK_TIME_DIALOG = "show-playback-time-dialog"
        const val GET_PLAYER_DATA_TAG_SHOW_NO_INTERNET_CONNECTION_DIALOG = "show-no-internet-connection-dialog"
        const val GET_PLAYER_DATA_TAG_SHOW_TIME_TO_SLEEP_DIALOG = "show-time-to-sleep-dialog"
        const val GET_PLAYER_DATA_TAG_ADD_REMOVE_FAVORITE = "add-remote-favorite"
        const val GET_PLAYER_DATA_TAG_SHOW_FAVORITE_BUTTON = "show-favorite-button"
        const val GET_PLAYER_DATA_TAG_SHOW_REWIND_MENU = "show-rewind-menu"
        const val GET_PLAYER_DATA_TAG_SHOW_FORWARD_MENU = "show-forward-menu"
        const val GET_PLAYER_DATA_TAG_SHOW_PLAYER_OPTIONS_MENU = "show-player-options-menu"

        /**
         * Only listId is passed. The content to play comes from the shared player state, not from
         * arguments.
         */
        fun newInstance(listId: Long): PlayerFragment {
            val args = Bundle()
            args.putLong("listId", listId)
            val fragment = PlayerFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
