package br.com.brisatia.ubookapp.backgroundservice

import android.app.Service
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Parcelable
import androidx.media.session.MediaButtonReceiver
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ActionPlaySourceEnum
import br.com.brisatia.ubookapp.enums.PauseSourceEnum
import br.com.brisatia.ubookapp.event.EventPlayerData
import com.google.android.exoplayer2.Player
import com.brisatia.helper.ProductChapterHelper
import com.brisatia.util.Logger
import io.audioengine.mobile.PlaybackEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import rx.Observer
import rx.Subscription
import org.greenrobot.eventbus.EventBus

// Action handlers that receive intents and start, load, control and stop the player.
class PlayerBackgroundService : Service(), CoroutineScope, Player.Listener, AudioManager.OnAudioFocusChangeListener, Observer<PlaybackEvent> {

    companion object {
        private const val REQUEST_CODE_NOTIFICATION_PENDING_INTENT = 51789
        private const val TIMER_INTERVAL = 1000
    }

    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    private var playbackSubscription: Subscription? = null

    /**
     * Synchronized with the other start and load handlers on this service instance, so two
     * stop/load sequences cannot interleave over the shared playerData.
     */
    @Synchronized
    private fun onActionStart(intent: Intent) {
        Logger.d("[PlayerBackgroundService : onActionStart]")
        // The start handlers all share one order: stop, load, show the notification, clear the
        // first-play flag, then begin playback. The notification comes before playback, and the
        // flag is cleared before play, so a later onActionPlay continues playback instead of
        // reloading.
        playerStop()                            // Stop player
        playerLoadNewProduct(intent)            // Load product
        showPlayerNotification()                // Show player notification
        // Cleared before playerLoadFromPauseOrFromStart. This handler already performs the
        // first-play resume, so a later play action must not repeat it.
        Application.instance.playerData.isFirstPlayForCurrentProduct = false      // Indicate that it's not the first play
        playerLoadFromPauseOrFromStart()        // Play default, from last pause or from start
        loadRemoteBookmarkList()                // Load Favorite Chapter List
    }

    @Synchronized
    private fun onActionStartForNewsItemList(intent: Intent) {
        Logger.d("[PlayerBackgroundService : onActionStartForNewsItemList]")
        playerStop()                                    // Stop player
        playerLoadNewForNewsItem(intent)                       // Load news content
        showPlayerNotification()                        // Show player notification
        Application.instance.playerData.isFirstPlayForCurrentProduct = false              // Indicate that it's not the first play
        playerPlayDefaultNews()                              // Play default news content position
        notifyIfFirstListenNews()                       // Notify if is first listen news
    }

    @Synchronized
    private fun onActionStartRadio(intent: Intent) {
        Logger.d("[PlayerBackgroundService : onActionStartRadio]")
        playerStop()                            // Stop player
        playerLoadRadio(intent)                        // Load radio
        showPlayerNotification()                // Show player notification
        Application.instance.playerData.isFirstPlayForCurrentProduct = false      // Indicate that it's not the first play
        playerPlayDefaultRadio()                      // Radio Play Default
        notifyIfFirstListenRadio()                       // Is first listen radio
    }

    @Synchronized
    private fun onActionStartForNewsFullShelf(intent: Intent) {
        Logger.d("[PlayerBackgroundService : onActionStartForNewsFullShelf]")
        playerStop()                                    // Stop player
        playerLoadNewForFullNewsShelf(intent)           // Load news full shelf
        showPlayerNotification()                        // Show player notification
        Application.instance.playerData.isFirstPlayForCurrentProduct = false              // Indicate that it's not the first play
        playerPlayDefaultNews()                              // Play default news content position
        notifyIfFirstListenNews()                       // Is first listen news
    }

    @Synchronized
    private fun onActionLoad(intent: Intent) {
        Logger.d("[PlayerBackgroundService : onActionLoad]")
        // Stops the current player before loading, so audio from the previous item does not keep
        // going while the new product is loaded.
        playerStop()                                    // Stop player
        playerLoadNewProduct(intent)                           // Load product
        // The flag stays true so that a later onActionPlay takes its first-play branch: it resets
        // chapterIndex to -1, resumes from the last pause or from the start, and loads the
        // bookmark list. That work is not done here.
        Application.instance.playerData.isFirstPlayForCurrentProduct = true               // Indicate that's the first time play this product
        // No notification is shown and playback is not started here
    }

    private fun onActionSave() {
        Logger.d("[PlayerBackgroundService : onActionSave]")
        // Create a pause to save current time event
        createNewPause(true)
        // Save current elapsed time
        savePlayerElapsedTime()
        Logger.i("[PlayerBackgroundService : onActionSave] Novo item salvo")
    }

    private fun onActionPlay(intent: Intent) {
        Logger.d("[PlayerBackgroundService : onActionPlay]")
        // Any play request ends a pending seek preview. Otherwise the seeking flag could stay set
        // after playback resumes.
        Application.instance.playerData.playerSeekingTime = false
        // Only one content type is handled: catalog is checked first, then news, then radio. If
        // none of the flags is set, the action does nothing.
        if (Application.instance.playerData.isCatalogItem) {
            // Validate product data
            if (!hasValidProductData()) {
                Logger.e("[PlayerBackgroundService : onActionPlay] Product informations is invalid.")
                return
            }

            // Missing extra falls back to PLAYER_FRAGMENT's ordinal, so the value passed is an
            // enum ordinal, not an id.
            setNewActionPlaySource(intent.getIntExtra("actionPlaySource", ActionPlaySourceEnum.PLAYER_FRAGMENT.ordinal))

            requestAudioFocus()

            if (Application.instance.playerData.isFirstPlayForCurrentProduct) { // First time Play
                Application.instance.playerData.isFirstPlayForCurrentProduct = false      // Now will be not first time play anymore
                // -1 means no chapter is selected yet. This lets the resume logic pick the chapter
                // from the last pause or from the start.
                Application.instance.playerData.chapterIndex = -1
                playerLoadFromPauseOrFromStart()                        // Play default, from last pause or from start...
                loadRemoteBookmarkList()

            } else { // Continue playing the current chapter
                playerContinue()
            }
        } else if (Application.instance.playerData.isNewsItem) { // News Item

            setNewActionPlaySource(intent.getIntExtra("actionPlaySource", ActionPlaySourceEnum.PLAYER_FRAGMENT.ordinal))
            requestAudioFocus()

            // For news and radio both branches continue playback; the first-play branch only
            // clears the flag.
            if (Application.instance.playerData.isFirstPlayForCurrentProduct) { // First time Play
                Application.instance.playerData.isFirstPlayForCurrentProduct = false
                playerContinue()

            } else { // Continue playing the current news
                playerContinue()
            }
        } else if (Application.instance.playerData.isRadio) {

            setNewActionPlaySource(intent.getIntExtra("actionPlaySource", ActionPlaySourceEnum.PLAYER_FRAGMENT.ordinal))
            requestAudioFocus()

            if (Application.instance.playerData.isFirstPlayForCurrentProduct) { // First time Play
                Application.instance.playerData.isFirstPlayForCurrentProduct = false
                playerContinue()

            } else { // Continue playing the current radio
                playerContinue()
            }
        }
    }

    private fun onActionPause() {
        Logger.d("[PlayerBackgroundService : onActionPause]")
        playerPause()
    }

    private fun onActionStop() {
        Logger.d("[PlayerBackgroundService : onActionStop]")
        playerStop()
    }

    private fun onActionNext() {
        Logger.d("[PlayerBackgroundService : onActionNext]")
        playerNext()
    }

    private fun onActionForward(intent: Intent) {
        Logger.d("[PlayerBackgroundService : onActionForward]")
        // Defaults to 30 when the caller omits the extra. The value is stored in playerData before
        // playerForward reads it.
        Application.instance.playerData.forwardValue = intent.getIntExtra("forwardValue", 30)
        playerForward()
    }

    private fun onActionPrevious() {
        Logger.d("[PlayerBackgroundService : onActionPrevious]")
        playerPrevious()
    }

    private fun onActionRewind(intent: Intent) {
        Logger.d("[PlayerBackgroundService : onActionRewind]")
        // Defaults to 30 when the extra is absent. It is stored before playerRewind reads it.
        Application.instance.playerData.rewindValue = intent.getIntExtra("rewindValue", 30)
        playerRewind()
    }

    private fun onActionStatus() {
        Logger.d("[PlayerBackgroundService : onActionStatus]")
        notifyEventPlayerStateChanged()
    }

    private fun onActionContinueStarting(intent: Intent) {
        Logger.i("[PlayerBackgroundService : onActionContinueStarting]")

        setNewActionPlaySource(intent.getIntExtra("actionPlaySource", ActionPlaySourceEnum.PLAYER_FRAGMENT.ordinal))

        if (Application.instance.playerData.isCatalogItem) {
            playerPlayDefault()
        } else if (Application.instance.playerData.isNewsItem) {
            playerPlayDefaultNews()
        } else if (Application.instance.playerData.isRadio) {
            playerPlayDefaultRadio()
        }
    }

    private fun onActionToggle(intent: Intent) {
        Logger.d("[PlayerBackgroundService : onActionToggle]")

        setNewActionPlaySource(intent.getIntExtra("actionPlaySource", ActionPlaySourceEnum.PLAYER_FRAGMENT.ordinal))

        playerToggle()
    }

    private fun onActionPlayerData(intent: Intent) {
        Logger.d("[PlayerBackgroundService : onActionPlayerData]")
        // A missing tag becomes an empty string, so the posted event always has a non-null tag.
        val tag = intent.getStringExtra("tag") ?: ""
        // The event is built from the current snapshot of playerData. Catalog items carry the
        // product, chapters and chapterIndex; news and radio carry their own item instead.
        if (Application.instance.playerData.isCatalogItem) {
            EventBus.getDefault().post(EventPlayerData(Application.instance.playerData.playerState,
                    Application.instance.playerData.product,
                    Application.instance.playerData.chapters,
                    Application.instance.playerData.chapterIndex,
                    Application.instance.playerData.playerMediaCurrentPosition,
                    Application.instance.playerData.playerMediaDuration,
                    Application.instance.playerData.playerMediaCurrentPositionInSeconds,
                    Application.instance.playerData.playerMediaDurationInSeconds,
                    Application.instance.playerData.playerMediaCurrentProgress,
                    Application.instance.playerData.isPreviewMode,
                    tag,
                    Application.instance.playerData.isPlayingChapterDownloaded
            ))
        } else if (Application.instance.playerData.isNewsItem) {
            val event = EventPlayerData(Application.instance.playerData.playerState,
                    Application.instance.playerData.newsItem,
                    Application.instance.playerData.playerMediaCurrentPosition,
                    Application.instance.playerData.playerMediaDuration,
                    Application.instance.playerData.playerMediaCurrentPositionInSeconds,
                    Application.instance.playerData.playerMediaDurationInSeconds,
                    Application.instance.playerData.playerMediaCurrentProgress,
                    Application.instance.playerData.isPreviewMode,
                    tag,
                    Application.instance.playerData.isPlayingChapterDownloaded
            )
            EventBus.getDefault().post(event)
        } else if (Application.instance.playerData.isRadio) {
            val event = EventPlayerData(Application.instance.playerData.playerState,
                    Application.instance.playerData.radioChannel,
                    Application.instance.playerData.playerMediaCurrentPosition,
                    Application.instance.playerData.playerMediaDuration,
                    Application.instance.playerData.playerMediaCurrentPositionInSeconds,
                    Application.instance.playerData.playerMediaDurationInSeconds,
                    Application.instance.playerData.playerMediaCurrentProgress,
                    Application.instance.playerData.isPreviewMode,
                    tag,
                    Application.instance.playerData.isPlayingChapterDownloaded
            )
            EventBus.getDefault().post(event)
        }

    }

    private fun onActionGoToChapterAndTime(intent: Intent) {
        Logger.d("[PlayerBackgroundService : onActionGoToChapterAndTime]")
        // -1 is passed through unchanged when no chapterIndex extra is given. Unlike the
        // chapter-id handler, no bounds check is done here.
        val chapterIndex = intent.getIntExtra("chapterIndex", -1)
        val time = intent.getIntExtra("time", 0)

        // Pauses before jumping, so the target is reached from a paused state.
        playerPause()
        playerGoToChapterIndexAndTime(chapterIndex, time)
    }

    private fun onActionGoToChapterIdAndTime(intent: Intent) {
        Logger.d("[PlayerBackgroundService : onActionGoToChapterIdAndTime]")
        val chapterId = intent.getLongExtra("chapterId", -1L)
        val time = intent.getIntExtra("time", 0)

        // Converts the id to an index in the current chapter list; a negative result means no
        // match.
        val chapterIndex = ProductChapterHelper.getIndexByChapterIdAndList(chapterId, Application.instance.playerData.chapters)

        // Returns before pausing, so an unknown chapterId leaves playback untouched.
        if (chapterIndex < 0) return

        playerPause()
        playerGoToChapterIndexAndTime(chapterIndex, time)
    }

    private fun onActionGoToProgress(intent: Intent) {
        Logger.d("[PlayerBackgroundService : onActionGoToProgress]")
        // Both the progress and position actions read the "progress" extra, defaulting to -1.
        playerGoToProgress(intent.getIntExtra("progress", -1))
    }

    private fun onActionGoToPosition(intent: Intent) {
        Logger.d("[PlayerBackgroundService : onActionGoToPosition]")
        playerGoToPosition(intent.getIntExtra("progress", -1))
    }

    private fun onActionShowSeekTime(intent: Intent) {
        Logger.d("[PlayerBackgroundService : onActionShowSeekTime]")
        playerShowSeekTime(intent.getIntExtra("progress", -1))
    }

    private fun onActionContinueStartingFromPause(intent: Intent) {
        Logger.d("[PlayerBackgroundService : onActionContinueStartingFromPause]")
        setNewActionPlaySource(intent.getIntExtra("actionPlaySource", ActionPlaySourceEnum.PLAYER_FRAGMENT.ordinal))
        // API 33 added the type-safe getSerializableExtra overload. Older versions use the
        // deprecated call with a safe cast, which yields null for a wrong type.
        val pauseSource = if (Build.VERSION.SDK_INT >= 33) {
            intent.getSerializableExtra("pauseSource", PauseSourceEnum::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra("pauseSource") as? PauseSourceEnum
        }
        // A missing or mismatched pauseSource is silently ignored.
        pauseSource?.let {
            continueStartingFromPauseSource(it)
        }
    }

    /**
     * Releases the player before stopping the service, then also stops the service named by the
     * incoming intent.
     */
    private fun onActionTerminate(intent: Intent) {
        Logger.d("[PlayerBackgroundService : onActionTerminate]")
        terminatePlayer()
        stopSelf()
        stopService(intent)
    }

    private fun onActionStartSleepTimer(intent: Intent) {
        Logger.d("[PlayerBackgroundService : onActionStartSleepTimer]")
        // Stored even when sleepEndChapter is true, where the running timer is cancelled instead
        // of started.
        Application.instance.playerData.selectedTimeToSleep = intent.getLongExtra("timeToSleep", 0L)
        val sleepEndChapter = intent.getBooleanExtra("sleepEndChapter", false)

        if (sleepEndChapter) { // will ignore the sleep Timer
            cancelSleepTimer()
        } else { // start the sleep timer
            startSleepTimer()
        }

        // Set after the timer change, so the end-of-chapter mode takes the place of the countdown
        // timer.
        Application.instance.playerData.sleepTimeEndChapterActive = sleepEndChapter
    }

    private fun onActionCancelSleepTimer() {
        Logger.d("[PlayerBackgroundService : onActionCancelSleepTimer]")
        cancelSleepTimer()
    }

    private fun onActionOnAppIsInBackground() {
        Logger.d("[PlayerBackgroundService : onActionOnAppIsInBackground]")
        setFirstPlayForCurrentProduct()
    }

    private fun onActionMediaSessionHandleIntent(intent: Intent) {
        Logger.d("[PlayerBackgroundService : onActionMediaSessionHandleIntent]")
        // Without a MediaSession, media button intents cannot be dispatched, so the handler logs
        // the problem and returns.
        if (Application.instance.playerData.mediaSession == null) {
            Logger.e("[PlayerBackgroundService : onActionMediaSessionHandleIntent] A MediaSession está nula")
            return
        }

        // The media button intent arrives wrapped as a Parcelable extra under "intent". API 33 and
        // above use the typed overload; older versions cast it, giving null if it is not an
        // Intent.
        val newIntent = if (Build.VERSION.SDK_INT >= 33) {
            intent.getParcelableExtra("intent", Intent::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Parcelable>("intent") as? Intent
        }
        if (newIntent == null) {
            Logger.e("[PlayerBackgroundService : onActionMediaSessionHandleIntent] A intent a ser manipulada está nula")
            return
        }

        MediaButtonReceiver.handleIntent(Application.instance.playerData.mediaSession, newIntent)
    }

    private fun onActionReset() {
        Logger.d("[PlayerBackgroundService : onActionReset]")
        resetPlayer()
    }

    private fun onActionChangePlaybackSpeed(intent: Intent) {
        Logger.d("[PlayerBackgroundService : onActionChangePlaybackSpeed]")
        // Missing extra means normal speed, 1.0. The speed is stored first and then applied to the
        // player.
        setPlaybackSpeed(intent.getFloatExtra("playbackSpeed", 1.0f))
        updatePlaybackSpeedOfPlayer()
    }

    private fun onActionReloadCoverImage() {
        Logger.d("[PlayerBackgroundService : onActionReloadCoverImage]")
        notifyEventPlayerCoverImageChanged()
    }

}
