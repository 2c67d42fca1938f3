/*
 * Plays catalog chapters, news items and radio streams as a started service driven only by intents
 * that the companion factories build and onStartCommand dispatches by action. Audio goes through
 * ExoPlayer, or through the audioEngineFindaway playback engine when playerData.isFindawayItem
 * holds; their callbacks set the player state, refresh the media session and rebuild the
 * foreground notification. All state lives in Application.instance.playerData, shared with the UI,
 * which hears of changes through EventBus. A one-second timer tracks position, stores a resume
 * pause every 30 seconds of catalog audio and counts listened time for consumption events. Callers
 * must fill playerData's product, chapters, news list or radio channel before starting.
 */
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
import br.com.brisatia.ubookapp.enums.PlayerStateEnum
import br.com.brisatia.ubookapp.utils.AppUtil
import com.brisatia.domain.Download
import com.brisatia.domain.NewsItem
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.repository.DownloadRepository
import com.brisatia.repository.MyNewsItemRepository
import com.brisatia.repository.MyProductChapterRepository
import java.io.File
import java.util.Locale
import com.brisatia.domain.RadioChannel
import com.brisatia.systemservice.MyNewsSystemService
import android.net.Uri
import br.com.brisatia.ubookapp.utils.Utils
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.brisatia.helper.FindawayHelper
import com.brisatia.repository.FindawayLicenceRepository
import com.brisatia.repository.PauseRepository
import com.brisatia.repository.BookmarkRepository
import com.brisatia.systemservice.BookmarkSystemService
import io.audioengine.mobile.PlayRequest
import kotlinx.coroutines.launch
import br.com.brisatia.ubookapp.event.EventOpenAppRating
import com.google.android.exoplayer2.C
import com.brisatia.domain.MyNewsItem
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.SharedDataHelper
import io.audioengine.mobile.PlaybackEngine
import kotlin.math.max
import kotlin.math.min
import br.com.brisatia.ubookapp.event.EventPlayerMediaDataChanged
import br.com.brisatia.ubookapp.event.EventPlayerStateChanged
import com.google.android.exoplayer2.PlaybackException
import com.brisatia.domain.MyProductChapter
import com.brisatia.domain.ProductChapter
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import br.com.brisatia.ubookapp.utils.ParcelableUtil
import com.brisatia.domain.LocalPause
import com.brisatia.time.DateTime
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import android.app.PendingIntent
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ChannelEnum
import br.com.brisatia.ubookapp.enums.CustomConsumptionSourceEnum
import br.com.brisatia.ubookapp.enums.NotificationEnum
import br.com.brisatia.ubookapp.ui.activity.PlayerActivity
import com.cioccarellia.kite.Kite
import com.brisatia.helper.EventHelper
import com.brisatia.repository.EventRepository
import java.util.UUID
import java.io.DataInputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.floor
import android.content.Context
import android.support.v4.media.session.MediaSessionCompat
import android.telephony.PhoneStateListener
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import android.view.KeyEvent
import com.google.android.exoplayer2.PlaybackParameters
import android.graphics.drawable.BitmapDrawable
import android.os.CountDownTimer
import br.com.brisatia.ubookapp.event.EventPlayerCoverImageChanged
import br.com.brisatia.ubookapp.event.EventNowPlayingChanged
import br.com.brisatia.ubookapp.event.EventSleepTimerChanged
import br.com.brisatia.ubookapp.utils.UtilKotlin
import coil.ImageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import kotlinx.coroutines.withContext
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.os.IBinder
import android.text.TextUtils
import br.com.brisatia.ubookapp.utils.AppEvents
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.RemotePause
import com.brisatia.helper.LocalPauseHelper
import com.brisatia.systemservice.EventSystemService
import com.brisatia.systemservice.PauseSystemService
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

/**
 * Foreground playback service: takes ExoPlayer callbacks through Player.Listener, audio focus
 * changes through onAudioFocusChange, and Findaway playback events through the rx Observer.
 * It runs as a started, unbound service and keeps its state in Application.instance.playerData
 * rather than in fields.
 */
class PlayerBackgroundService : Service(), CoroutineScope, Player.Listener, AudioManager.OnAudioFocusChangeListener, Observer<PlaybackEvent> {

    // The companion object builds the intents that start, control and query the player service.
    companion object {
        /**
         * Request code of the PendingIntent that opens PlayerActivity when the notification body
         * is tapped; the notification's action buttons use service PendingIntents with request
         * code 1 instead.
         */
        private const val REQUEST_CODE_NOTIFICATION_PENDING_INTENT = 51789
        /**
         * Period in milliseconds of the player timer; playerTimerRun adds one to elapsedTime per
         * tick, so elapsedTime reads as seconds of listening only while this stays 1000.
         */
        private const val TIMER_INTERVAL = 1000

        /**
         * Builds the START intent. A chapterIndex of -1 asks playerLoadFromPauseOrFromStart to
         * find the resume point in the stored pauses; any other index plays that chapter from time
         * 0. actionPlaySource travels as its ordinal and is mapped back by setNewActionPlaySource.
         * The product itself is not in the intent: it must already be in
         * Application.instance.playerData.product.
         */
        fun newIntentToStart(context: Context, chapterIndex: Int, previewMode: Boolean, listId: Long, actionPlaySource: ActionPlaySourceEnum): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToStart]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.START)
                putExtra("chapterIndex", chapterIndex)
                putExtra("previewMode", previewMode)
                putExtra("actionPlaySource", actionPlaySource.ordinal)
                putExtra("listId", listId)
            }
        }

        /**
         * Builds the intent that plays playerData.newsItemList from position newsItemIndex; the
         * list is read from playerData, not from the intent, so the caller must place it there
         * first.
         */
        fun newIntentToStartForNewsItemList(context: Context, newsItemIndex: Int, listId: Long, actionPlaySource: ActionPlaySourceEnum): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToStartForNewsItemList]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.START_FOR_NEWS_ITEM_LIST)
                putExtra("newsItemIndex", newsItemIndex)
                putExtra("actionPlaySource", actionPlaySource.ordinal)
                putExtra("listId", listId)
            }
        }

        /**
         * Builds the radio start intent. playerLoadRadio keeps radioChannelId from it but reads
         * the channel, and through it the stream URL, from playerData.radioChannel, which must
         * already be set.
         */
        fun newIntentToStartRadio(context: Context, radioChannelId: Long, streaming: String, listId: Long, actionPlaySource: ActionPlaySourceEnum): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToStartRadio]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.START_FOR_RADIO)
                putExtra("radioChannelId", radioChannelId)
                putExtra("streaming", streaming)
                putExtra("actionPlaySource", actionPlaySource.ordinal)
                putExtra("listId", listId)
            }
        }

        /**
         * Builds the intent for the full news shelf; no index is sent because
         * playerLoadNewForFullNewsShelf asks MyNewsSystemService for the first item with
         * getNextByNewsItemId(0).
         */
        fun newIntentToStartForNewsFullShelf(context: Context, listId: Long, actionPlaySource: ActionPlaySourceEnum): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToStartForNewsFullShelf]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.START_FOR_NEWS_FULL_SHELF)
                putExtra("actionPlaySource", actionPlaySource.ordinal)
                putExtra("listId", listId)
            }
        }

        /**
         * SAVE stores a pause, only while playing, and writes the listened-time events without
         * changing playback.
         */
        fun newIntentToSave(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToSave]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.SAVE)
            }
        }

        /**
         * PLAY resumes or starts the loaded content; a first play of a catalog item finds the
         * resume point in the stored pauses.
         */
        fun newIntentToPlay(context: Context, actionPlaySource: ActionPlaySourceEnum): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToPlay]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.PLAY)
                putExtra("actionPlaySource", actionPlaySource.ordinal)
            }
        }

        /**
         * PAUSE stores a resume pause and the listened-time events before the engine is paused;
         * the notification stays but can then be swiped away.
         */
        fun newIntentToPause(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToPause]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.PAUSE)
            }
        }

        /**
         * STOP stops the engine, rewinds ExoPlayer to 0 and takes the service out of the
         * foreground, while the service keeps running and playerData keeps the loaded content.
         */
        fun newIntentToStop(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToPause]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.STOP)
            }
        }

        /**
         * NEXT moves to the following chapter or news item; it does nothing in preview mode and
         * pauses instead when the end-of-chapter sleep option is on.
         */
        fun newIntentToNext(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToNext]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.NEXT)
            }
        }

        /**
         * PREVIOUS moves one chapter or news item back, never below the first.
         */
        fun newIntentToPrevious(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToPrevious]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.PREVIOUS)
            }
        }

        /**
         * forwardValue is in seconds. It is stored in playerData, so media-button forward
         * requests, which carry no value, reuse the last one sent.
         */
        fun newIntentToForward(context: Context, forwardValue: Int): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToForward]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.FORWARD)
                putExtra("forwardValue", forwardValue)
            }
        }

        /**
         * rewindValue is in seconds and, like forwardValue, stays in playerData for later rewinds
         * that carry no value; the notification's rewind button always sends 30.
         */
        fun newIntentToRewind(context: Context, rewindValue: Int): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToRewind]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.REWIND)
                putExtra("rewindValue", rewindValue)
            }
        }

        /**
         * STATUS changes nothing: it re-posts EventPlayerStateChanged so a newly shown screen can
         * learn the current state.
         */
        fun newIntentToStatus(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToStatus]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.STATUS)
            }
        }

        /**
         * Sent when the app goes to the background; while nothing plays, the next PLAY of a
         * catalog item looks up the resume point in the stored pauses again.
         */
        fun newIntentToOnAppIsInBackground(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToOnAppIsInBackground]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.ON_APP_IS_IN_BACKGROUND)
            }
        }

        /**
         * CONTINUE_STARTING ignores stored pauses: catalog items start at chapter 0, time 0; news
         * at the current newsItemIndex; radio restarts the stream.
         */
        fun newIntentToContinueStarting(context: Context, actionPlaySource: ActionPlaySourceEnum): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToContinue]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.CONTINUE_STARTING)
                putExtra("actionPlaySource", actionPlaySource.ordinal)
            }
        }

        /**
         * pauseSource goes in as a Serializable enum and is read back with the typed
         * getSerializableExtra on API 33 and with a cast below it.
         */
        fun newIntentToContinueStartingFromPause(context: Context, pauseSource: PauseSourceEnum, actionPlaySource: ActionPlaySourceEnum): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToContinue]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.CONTINUE_STARTING_FROM_PAUSE)
                putExtra("pauseSource", pauseSource)
                putExtra("actionPlaySource", actionPlaySource.ordinal)
            }
        }

        /**
         * TOGGLE pauses when playing and otherwise plays as PLAY would.
         */
        fun newIntentToToggle(context: Context, actionPlaySource: ActionPlaySourceEnum): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToToggle]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.TOGGLE)
                putExtra("actionPlaySource", actionPlaySource.ordinal)
            }
        }

        /**
         * The tag is echoed unchanged in the EventPlayerData answer, so the requesting screen can
         * tell its reply from answers meant for other screens.
         */
        fun newIntentToPlayerData(context: Context, tag: String): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToPlayerData]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.PLAYER_DATA)
                putExtra("tag", tag)
            }
        }

        /**
         * time is in seconds from the start of the chapter; the current chapter is paused first so
         * its position is stored before the jump.
         */
        fun newIntentToGoToChapterIndexAndTime(context: Context, chapterIndex: Int, time: Int): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToGoToChapterIndexAndTime]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.GO_TO_CHAPTER_AND_TIME)
                putExtra("chapterIndex", chapterIndex)
                putExtra("time", time)
            }
        }

        /**
         * The chapter id is turned into an index in playerData.chapters by the service; an id not
         * in the list makes the request a no-op.
         */
        fun newIntentToGoToChapterIdAndTime(context: Context, chapterId: Long, time: Int): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToGoToChapterIdAndTime]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.GO_TO_CHAPTER_ID_AND_TIME)
                putExtra("chapterId", chapterId)
                putExtra("time", time)
            }
        }

        /**
         * progress is a percentage 0..100 of the current media; the seek only happens while audio
         * is playing.
         */
        fun newIntentToGoToProgress(context: Context, progress: Int): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToGoToProgress]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.GO_TO_PROGRESS)
                putExtra("progress", progress)
            }
        }

        /**
         * Takes a percentage like GO_TO_PROGRESS but only acts while paused, updating the stored
         * position and the UI.
         */
        fun newIntentToGoToPosition(context: Context, progress: Int): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToGoToPosition]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.GO_TO_POSITION)
                putExtra("progress", progress)
            }
        }

        /**
         * SHOW_SEEK_TIME updates the stored position and the UI for a percentage, for example
         * while a seek bar is dragged, without touching playback.
         */
        fun newIntentToShowSeekTime(context: Context, progress: Int): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToShowSeekTime]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.SHOW_SEEK_TIME)
                putExtra("progress", progress)
            }
        }

        /**
         * TERMINATE releases every player resource and stops the service.
         */
        fun newIntentToTerminate(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToTerminate]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.TERMINATE)
            }
        }

        /**
         * LOAD prepares playerData for a product without playing or showing the notification; the
         * following PLAY does the first start.
         */
        fun newIntentToLoad(context: Context, chapterIndex: Int, previewMode: Boolean): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToLoad]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.LOAD)
                putExtra("chapterIndex", chapterIndex)
                putExtra("previewMode", previewMode)
            }
        }

        /**
         * Wraps a media-button intent so it reaches the service's MediaSession through
         * MediaButtonReceiver.handleIntent.
         */
        fun newIntentToMediaSessionHandleIntent(context: Context, intent: Intent?): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToMediaSessionHandleIntent]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.MEDIA_SESSION_HANDLE_INTENT)
                putExtra("intent", intent)
            }
        }

        /**
         * RESET stops playback, releases the ExoPlayer and clears the loaded content, while the
         * service and its media session stay alive.
         */
        fun newIntentToReset(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToReset]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.RESET)
            }
        }

        fun newIntentToMySpinConnected(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToMySpinConnected]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.MY_SPIN_CONNECTED)
            }
        }

        fun newIntentToMySpinDisconnected(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToMySpinDisconnected]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.MY_SPIN_DISCONNECTED)
            }
        }

        /**
         * timeToSleep is in milliseconds, as CountDownTimer takes it. With sleepEndChapter true
         * the countdown is cancelled and playback pauses when the current chapter ends instead.
         */
        fun newIntentToStartSleepTimer(context: Context, timeToSleep: Long, sleepEndChapter: Boolean): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToStartSleepTimer]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.START_SLEEP_TIMER)
                putExtra("timeToSleep", timeToSleep)
                putExtra("sleepEndChapter", sleepEndChapter)
            }
        }

        /**
         * Cancels both the countdown and the end-of-chapter sleep option.
         */
        fun newIntentToCancelSleepTimer(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToCancelSleepTimer]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.CANCEL_SLEEP_TIMER)
            }
        }

        /**
         * playbackSpeed is stored in playerData and applied to the current engine at once and at
         * every later start.
         */
        fun newIntentToChangePlaybackSpeed(context: Context, playbackSpeed: Float): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToChangePlaybackSpeed]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.CHANGE_PLAYBACK_SPEED)
                putExtra("playbackSpeed", playbackSpeed)
            }
        }

        /**
         * Re-posts the sticky cover image event when a cover bitmap is already held.
         */
        fun newIntentToReloadCoverImage(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToReloadCoverImage]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.RELOAD_COVER_IMAGE)
            }
        }

        /**
         * These checks read only the shared playerData, so they work whether or not the service is
         * running. A product counts as loaded while catalogId is positive.
         */
        fun hasProductLoaded(): Boolean {
            return Application.instance.playerData.catalogId > 0L
        }

        /**
         * A news item counts as loaded while newsItemId is positive.
         */
        fun hasNewsItemLoaded(): Boolean {
            return Application.instance.playerData.newsItemId > 0L
        }

        /**
         * A radio counts as loaded while a channel object is held, whatever its id.
         */
        fun hasRadioLoaded(): Boolean {
            return Application.instance.playerData.radioChannel != null
        }
    }

    /**
     * Coroutines launched without a dispatcher run on the main thread; blocking work is launched
     * explicitly with Dispatchers.IO and hands results back with launch(Dispatchers.Main) or
     * withContext.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    /**
     * Subscription to the audio engine's event stream, routed to onNext; it is replaced on each
     * engine start so events are not delivered twice, and dropped in terminatePlayer.
     */
    private var playbackSubscription: Subscription? = null

    // Action handlers that receive intents and start, load, control and stop the player.
    @Synchronized
    private fun onActionStart(intent: Intent) {
        // Order matters here: playerStop stores the pause and listened-time events of the item
        // still described by playerData, so it must run before playerLoadNewProduct overwrites
        // catalogId, chapterId and the position fields.
        Logger.d("[PlayerBackgroundService : onActionStart]")
        playerStop()                            // Stop player
        playerLoadNewProduct(intent)            // Load product
        showPlayerNotification()                // Show player notification
        // Cleared before the start so a later PLAY or TOGGLE continues instead of looking up the
        // pauses a second time.
        Application.instance.playerData.isFirstPlayForCurrentProduct = false      // Indicate that it's not the first play
        playerLoadFromPauseOrFromStart()        // Play default, from last pause or from start
        // Bookmarks are fetched on the IO dispatcher while playback starts; the result only lands
        // in the local repository.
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

    /**
     * Radio start: the previous item is stopped and saved, playerLoadRadio resets playerData for
     * the channel already placed in playerData.radioChannel, and the stream starts at once.
     */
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

    /**
     * Full-shelf start: the first item is chosen by the repository; if none exists
     * playerPrepareToPlayNews reports ERROR because newsItemId stays 0.
     */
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

    /**
     * LOAD stops and saves the previous item, then loads the product without starting it.
     */
    @Synchronized
    private fun onActionLoad(intent: Intent) {
        Logger.d("[PlayerBackgroundService : onActionLoad]")
        playerStop()                                    // Stop player
        playerLoadNewProduct(intent)                           // Load product
        // Marked as a first play so that the next PLAY or TOGGLE finds the resume point in the
        // stored pauses instead of continuing.
        Application.instance.playerData.isFirstPlayForCurrentProduct = true               // Indicate that's the first time play this product
        // No notification is shown and playback is not started here
    }

    /**
     * createNewPause(true) stores a pause only while audio plays, and savePlayerElapsedTime then
     * writes the listened range and zeroes the counters, so a SAVE while paused only flushes the
     * counters.
     */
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
        // Leaving seek-preview mode lets the player timer resume updating position and progress.
        Application.instance.playerData.playerSeekingTime = false
        // When no content type is set, none of the branches runs and PLAY is ignored.
        if (Application.instance.playerData.isCatalogItem) {
            // Validate product data
            if (!hasValidProductData()) {
                Logger.e("[PlayerBackgroundService : onActionPlay] Product informations is invalid.")
                return
            }

            setNewActionPlaySource(intent.getIntExtra("actionPlaySource", ActionPlaySourceEnum.PLAYER_FRAGMENT.ordinal))

            // Focus is requested before starting so that a later loss reaches onAudioFocusChange.
            requestAudioFocus()

            if (Application.instance.playerData.isFirstPlayForCurrentProduct) { // First time Play
                Application.instance.playerData.isFirstPlayForCurrentProduct = false      // Now will be not first time play anymore
                // Setting -1 makes playerLoadFromPauseOrFromStart look up the stored pauses
                // instead of playing the chapter index that LOAD kept.
                Application.instance.playerData.chapterIndex = -1
                playerLoadFromPauseOrFromStart()                        // Play default, from last pause or from start...
                loadRemoteBookmarkList()

            } else { // Continue playing the current chapter
                // Not the first play: playerContinue does nothing while already playing and
                // otherwise restarts from the last stored pause.
                playerContinue()
            }
        } else if (Application.instance.playerData.isNewsItem) { // News Item

            setNewActionPlaySource(intent.getIntExtra("actionPlaySource", ActionPlaySourceEnum.PLAYER_FRAGMENT.ordinal))
            requestAudioFocus()

            // For news both branches continue; only the first-play flag is cleared.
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
        // 30 seconds is used when the intent carries no value.
        Application.instance.playerData.forwardValue = intent.getIntExtra("forwardValue", 30)
        playerForward()
    }

    private fun onActionPrevious() {
        Logger.d("[PlayerBackgroundService : onActionPrevious]")
        playerPrevious()
    }

    private fun onActionRewind(intent: Intent) {
        Logger.d("[PlayerBackgroundService : onActionRewind]")
        Application.instance.playerData.rewindValue = intent.getIntExtra("rewindValue", 30)
        playerRewind()
    }

    private fun onActionStatus() {
        Logger.d("[PlayerBackgroundService : onActionStatus]")
        notifyEventPlayerStateChanged()
    }

    private fun onActionContinueStarting(intent: Intent) {
        Logger.i("[PlayerBackgroundService : onActionContinueStarting]")

        // Only the play source is taken from the intent; the branches are exclusive by content
        // type, and with no type set nothing starts.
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
        // A missing tag becomes an empty string. The event overload differs by content: catalog
        // answers carry the product, chapters and chapter index, news and radio answers carry the
        // item or channel; nothing is posted when no content type is set.
        val tag = intent.getStringExtra("tag") ?: ""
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
        // -1 is the default when the chapter extra is missing, and 0 seconds when the time is
        // missing.
        val chapterIndex = intent.getIntExtra("chapterIndex", -1)
        val time = intent.getIntExtra("time", 0)

        // playerPause stores the current position as a pause and writes the listened range before
        // the jump, so the chapter being left can be resumed and counted.
        playerPause()
        playerGoToChapterIndexAndTime(chapterIndex, time)
    }

    private fun onActionGoToChapterIdAndTime(intent: Intent) {
        Logger.d("[PlayerBackgroundService : onActionGoToChapterIdAndTime]")
        val chapterId = intent.getLongExtra("chapterId", -1L)
        val time = intent.getIntExtra("time", 0)

        // getIndexByChapterIdAndList gives a negative index when the id is not in
        // playerData.chapters; the check below then ends the request without pausing.
        val chapterIndex = ProductChapterHelper.getIndexByChapterIdAndList(chapterId, Application.instance.playerData.chapters)

        if (chapterIndex < 0) return

        playerPause()
        playerGoToChapterIndexAndTime(chapterIndex, time)
    }

    private fun onActionGoToProgress(intent: Intent) {
        Logger.d("[PlayerBackgroundService : onActionGoToProgress]")
        // -1 lies outside 0..100, so a missing extra makes playerGoToProgress return without
        // change.
        playerGoToProgress(intent.getIntExtra("progress", -1))
    }

    private fun onActionGoToPosition(intent: Intent) {
        Logger.d("[PlayerBackgroundService : onActionGoToPosition]")
        // Same default as GO_TO_PROGRESS: a missing extra changes nothing.
        playerGoToPosition(intent.getIntExtra("progress", -1))
    }

    private fun onActionShowSeekTime(intent: Intent) {
        Logger.d("[PlayerBackgroundService : onActionShowSeekTime]")
        playerShowSeekTime(intent.getIntExtra("progress", -1))
    }

    private fun onActionContinueStartingFromPause(intent: Intent) {
        Logger.d("[PlayerBackgroundService : onActionContinueStartingFromPause]")
        setNewActionPlaySource(intent.getIntExtra("actionPlaySource", ActionPlaySourceEnum.PLAYER_FRAGMENT.ordinal))
        // API 33 added the typed getSerializableExtra; older releases use the untyped call, where
        // a missing or foreign value becomes null through the safe cast and nothing is started.
        val pauseSource = if (Build.VERSION.SDK_INT >= 33) {
            intent.getSerializableExtra("pauseSource", PauseSourceEnum::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra("pauseSource") as? PauseSourceEnum
        }
        pauseSource?.let {
            continueStartingFromPauseSource(it)
        }
    }

    private fun onActionTerminate(intent: Intent) {
        Logger.d("[PlayerBackgroundService : onActionTerminate]")
        // terminatePlayer releases the engines, timer, media session and notification before the
        // service is asked to stop; stopSelf then leads to onDestroy.
        terminatePlayer()
        stopSelf()
        stopService(intent)
    }

    private fun onActionStartSleepTimer(intent: Intent) {
        Logger.d("[PlayerBackgroundService : onActionStartSleepTimer]")
        // selectedTimeToSleep is stored before branching because startSleepTimer reads it from
        // playerData.
        Application.instance.playerData.selectedTimeToSleep = intent.getLongExtra("timeToSleep", 0L)
        val sleepEndChapter = intent.getBooleanExtra("sleepEndChapter", false)

        if (sleepEndChapter) { // will ignore the sleep Timer
            cancelSleepTimer()
        } else { // start the sleep timer
            startSleepTimer()
        }

        // Assigned after the branch because cancelSleepTimer resets sleepTimeEndChapterActive to
        // false; set earlier, a true value would be undone at once.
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
        // Media-button intents need the session built in onCreate; without it they are dropped.
        if (Application.instance.playerData.mediaSession == null) {
            Logger.e("[PlayerBackgroundService : onActionMediaSessionHandleIntent] A MediaSession está nula")
            return
        }

        // The wrapped intent is unpacked with the typed getter on API 33 and with a safe cast
        // before it.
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

        // handleIntent hands the key event to the session callback, so it ends in
        // onMediaButtonEvent set up in createMediaSession.
        MediaButtonReceiver.handleIntent(Application.instance.playerData.mediaSession, newIntent)
    }

    private fun onActionReset() {
        Logger.d("[PlayerBackgroundService : onActionReset]")
        resetPlayer()
    }

    private fun onActionChangePlaybackSpeed(intent: Intent) {
        Logger.d("[PlayerBackgroundService : onActionChangePlaybackSpeed]")
        // 1.0, normal speed, is used when the extra is missing; the value is stored first because
        // updatePlaybackSpeedOfPlayer reads it from playerData.
        setPlaybackSpeed(intent.getFloatExtra("playbackSpeed", 1.0f))
        updatePlaybackSpeedOfPlayer()
    }

    private fun onActionReloadCoverImage() {
        Logger.d("[PlayerBackgroundService : onActionReloadCoverImage]")
        notifyEventPlayerCoverImageChanged()
    }


    // Prepares playback for a chapter, a Findaway chapter and a news item.
    private fun playerPrepareToPlay(chapterIndexToPlay: Int, startFromTimeToPlay: Int) {
        // In preview mode the product's sampleAudio plays from time 0 and both arguments are
        // ignored. Otherwise the chapter at chapterIndexToPlay is resolved and played from
        // startFromTimeToPlay seconds, from its downloaded file when one is recorded and from
        // fileUrl when it is not. Every failure takes the same exit: state ERROR, session
        // refreshed and foreground notification removed.
        Logger.i("[PlayerBackgroundService : playerPrepareToPlay] Capítulo: $chapterIndexToPlay | Tempo: $startFromTimeToPlay")

        if (Application.getInstance().playerData.isPreviewMode) {
            Logger.d("[PlayerBackgroundService : playerPrepareToPlay] Modo preview: SIM")
            val product = Application.getInstance().playerData.product
            var fileToPlay = product!!.sampleAudio
            if (fileToPlay.isNullOrEmpty()) {
                Logger.e("[PlayerBackgroundService : playerPrepareToPlay] A URL do arquivo preview a ser reproduzido é inválida")
                setPlayerStateAndNotify(PlayerStateEnum.ERROR)
                updateSessionData()
                removePlayerNotification()
                return
            }
            Logger.i("[PlayerBackgroundService : playerPrepareToPlay] Pronto para tocar o áudio preview: $fileToPlay | Tempo: 0")
            playerPlay(fileToPlay, 0)
            showPlayerNotification()
        } else {
            Logger.d("[PlayerBackgroundService : playerPrepareToPlay] Modo preview: NÃO")
            if (Application.getInstance().playerData.chapters == null) {
                Logger.e("[PlayerBackgroundService : playerPrepareToPlay] A lista de capítulos é inválida")
                setPlayerStateAndNotify(PlayerStateEnum.ERROR)
                updateSessionData()
                removePlayerNotification()
                return
            }
            val chaptersListSize = Application.getInstance().playerData.chapters!!.size
            // Only the upper bound is checked here: with 5 chapters the valid indexes are 0..4, so
            // 5 fails.
            if (chapterIndexToPlay > chaptersListSize - 1) {
                Logger.e("[PlayerBackgroundService : playerPrepareToPlay] O índice do capítulo a ser reproduzido é maior que o tamanho da lista de capítulos (out of bounds)")
                setPlayerStateAndNotify(PlayerStateEnum.ERROR)
                updateSessionData()
                removePlayerNotification()
                return
            } else {
                // chapterIndex is stored before the chapter object is read; hasListenedToLastItem
                // and next/previous work from this stored index.
                Application.getInstance().playerData.chapterIndex = chapterIndexToPlay
            }
            val chapterToPlay = if (Application.getInstance().playerData.chapters != null) Application.getInstance().playerData.chapters!![chapterIndexToPlay] else null
            if (chapterToPlay == null) {
                Logger.e("[PlayerBackgroundService : playerPrepareToPlay] O capítulo a ser reproduzido é inválido")
                setPlayerStateAndNotify(PlayerStateEnum.ERROR)
                updateSessionData()
                removePlayerNotification()
                return
            }
            // currentChapter and chapterId feed the pause records, consumption events,
            // notification text and session title.
            Application.getInstance().playerData.currentChapter = chapterToPlay
            Application.getInstance().playerData.chapterId = Application.getInstance().playerData.currentChapter!!.chapterId

            // salva e notifica o último produto acessado
            if (!chapterToPlay.coverImage.isNullOrEmpty()) {
                // The last-played record is only updated when the chapter has a cover image to
                // show with it.
                AppUtil.setAndNotifyLastProduct(Application.getInstance().playerData.catalogId, Application.getInstance().playerData.safeCatalogType,
                        Application.getInstance().playerData.chapterId, chapterToPlay.coverImage,
                        Application.getInstance().playerData.newsItemId, Application.getInstance().playerData.radioChannelId!!)
            }
            // A returned record with id 0 or less means the chapter is not in the user's local
            // list, so it is streamed from fileUrl.
            val myChapter = MyProductChapterRepository.findByChapterId(Application.getInstance().playerData.currentChapter!!.chapterId)
            var fileToPlay: String
            // Example: a chapter in the local list with downloaded true and a Download record
            // plays from the path EnvironmentHelper builds; downloaded true but no Download record
            // leaves fileToPlay empty and ends in ERROR below.
            if (myChapter.id > 0) {
                Logger.i("[PlayerBackgroundService : playerPrepareToPlay] O capítulo a ser reproduzido foi encontrado localmente")
                if (myChapter.downloaded) {
                    val chapterDownload: Download = DownloadRepository.findByCatalogIdAndChapterId(Application.getInstance().playerData.currentChapter!!.catalogId, Application.getInstance().playerData.currentChapter!!.chapterId)
                    if (chapterDownload.id > 0) {
                        val audioFilePath = EnvironmentHelper.getAudioFilePath(Application.getInstance().playerData.currentChapter!!.catalogId, chapterDownload, false)
                        // An empty path gives no File, which also ends in the ERROR exit.
                        val localFile = if (!audioFilePath.isNullOrEmpty()) File(audioFilePath) else null
                        if (localFile != null) {
                            fileToPlay = localFile.path
                            // isPlayingChapterDownloaded tells the UI, through the state events,
                            // whether the chapter plays from local storage.
                            Application.getInstance().playerData.isPlayingChapterDownloaded = true
                            Logger.d(String.format(Locale.getDefault(), "[PlayerBackgroundService : playerPrepareToPlay] Ready to play local file: %s | %d", fileToPlay, startFromTimeToPlay))
                        } else {
                            Logger.e("[PlayerBackgroundService : playerPrepareToPlay] The chapter file path is invalid")
                            fileToPlay = ""
                        }
                    } else {
                        Logger.e("[PlayerBackgroundService : playerPrepareToPlay] The chapter download was not found locally")
                        fileToPlay = ""
                    }
                } else {
                    fileToPlay = Application.getInstance().playerData.currentChapter!!.fileUrl
                    Application.getInstance().playerData.isPlayingChapterDownloaded = false
                }
            } else {
                Logger.i("[PlayerBackgroundService : playerPrepareToPlay] O capítulo a ser reproduzido não foi encontrado localmente")
                fileToPlay = Application.getInstance().playerData.currentChapter!!.fileUrl
                Application.getInstance().playerData.isPlayingChapterDownloaded = false
            }
            // Catches every empty outcome: a missing local file, a missing download record or a
            // chapter without fileUrl.
            if (fileToPlay.isNullOrEmpty()) {
                Logger.e("[PlayerBackgroundService : playerPrepareToPlay] A URL do arquivo a ser reproduzido é inválida")
                setPlayerStateAndNotify(PlayerStateEnum.ERROR)
                updateSessionData()
                removePlayerNotification()
                return
            }
            Logger.i("[PlayerBackgroundService : playerPrepareToPlay] Pronto para tocar o áudio: $fileToPlay | Tempo: $startFromTimeToPlay")
            // An audience event is recorded each time a chapter starts, before playback begins.
            saveAudience()
            // startFromTimeToPlay is in seconds; playerPlay keeps it as a pending seek applied
            // when the player is ready.
            playerPlay(fileToPlay, startFromTimeToPlay)
            // The notification is rebuilt so it shows the new chapter title.
            showPlayerNotification()
        }
    }

    /**
     * Mirrors playerPrepareToPlay for the audio engine: there is no file to resolve because the
     * engine plays by licence, book id and chapter, so the local lookup only sets
     * isPlayingChapterDownloaded. Preview mode is not supported and ends in ERROR.
     */
    private fun playerPrepareToPlayFindaway(chapterIndexToPlay: Int, startFromTimeToPlay: Int) {
        Logger.i("[PlayerBackgroundService : playerPrepareToPlayFindaway] Capítulo: $chapterIndexToPlay | Tempo: $startFromTimeToPlay")

        if (Application.getInstance().playerData.isPreviewMode) {
            Logger.e("[PlayerBackgroundService : playerPrepareToPlay] Findaway não tem preview")
            setPlayerStateAndNotify(PlayerStateEnum.ERROR)
            updateSessionData()
            removePlayerNotification()
        } else {
            Logger.d("[PlayerBackgroundService : playerPrepareToPlayFindaway] Modo preview: NÃO")
            if (Application.getInstance().playerData.chapters == null) {
                Logger.e("[PlayerBackgroundService : playerPrepareToPlay] A lista de capítulos é inválida")
                setPlayerStateAndNotify(PlayerStateEnum.ERROR)
                updateSessionData()
                removePlayerNotification()
                return
            }
            val chaptersListSize = Application.getInstance().playerData.chapters!!.size
            if (chapterIndexToPlay > chaptersListSize - 1) {
                Logger.e("[PlayerBackgroundService : playerPrepareToPlayFindaway] O índice do capítulo a ser reproduzido é maior que o tamanho da lista de capítulos (out of bounds)")
                setPlayerStateAndNotify(PlayerStateEnum.ERROR)
                updateSessionData()
                removePlayerNotification()
                return
            } else {
                Application.getInstance().playerData.chapterIndex = chapterIndexToPlay
            }
            val chapterToPlay = if (Application.getInstance().playerData.chapters != null) Application.getInstance().playerData.chapters!![chapterIndexToPlay] else null
            if (chapterToPlay == null) {
                Logger.e("[PlayerBackgroundService : playerPrepareToPlayFindaway] O capítulo a ser reproduzido é inválido")
                setPlayerStateAndNotify(PlayerStateEnum.ERROR)
                updateSessionData()
                removePlayerNotification()
                return
            }
            Application.getInstance().playerData.currentChapter = chapterToPlay
            Application.getInstance().playerData.chapterId = Application.getInstance().playerData.currentChapter!!.chapterId

            // salva e notifica o último produto acessado
            if (!chapterToPlay.coverImage.isNullOrEmpty()) {
                // The last-played record gets chapter id 0 for this kind of item, unlike
                // playerPrepareToPlay, which passes the chapter id.
                AppUtil.setAndNotifyLastProduct(Application.getInstance().playerData.catalogId, Application.getInstance().playerData.safeCatalogType,
                    0L, chapterToPlay.coverImage,
                    Application.getInstance().playerData.newsItemId, Application.getInstance().playerData.radioChannelId!!)
            }
            val myChapter = MyProductChapterRepository.findByChapterId(Application.getInstance().playerData.currentChapter!!.chapterId)
            if (myChapter.id > 0) {
                Logger.i("[PlayerBackgroundService : playerPrepareToPlayFindaway] O capítulo a ser reproduzido foi encontrado localmente")
                if (myChapter.downloaded) {
                    val chapterDownload: Download = DownloadRepository.findByCatalogIdAndChapterId(Application.getInstance().playerData.currentChapter!!.catalogId, Application.getInstance().playerData.currentChapter!!.chapterId)
                    if (chapterDownload.id > 0) {
                        Application.getInstance().playerData.isPlayingChapterDownloaded = true
                        Logger.d(String.format(Locale.getDefault(), "[PlayerBackgroundService : playerPrepareToPlayFindaway] Ready to play local file: %d", startFromTimeToPlay))
                    } else {
                        Logger.e("[PlayerBackgroundService : playerPrepareToPlayFindaway] The chapter download was not found locally")
                    }
                } else {
                    Application.getInstance().playerData.isPlayingChapterDownloaded = false
                }
            } else {
                Logger.i("[PlayerBackgroundService : playerPrepareToPlayFindaway] O capítulo a ser reproduzido não foi encontrado localmente")
                Application.getInstance().playerData.isPlayingChapterDownloaded = false
            }
            Logger.i("[PlayerBackgroundService : playerPrepareToPlayFindaway] Pronto para tocar o áudio da Findaway | Tempo: $startFromTimeToPlay")
            saveAudience()
            // Starts the engine at startFromTimeToPlay seconds; the engine's events then drive the
            // player state through onNext.
            playerPlayFindaway(startFromTimeToPlay)
            showPlayerNotification()
        }
    }

    // Notícias
    private fun playerPrepareToPlayNews(newsItemIndexToPlay: Int, startFromTime: Int) {
        // In full-shelf mode the item is the one already in playerData.newsItem and newsItemId,
        // set by the loader or by next/previous, and newsItemIndexToPlay is ignored; otherwise the
        // index selects from playerData.newsItemList and becomes the current item. The audio then
        // plays from a local download when the item is in the user's list and downloaded, else
        // from the item's audioUrl.
        Logger.i("[PlayerBackgroundService : playerPrepareToPlayNews] Notícia: $newsItemIndexToPlay | Tempo: $startFromTime")

        var newsItemToPlay: NewsItem? = null
        if (Application.getInstance().playerData.isFullNewsShelf) {
            // verifica se tem id de notícia selecionada (veio da prateleira completa)
            if (Application.getInstance().playerData.newsItemId == 0L) {
                Logger.e("[PlayerBackgroundService : playerPrepareToPlayNews] Invalid news item to play")
                setPlayerStateAndNotify(PlayerStateEnum.ERROR)
                updateSessionData()
                removePlayerNotification()
                return
            }
        } else {
            // recupera a lista
            val newsItemListSize = if (Application.getInstance().playerData.newsItemList != null) Application.getInstance().playerData.newsItemList!!.size else 0
            // An empty or missing list ends in ERROR.
            if (newsItemListSize == 0) {
                Logger.e("[PlayerBackgroundService : playerPrepareToPlayNews] The news list is invalid")
                setPlayerStateAndNotify(PlayerStateEnum.ERROR)
                updateSessionData()
                removePlayerNotification()
                return
            }
            // Example: with 3 items, index 3 is past the end and fails; index 2 plays the last
            // item.
            if (newsItemIndexToPlay > newsItemListSize - 1) {
                Logger.e("[PlayerBackgroundService : playerPrepareToPlayNews] The news index is bigger than news list size (out of bounds)")
                setPlayerStateAndNotify(PlayerStateEnum.ERROR)
                updateSessionData()
                removePlayerNotification()
                return
            } else {
                // The selected item becomes current; hasListenedToLastItem and
                // playerNext/playerPrevious work from newsItemIndex.
                newsItemToPlay = Application.getInstance().playerData.newsItemList!![newsItemIndexToPlay]
                val newsItemId = newsItemToPlay.newsItemId
                Application.getInstance().playerData.newsItemIndex = newsItemIndexToPlay
                Application.getInstance().playerData.newsItem = newsItemToPlay
                Application.getInstance().playerData.newsItemId = newsItemId
            }
        }

        // salva e notifica o último produto acessado
        AppUtil.setAndNotifyLastProduct(0L, "",
                0L, "",
                Application.getInstance().playerData.newsItemId, 0L)

        // A record id of 0 or less means the item is not in the user's list, so it streams from
        // audioUrl.
        val myNewsItem = MyNewsItemRepository.findByNewsItemId(Application.getInstance().playerData.newsItemId)
        if (myNewsItem.id > 0L) {
            Logger.d("[PlayerBackgroundService : playerPrepareToPlayNews] The news item was found locally")
            if (myNewsItem.downloaded) {
                val download: Download = DownloadRepository.findByNewsItemId(Application.getInstance().playerData.newsItemId)
                // A downloaded item without a Download record or a usable path ends in ERROR.
                if (download.id > 0L) {
                    val fileToPlayString = EnvironmentHelper.getNewsAudioFilePath(Application.getInstance().playerData.newsItemId, download)
                    if (fileToPlayString.isNullOrEmpty()) {
                        Logger.e("[PlayerBackgroundService : playerPrepareToPlayNews] The news item file path is invalid")
                        setPlayerStateAndNotify(PlayerStateEnum.ERROR)
                        updateSessionData()
                        removePlayerNotification()
                        return
                    } else {
                        Application.getInstance().playerData.isPlayingChapterDownloaded = true
                        Logger.d(String.format(Locale.getDefault(), "[PlayerBackgroundService : playerPrepareToPlayNews] Ready to play local file: %s | %d", fileToPlayString, startFromTime))
                        // The audience event is written only once a playable source is known.
                        saveAudienceForNews()
                        playerPlay(fileToPlayString, startFromTime)
                    }
                } else {
                    Logger.e("[PlayerBackgroundService : playerPrepareToPlayNews] The news item download was not found locally")
                    setPlayerStateAndNotify(PlayerStateEnum.ERROR)
                    updateSessionData()
                    removePlayerNotification()
                    return
                }
            } else {
                val fileToPlayString = Application.getInstance().playerData.newsItem!!.audioUrl
                Application.getInstance().playerData.isPlayingChapterDownloaded = false
                saveAudienceForNews()
                Logger.d(String.format(Locale.getDefault(), "[PlayerBackgroundService : playerPrepareToPlayNews] Ready to play remote file: %s | %d", fileToPlayString, startFromTime))
                playerPlay(fileToPlayString!!, startFromTime)
            }
        } else {
            val fileToPlayString = Application.getInstance().playerData.newsItem!!.audioUrl
            Application.getInstance().playerData.isPlayingChapterDownloaded = false
            saveAudienceForNews()
            Logger.d(String.format(Locale.getDefault(), "[PlayerBackgroundService : playerPrepareToPlayNews] Ready to play remote file: %s | %d", fileToPlayString, startFromTime))
            playerPlay(fileToPlayString!!, startFromTime)
        }
    }

    // Private playback helpers that prepare and load a radio channel, a product, a news item
    // and a full news shelf for the player.
   private fun playerPrepareToPlayRadio(startFromTime: Int) {
        // Plays the stream of playerData.radioChannel, which must be set; a null streamUrl ends in
        // ERROR. The now-playing poll is restarted for this channel, and startFromTime is 0 when
        // called from playerPlayDefaultRadio.
        Logger.i("[PlayerBackgroundService : playerPrepareToPlayRadio]")

        val radioChannel = Application.instance.playerData.radioChannel!!

        if (radioChannel.streamUrl == null) {
            // Invalid radio channel
            Logger.e("[PlayerBackgroundService : playerPrepareToPlayRadio] The radio channel invalid")
            setPlayerStateAndNotify(PlayerStateEnum.ERROR)
            updateSessionData()
            removePlayerNotification()
            return
        }

        //---------------------------------------------------------------------
        //  Updating information about the last product played on this device
        //---------------------------------------------------------------------

        val lastPlayedRadioChannel = Application.instance.playerData.radioChannel!!
        // Only the radio channel id goes into the last-played record; the other fields are zero or
        // empty.
        AppUtil.setAndNotifyLastProduct(0, "", 0, "", 0, lastPlayedRadioChannel.id)

        //---------------------------------------------------------------------
        //  Start Timer
        //---------------------------------------------------------------------

        cancelNowPlayingTimer()
        // Cancel then start keeps a single poll chain running; both return at once when the
        // now-playing feature is off.
        startNowPlayingTimer()

        //--------------------------------------------------

        val currentRadioChannel = Application.instance.playerData.radioChannel!!
        val streamUrl = currentRadioChannel.streamUrl

        // A live stream is never played from a local file.
        Application.instance.playerData.isPlayingChapterDownloaded = false

        saveAudienceForRadio()

        Logger.d(String.format(Locale.getDefault(), "[PlayerBackgroundService : playerPrepareToPlayRadio] Ready to play remote file: %s | %d", streamUrl, startFromTime))

        //--------------------------------------------------

        playerPlay(streamUrl!!, startFromTime)
    }

    /**
     * Requires playerData.product to be set by the caller; when it is missing the state goes to
     * ERROR and nothing else changes. Otherwise it points playerData at the product, clears every
     * news and radio field, resets per-item flags, reloads the speed and cover, and announces
     * STARTING.
     */
    private fun playerLoadNewProduct(intent: Intent) {
        Logger.d("[PlayerBackgroundService : playerLoadNewProduct]")

        // -1 is the default and means the resume point will come from the stored pauses.
        val chapterIndex = intent.getIntExtra("chapterIndex", -1)
        val previewMode = intent.getBooleanExtra("previewMode", false)
        val actionPlaySource = intent.getIntExtra("actionPlaySource", ActionPlaySourceEnum.PLAYER_FRAGMENT.ordinal)
        val listId = intent.getLongExtra("listId", 0)

        if (Application.instance.playerData.product == null) {
            Logger.e("[PlayerBackgroundService : playerLoadNewProduct] O produto informado é inválido")
            setPlayerStateAndNotify(PlayerStateEnum.ERROR)
            updateSessionData()
            return
        }

        Application.instance.playerData.chapterIndex = chapterIndex
        Application.instance.playerData.catalogId = Application.instance.playerData.product!!.catalogId
        Application.instance.playerData.catalogType = Application.instance.playerData.product!!.catalogType
        // News and radio fields are cleared so values from an earlier item of another kind do not
        // survive into this one.
        Application.instance.playerData.newsItem = null
        Application.instance.playerData.newsItemId = 0
        Application.instance.playerData.radioChannel = null
        Application.instance.playerData.radioChannelId = 0
        Application.instance.playerData.newsItemList = null
        Application.instance.playerData.newsItemIndex = 0
        Application.instance.playerData.isFullNewsShelf = false
        Application.instance.playerData.isPreviewMode = previewMode
        // The previous cover is dropped before the new one loads, so the notification shows the
        // placeholder meanwhile.
        Application.instance.playerData.coverImageBitmap = null
        Application.instance.playerData.isCoverImageBitmapLoaded = false
        // -1.0 matches no 30-second slot, so the first timer tick of the new product stores a
        // pause.
        Application.instance.playerData.lastProgressIndexSaved = -1.0
        Application.instance.playerData.isPlayingChapterDownloaded = false
        // -1 means no pending seek for the next STATE_READY.
        Application.instance.playerData.playerSeekToTime = -1
        Application.instance.playerData.listId = listId

        notifyEventPlayerCoverImageChanged()
        // Speed comes from the saved preference for catalog items and news, and is 1.0 for radio.
        resetPlaybackSpeed()

        //--------------------------------------------------

        setNewActionPlaySource(actionPlaySource)

        //---------------------------------------------------------------------
        //  Load COVER image on Player
        //---------------------------------------------------------------------

        loadProductCoverImage()

        //---------------------------------------------------------------------

        setPlayerStateAndNotify(PlayerStateEnum.STARTING)
        // updateSessionData maps STARTING to STATE_NONE at position 0 on the media session.
        updateSessionData()

        //---------------------------------------------------------------------
        showPlayerNotification()

        //---------------------------------------------------------------------
        //  Updating information about the last product played on this device
        //---------------------------------------------------------------------

        AppUtil.setAndNotifyLastProduct(
                Application.instance.playerData.catalogId,
                Application.instance.playerData.safeCatalogType,
            Application.instance.playerData.chapterId,
            Application.instance.playerData.product!!.coverImage,
                Application.instance.playerData.newsItemId,
                Application.instance.playerData.radioChannelId!!
        )
        //---------------------------------------------------------------------


        Logger.d(String.format(Locale.getDefault(), "[PlayerBackgroundService : playerLoadNewProduct] Novo item definido: %s | %d | %d",
                Application.instance.playerData.safeCatalogType,
            Application.instance.playerData.product!!.catalogId,
                Application.instance.playerData.chapterIndex
        ))
    }

    /**
     * Prepares playerData for the news list without touching newsItemList, so the list the caller
     * stored is the one playerPrepareToPlayNews indexes; newsItem and newsItemId stay empty until
     * that call picks the item at newsItemIndex.
     */
    private fun playerLoadNewForNewsItem(intent: Intent) {
        Logger.d("[PlayerBackgroundService : playerLoadNewForNewsItem]")

        // -1 when missing; the index is only range-checked when playback is prepared.
        val newsItemIndex = intent.getIntExtra("newsItemIndex", -1)
        val previewMode = intent.getBooleanExtra("previewMode", false)
        val actionPlaySource = intent.getIntExtra("actionPlaySource", ActionPlaySourceEnum.PLAYER_FRAGMENT.ordinal)
        val listId = intent.getLongExtra("listId", 0)

        //---------------------------------------------------------------------

        Application.instance.playerData.product = null
        Application.instance.playerData.chapterIndex = -1
        Application.instance.playerData.catalogId = 0
        Application.instance.playerData.catalogType = null
        Application.instance.playerData.newsItem = null
        Application.instance.playerData.newsItemId = 0
        Application.instance.playerData.radioChannel = null
        Application.instance.playerData.radioChannelId = 0
        Application.instance.playerData.newsItemIndex = newsItemIndex
        Application.instance.playerData.isFullNewsShelf = false
        Application.instance.playerData.isPreviewMode = previewMode
        Application.instance.playerData.coverImageBitmap = null
        Application.instance.playerData.isCoverImageBitmapLoaded = false
        Application.instance.playerData.lastProgressIndexSaved = -1.0
        Application.instance.playerData.isPlayingChapterDownloaded = false
        Application.instance.playerData.playerSeekToTime = -1
        Application.instance.playerData.listId = listId

        notifyEventPlayerCoverImageChanged()
        resetPlaybackSpeed()

        //--------------------------------------------------

        setNewActionPlaySource(actionPlaySource)

        //---------------------------------------------------------------------
        //  Load COVER image on Player
        //---------------------------------------------------------------------

        loadProductCoverImage()

        //---------------------------------------------------------------------

        setPlayerStateAndNotify(PlayerStateEnum.STARTING)
        updateSessionData()

        //---------------------------------------------------------------------
        showPlayerNotification()

        //---------------------------------------------------------------------
        //  Updating information about the last NEWS_ITEM played on this device
        //---------------------------------------------------------------------

        AppUtil.setAndNotifyLastProduct(0, //catalogId
                "", //catalogType
                0, //chapterId
                "", //coverImage
                Application.instance.playerData.newsItemId,
                0 //radioChannelId
        )
        //---------------------------------------------------------------------


        Logger.d(String.format(Locale.getDefault(), "[PlayerBackgroundService : playerLoadNewProduct] Novo item definido: %d",
            Application.instance.playerData.newsItemId
        ))
    }

    /**
     * Resets playerData for a radio channel. The channel object is not taken from the intent:
     * playerData.radioChannel must already hold it, and it is read with a non-null assertion
     * below. Only radioChannelId comes from the intent.
     */
    private fun playerLoadRadio(intent: Intent) {
        Logger.d("[PlayerBackgroundService : playerLoadRadio]")

        val radioChannelId = intent.getLongExtra("radioChannelId", 0)
        val previewMode = intent.getBooleanExtra("previewMode", false)
        val actionPlaySource = intent.getIntExtra("actionPlaySource", ActionPlaySourceEnum.PLAYER_FRAGMENT.ordinal)
        val listId = intent.getLongExtra("listId", 0)

        //---------------------------------------------------------------------

        Application.instance.playerData.product = null
        Application.instance.playerData.chapterIndex = -1
        Application.instance.playerData.catalogId = 0
        Application.instance.playerData.catalogType = null
        Application.instance.playerData.newsItem = null
        Application.instance.playerData.newsItemId = 0
        Application.instance.playerData.newsItemIndex = 0
        Application.instance.playerData.isFullNewsShelf = false
        Application.instance.playerData.isPreviewMode = previewMode
        Application.instance.playerData.coverImageBitmap = null
        Application.instance.playerData.isCoverImageBitmapLoaded = false
        Application.instance.playerData.lastProgressIndexSaved = -1.0
        Application.instance.playerData.isPlayingChapterDownloaded = false
        Application.instance.playerData.playerSeekToTime = -1
        Application.instance.playerData.listId = listId
        // The new channel's id comes from the intent extra.
        Application.instance.playerData.radioChannelId = radioChannelId
        // The now-playing song of the previous channel is cleared so the notification does not
        // show it for the new one.
        Application.instance.playerData.radioSongTitle= ""
        Application.instance.playerData.radioSongArtist = ""

        notifyEventPlayerCoverImageChanged()
        resetPlaybackSpeed()

        //--------------------------------------------------

        setNewActionPlaySource(actionPlaySource)

        //---------------------------------------------------------------------
        //  Load COVER image on Player
        //---------------------------------------------------------------------

        loadProductCoverImage()

        //---------------------------------------------------------------------

        setPlayerStateAndNotify(PlayerStateEnum.STARTING)
        updateSessionData()

        //---------------------------------------------------------------------
        showPlayerNotification()

        //---------------------------------------------------------------------
        //  Updating information about the last RADIO CHANNEL played on this device
        //---------------------------------------------------------------------

        val radioChannel: RadioChannel = Application.instance.playerData.radioChannel!!
        AppUtil.setAndNotifyLastProduct(0, //catalogId
                "", //catalogType
                0, //chapterId
                "", //coverImage
                0, //newsItemId
                radioChannel.id
        )
        //---------------------------------------------------------------------


        Logger.d(String.format(Locale.getDefault(), "[PlayerBackgroundService : playerLoadRadio] Novo item definido: %d", Application.instance.playerData.radioChannel!!.id))
    }

    /**
     * The first item of the user's news list is fetched with getNextByNewsItemId(0). If the
     * repository returns no item (id 0 or less), newsItem stays null and newsItemId 0, and
     * playerPrepareToPlayNews then ends in ERROR.
     */
    private fun playerLoadNewForFullNewsShelf(intent: Intent) {
        Logger.d("[PlayerBackgroundService : playerLoadNewForFullNewsShelf]")

        val actionPlaySource = intent.getIntExtra("actionPlaySource", ActionPlaySourceEnum.PLAYER_FRAGMENT.ordinal)
        val listId = intent.getLongExtra("listId", 0)

        var currentNewsItem: NewsItem? = null
        var currentNewsItemId = 0L

        val myNewsItemToPlay = MyNewsSystemService.getNextByNewsItemId(0)

        //---------------------------------------------------------------------

        if (myNewsItemToPlay.id > 0) {
            currentNewsItem = myNewsItemToPlay.newsItem
            currentNewsItemId = currentNewsItem!!.newsItemId
        }

        Application.instance.playerData.chapterIndex = -1
        Application.instance.playerData.catalogId = 0
        Application.instance.playerData.catalogType = null
        Application.instance.playerData.newsItem = currentNewsItem
        Application.instance.playerData.newsItemId = currentNewsItemId
        Application.instance.playerData.newsItemList = null
        Application.instance.playerData.radioChannel = null
        Application.instance.playerData.radioChannelId = 0
        Application.instance.playerData.newsItemIndex = 0
        // isFullNewsShelf switches next/previous and the last-item test to the repository order
        // instead of a list index.
        Application.instance.playerData.isFullNewsShelf = true
        Application.instance.playerData.isPreviewMode = false
        Application.instance.playerData.coverImageBitmap = null
        Application.instance.playerData.isCoverImageBitmapLoaded = false
        Application.instance.playerData.lastProgressIndexSaved = -1.0
        Application.instance.playerData.isPlayingChapterDownloaded = false
        Application.instance.playerData.playerSeekToTime = -1
        Application.instance.playerData.listId = listId

        notifyEventPlayerCoverImageChanged()
        resetPlaybackSpeed()

        //--------------------------------------------------

        setNewActionPlaySource(actionPlaySource)

        //---------------------------------------------------------------------
        //  Load COVER image on Player
        //---------------------------------------------------------------------

        loadProductCoverImage()

        //---------------------------------------------------------------------

        setPlayerStateAndNotify(PlayerStateEnum.STARTING)
        updateSessionData()

        //---------------------------------------------------------------------
        showPlayerNotification()

        //---------------------------------------------------------------------
        //  Updating information about the last NEWS_ITEM played on this device
        //---------------------------------------------------------------------

        AppUtil.setAndNotifyLastProduct(0, //catalogId
                "", //catalogType
                0, //chapterId
                "", //coverImage
            Application.instance.playerData.newsItemId,
                0 //radioChannelId
        )
        //---------------------------------------------------------------------


        Logger.d(String.format(Locale.getDefault(), "[PlayerBackgroundService : playerLoadNewForFullNewsShelf] Novo item definido: %d",
            Application.instance.playerData.newsItemId
        ))
    }

    /**
     * Picks where a catalog item starts. Preview mode plays the sample. With an explicit
     * chapterIndex that chapter plays from 0. With -1 the resume point comes from the pauses:
     * online, the local pause is read and the remote one fetched on the IO dispatcher and the
     * newer valid one wins; offline, only the local pause is used.
     */
    private fun playerLoadFromPauseOrFromStart() {
        Logger.d("[PlayerBackgroundService : playerLoadFromPauseOrFromStart]")
        if (Application.instance.playerData.isPreviewMode) {
            // The -1 index is ignored because the preview path of playerPrepareToPlay plays
            // sampleAudio.
            playerGoToChapterIndexAndTime(-1, 0)
        } else {
            if (Application.instance.playerData.chapterIndex == -1) {
                Logger.d("[PlayerBackgroundService : playerLoadFromPauseOrFromStart] Obtendo um pause remoto para notificar o player...")
                if (Utils.isNetworkAvailable()) {
                    // Repository and network work stay off the main thread; each outcome goes back
                    // to Dispatchers.Main because the chosen method drives ExoPlayer, the
                    // notification and the session.
                    launch(Dispatchers.IO) {
                        // obter o pause local
                        Application.instance.playerData.localPause = (PauseRepository.findByCatalogId(Application.instance.playerData.product!!.catalogId))
                        // obter o pause remoto
                        val loadPauseRemote = loadRemotePauseAsync()
                        // Suspends on the IO dispatcher until the remote pause arrives; a null
                        // result means no remote pause, and playback then resumes from a valid
                        // local pause or else starts from the beginning.
                        val pauseRemoteLocalized = loadPauseRemote.await()
                        if (pauseRemoteLocalized == null) {
                            launch(Dispatchers.Main) {
                                if (isValidLocalPause(Application.instance.playerData.localPause)) {
                                    playerApplyOnlyLocalPause()
                                } else {
                                    playerStartFromBeginningNoPause()
                                }
                            }
                        } else {
                            // The fetched pause is kept in playerData because
                            // continueStartingFromPauseSource reads it from there.
                            Application.instance.playerData.remotePause = pauseRemoteLocalized
                            Logger.i("[PlayerBackgroundService : playerLoadFromPauseOrFromStart] Pause obtido remotamente")
                            // comparar os dois e continuar de onde o usuário parou por último
                            if ((isValidLocalPause(Application.instance.playerData.localPause)) && (isValidRemotePause(
                                    Application.instance.playerData.remotePause
                                ))
                            ) {
                                // Example: a remote pause at 10:05 and a local one at 10:00 give
                                // the remote pause; equal times fall to the local pause because
                                // after() is strict.
                                if (Application.instance.playerData.remotePause!!.pausedAt.after(
                                        Application.instance.playerData.localPause!!.pausedAt
                                    )
                                ) {
                                    Logger.d("[PlayerBackgroundService : playerLoadFromPauseOrFromStart] O pause remoto é mais recente")
                                    // O remoto do usuário é mais recente que o local do aparelho
                                    launch(Dispatchers.Main) {
                                        playerApplyRemotePause()
                                    }
                                } else {
                                    Logger.d("[PlayerBackgroundService : playerLoadFromPauseOrFromStart] O pause local é mais recente")
                                    launch(Dispatchers.Main) {
                                        playerApplyLocalPause()
                                    }
                                }
                            } else if (isValidLocalPause(Application.instance.playerData.localPause)) {
                                launch(Dispatchers.Main) {
                                    playerApplyOnlyLocalPause()
                                }
                            } else if (isValidRemotePause(Application.instance.playerData.remotePause)) {
                                launch(Dispatchers.Main) {
                                    playerApplyOnlyRemotePause()
                                }
                            } else {
                                launch(Dispatchers.Main) {
                                    playerStartFromBeginning()
                                }
                            }
                        }
                    }
                } else {
                    // Offline the remote pause is not consulted; the latest local pause or the
                    // first chapter is used.
                    playerPlayFromLocalPause()
                }
            } else {
                // An explicit chapter from START or LOAD plays from time 0.
                if (Application.instance.playerData.isFindawayItem) {
                    playerPrepareToPlayFindaway(Application.instance.playerData.chapterIndex, 0)
                } else {
                    playerPrepareToPlay(Application.instance.playerData.chapterIndex, 0)
                }
            }
        }
    }

    /**
     * No remote pause came back (none stored, or the request failed) and the local pause is not
     * usable, so playback starts at the first chapter; the remote pause of an earlier item is
     * dropped.
     */
    private fun playerStartFromBeginningNoPause() {
        Logger.d("[PlayerBackgroundService : playerStartFromBeginningNoPause] Nenhum pause remoto, iniciando do começo")
        Application.instance.playerData.remotePause = null
        playerPlayDefault()
    }

    /**
     * Neither stored pause is usable, so playback starts at the first chapter.
     */
    private fun playerStartFromBeginning() {
        Logger.d("[PlayerBackgroundService : playerStartFromBeginning] Nenhum pause válido, iniciando do começo")
        playerPlayDefault()
    }

    /**
     * The remote pause is newer than the local one: it becomes the local pause and playback
     * resumes from it.
     */
    private fun playerApplyRemotePause() {
        Logger.d("[PlayerBackgroundService : playerApplyRemotePause]")
        continueStartingFromPauseSource(PauseSourceEnum.REMOTE)
    }

    /**
     * The local pause is newer than the remote one: it is sent to the server when it was not yet,
     * so other devices resume from here too, and playback resumes from it.
     */
    private fun playerApplyLocalPause() {
        Logger.d("[PlayerBackgroundService : playerApplyLocalPause]")
        val localPause = Application.instance.playerData.localPause
        // A local pause not yet uploaded is sent now; savePauseRemoteRequest sends it only while
        // it is still the product's latest pause.
        if (localPause != null && !localPause.uploaded) {
            savePauseRemote(localPause.id)
        }
        continueStartingFromPauseSource(PauseSourceEnum.LOCAL)
    }

    /**
     * Only the local pause is usable: the invalid remote one is dropped, the local one is sent to
     * the server when it was not yet, and playback resumes from it.
     */
    private fun playerApplyOnlyLocalPause() {
        Logger.d("[PlayerBackgroundService : playerApplyOnlyLocalPause]")
        Application.instance.playerData.remotePause = null
        val localPause = Application.instance.playerData.localPause
        if (localPause != null && !localPause.uploaded) {
            savePauseRemote(localPause.id)
        }
        continueStartingFromPauseSource(PauseSourceEnum.LOCAL)
    }

    /**
     * Only the remote pause is usable: the invalid local one is dropped, and the remote one
     * becomes the local pause that playback resumes from.
     */
    private fun playerApplyOnlyRemotePause() {
        Logger.d("[PlayerBackgroundService : playerApplyOnlyRemotePause]")
        Application.instance.playerData.localPause = null
        continueStartingFromPauseSource(PauseSourceEnum.REMOTE)
    }

    /**
     * Zeroes the listened-time counters; isPlayerElapsedTimeNeedStoreStartPosition makes the next
     * playing tick record where the new listened range starts.
     */
    private fun resetElapsedTime() {
        Application.instance.playerData.elapsedTime = 0
        Application.instance.playerData.playerElapsedTimeStartPosition = 0
        Application.instance.playerData.playerElapsedTimeEndPosition = 0
        Application.instance.playerData.isPlayerElapsedTimeNeedStoreStartPosition = true
    }

    /**
     * Plays a URL or local path through one shared ExoPlayer, building it on first use.
     * startFromTime is in seconds and is not sought here; it becomes playerSeekToTime, which
     * onPlaybackStateChanged applies at STATE_READY once the duration is known.
     */
    private fun playerPlay(fileToPlay: String, startFromTime: Int) {
        val myFileUri = Uri.parse(fileToPlay)
        // The listener is added only when the player is built, so reusing it never registers this
        // service twice.
        if (Application.instance.playerData.player == null) {
            Application.instance.playerData.player =
                ExoPlayer.Builder(Application.instance).build()
            Application.instance.playerData.player?.addListener(this)
        } else {
            // stop and seekTo(0) clear the previous media before the new source is set.
            Application.instance.playerData.player?.stop()
            Application.instance.playerData.player?.seekTo(0)
        }
        // Speed is reapplied because the load of a new item may have changed
        // playerData.playbackSpeed.
        updatePlaybackSpeedOfPlayer()

        val userAgent = "Brisatia Player"

        // HTTP(S) sources get the library's default timeouts and may redirect between http and
        // https.
        val httpDataSourceFactory = DefaultHttpDataSource.Factory()
            .setUserAgent(userAgent)
            .setTransferListener(null)
            .setTransferListener(null)
            .setConnectTimeoutMs(DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS)
            .setReadTimeoutMs(DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS)
            .setAllowCrossProtocolRedirects(true)


        // DefaultDataSource handles local files and other URI schemes itself and passes http and
        // https to the HTTP factory, so one path plays both downloads and streams.
        val defaultDataSourceFactory =
            DefaultDataSource.Factory(this, httpDataSourceFactory)

        val mediaItem = MediaItem.fromUri(myFileUri)
        val audioSource: ProgressiveMediaSource =
            ProgressiveMediaSource.Factory(defaultDataSourceFactory).createMediaSource(mediaItem)

        // Counters restart so the listened range covers only the new media.
        resetElapsedTime()
        // A negative start leaves playerSeekToTime as it was; the loaders set it to -1.
        if (startFromTime >= 0) Application.instance.playerData.playerSeekToTime = startFromTime
        // The audio manager may have been dropped by terminatePlayer, so it is fetched again when
        // missing.
        createAudioManager()
        requestAudioFocus()
        Application.instance.playerData.player?.setMediaSource(audioSource)
        Application.instance.playerData.player?.prepare()
        // playWhenReady true makes playback start as soon as preparation reaches STATE_READY.
        Application.instance.playerData.player?.playWhenReady = true
    }

    /**
     * Starts the audio engine for the current chapter; a stored licence for the catalog id is
     * required, and without one (record id 0 or less) the state goes to ERROR.
     */
    private fun playerPlayFindaway(startFromTime: Int) {
        val findawayLicence =
            FindawayLicenceRepository.findByCatalogId(Application.instance.playerData.catalogId)

        // Only play when a stored licence exists

        if (findawayLicence.id > 0) {
            Application.instance.playerData.audioEngineFindaway?.playbackEngine?.manageAudioFocus(
                false
            )
            Application.instance.playerData.audioEngineFindaway?.playbackEngine?.manageBecomingNoisy(
                false
            )

            // The old subscription is dropped first so each engine event reaches onNext once,
            // however many chapters have been started.
            playbackSubscription?.unsubscribe()
            playbackSubscription =
                Application.instance.playerData.audioEngineFindaway?.playbackEngine?.events()
                    ?.subscribe(this)
            // An empty book id is used when the product has no engineData entry for it.
            val bookId = Application.instance.playerData.product?.engineData?.get("book_id") ?: ""
            val chapterIndex =
                FindawayHelper.getChapterNumber(Application.instance.playerData.currentChapter)
                    .toInt()
            val partIndex =
                FindawayHelper.getPartNumber(Application.instance.playerData.currentChapter)
                    .toInt()

            // startFromTime is passed converted to Long, with speed 1F; the user's speed follows
            // through updatePlaybackSpeedOfPlayer.
            val playRequest = PlayRequest(
                findawayLicence.licence,
                bookId,
                partIndex,
                chapterIndex,
                startFromTime.toLong(),
                1F
            )

            Application.instance.playerData.audioEngineFindaway?.playbackEngine?.play(playRequest)

            updatePlaybackSpeedOfPlayer()

            // Counters restart for the new chapter.
            resetElapsedTime()

            // Kept as a pending seek that onNext applies on the event it logs as PLAYBACK_STARTED.
            if (startFromTime >= 0) Application.instance.playerData.playerSeekToTime = startFromTime

        } else {
            Logger.e("[PlayerBackgroundService : playerPlayFindaway] Findaway licence is invalid")
            setPlayerStateAndNotify(PlayerStateEnum.ERROR)
            updateSessionData()
            removePlayerNotification()
        }
    }

    /**
     * Resumes after a pause, a call or a focus loss. After the per-type data check: when the
     * engine already reports PLAYING only the audio manager and notification are refreshed;
     * otherwise catalog items restart from the last stored pause, news items continue from the
     * stored position in seconds when paused or start over, and radio restarts the stream.
     */
    private fun playerContinue() {
        when {
            Application.instance.playerData.isCatalogItem -> {
                if (!hasValidProductData()) {
                    Logger.e("[PlayerBackgroundService : playerContinue] Product informations is invalid.")
                    return
                }
            }
            Application.instance.playerData.isNewsItem -> {
                if (!hasValidNewsItemData()) {
                    Logger.e("[PlayerBackgroundService : playerContinue] News item informations is invalid.")
                    return
                }
            }
            Application.instance.playerData.isRadio -> {
                if (!hasValidRadioData()) {
                    Logger.e("[PlayerBackgroundService : playerContinue] Radio informations is invalid.")
                    return
                }
            }
        }
        // Engine type is checked before content type, so an audio-engine catalog item never
        // reaches the ExoPlayer branch.
        if (Application.instance.playerData.isFindawayItem) {
            if (Application.instance.playerData.audioEngineFindaway!= null) {
                if (Application.instance.playerData.playerState == PlayerStateEnum.PLAYING) {
                    createAudioManager()
                    showPlayerNotification()
                } else {
                    when {
                        Application.instance.playerData.isCatalogItem -> {
                            playerPlayFromLocalPause()
                        }
                        Application.instance.playerData.isNewsItem -> {
                            playerPlayDefaultNews()
                        }
                        Application.instance.playerData.isRadio -> {
                            playerPlayDefaultRadio()
                        }
                    }
                }
            }
        } else if (Application.instance.playerData.isCatalogItem) {
            // A catalog item resumes by preparing again from its last stored pause, which
            // playerPause wrote at the position it stopped on, in whole seconds. With no ExoPlayer
            // built yet nothing happens.
            if (Application.instance.playerData.player != null) {
                if (Application.instance.playerData.playerState == PlayerStateEnum.PLAYING) {
                    createAudioManager()
                    showPlayerNotification()
                } else {
                    when {
                        Application.instance.playerData.isCatalogItem -> {
                            playerPlayFromLocalPause()
                        }
                        Application.instance.playerData.isNewsItem -> {
                            playerPlayDefaultNews()
                        }
                        Application.instance.playerData.isRadio -> {
                            playerPlayDefaultRadio()
                        }
                    }
                }
            }
        } else {
            if (Application.instance.playerData.isFindawayItem) {
                playerPlayFromLocalPause()
            } else {
                when {
                    Application.instance.playerData.isCatalogItem -> {
                        playerPlayFromLocalPause()
                    }
                    Application.instance.playerData.isNewsItem -> {
                        // A paused news item restarts at playerMediaCurrentPositionInSeconds;
                        // otherwise, for example after STOP, it starts from 0.
                        if (playerIsPaused()) {
                            playerContinueNews(Application.instance.playerData.playerMediaCurrentPositionInSeconds)
                        } else {
                            playerPlayDefaultNews()
                        }
                    }
                    Application.instance.playerData.isRadio -> {
                        playerPlayDefaultRadio()
                    }
                }
            }
        }
    }

    /**
     * Resumes from the product's latest local pause: its chapter id is looked up in
     * playerData.chapters and played from the pause time in seconds. No pause, a pause with id 0
     * or less, or a chapter id not in the list all fall back to chapter 0 at 0.
     */
    internal fun playerPlayFromLocalPause() {
        Application.instance.playerData.localPause =
            PauseRepository.findByCatalogId(Application.instance.playerData.catalogId)
        if (Application.instance.playerData.localPause != null) {
            if (Application.instance.playerData.localPause!!.id > 0) {
                val tmpIndex = ProductChapterHelper.getIndexByChapterIdAndList(
                    Application.instance.playerData.localPause!!.chapterId,
                    Application.instance.playerData.chapters
                )
                if (tmpIndex >= 0) {
                    if (Application.instance.playerData.isFindawayItem) {
                        playerPrepareToPlayFindaway(
                            tmpIndex,
                            Application.instance.playerData.localPause!!.time
                        )
                    } else {
                        playerPrepareToPlay(
                            tmpIndex,
                            Application.instance.playerData.localPause!!.time
                        )
                    }
                } else {
                    // ops, capitulo não encontrado
                    playerPlayDefault()
                }
            } else {
                playerPlayDefault()
            }
        } else {
            playerPlayDefault()
        }
    }

    /**
     * Chapter 0 at time 0; in preview mode the index is ignored and the sample plays.
     */
    internal fun playerPlayDefault() {
        if (Application.instance.playerData.isFindawayItem) {
            playerPrepareToPlayFindaway(0, 0)
        } else {
            playerPrepareToPlay(0, 0)
        }
    }

    private fun playerPlayDefaultNews() {
        Logger.d("[PlayerBackgroundService : playerPlayDefaultNews]")
        // News starts at the current newsItemIndex from time 0.
        playerPrepareToPlayNews(Application.instance.playerData.newsItemIndex, 0)
    }

    private fun playerContinueNews(position: Int) {
        Logger.d("[PlayerBackgroundService : playerPlayContinueNews]")
        playerPrepareToPlayNews(Application.instance.playerData.newsItemIndex, position)
    }

    private fun playerPlayDefaultRadio() {
        Logger.d("[PlayerBackgroundService : playerPlayDefaultRadio]")
        // A live stream has no start offset, so 0 is passed.
        playerPrepareToPlayRadio(0)
    }

    /**
     * Handles the end of a chapter, news item or stream. The rating prompt check runs first. On
     * the last item playback stops and, for catalog content, a pause at chapter 0, time 0 is
     * stored after playerStop's own pause, so it becomes the latest and the next start begins from
     * the top. Otherwise the next item starts, but only if the engine still counts as playing.
     */
    private fun playerReachEnd() {
        doAfterChapterEnd()
        if (hasListenedToLastItem()) {
            if (Application.instance.playerData.isFindawayItem) {
                playerStop()

                // voltar para o primeiro capitulo
                saveNewLocalAndRemotePause(Application.instance.playerData.chapters!![0].chapterId, 0)
            } else {
                if (Application.instance.playerData.isCatalogItem) {
                    if (Application.instance.playerData.chapters != null) {
                        if (Application.instance.playerData.chapters!!.size > 0) {
                            playerStop()

                            // voltar para o primeiro capitulo
                            saveNewLocalAndRemotePause(Application.instance.playerData.chapters!![0].chapterId, 0)
                        }
                    }
                } else if (Application.instance.playerData.isNewsItem) {
                    playerStop()
                } else if (Application.instance.playerData.isRadio) {
                    playerStop()
                }
            }
            setPlayerStateAndNotify(PlayerStateEnum.STOPPED)
        } else {
            // ExoPlayer keeps playWhenReady true at STATE_ENDED and the stored state is still
            // PLAYING, so playerIsPlaying holds here after a natural end.
            if (playerIsPlaying()) {
                if (Application.instance.playerData.isFindawayItem) {
                    playerNextFindaway()
                } else {
                    // playerNext pauses instead when the end-of-chapter sleep option is on, which
                    // is how that option stops playback at the chapter end.
                    playerNext()
                }
            }
        }
        updateSessionData()
    }

    /**
     * Runs once per finished item. The first finished news item, and the first finished chapter of
     * each catalog type, are recorded in SharedDataHelper and may open the rating dialog; later
     * ends change nothing.
     */
    private fun doAfterChapterEnd() {
        if (Application.instance.playerData.isNewsItem) {
            // Primeiro item de notícia foi escutado
            if (!SharedDataHelper.getConsumedFirstNews()) {
                // Avisa para não entrar aqui novamente à frente
                SharedDataHelper.setConsumedFirstNews()

                // Verifica se já chegou a hora de avaliar o app
                if (CustomerHelper.canShowRatingDialog()) {
                    EventBus.getDefault().post(EventOpenAppRating())
                }
            }
        } else {
            if (Application.instance.playerData.catalogType != null) {
                // Primeiro capítulo deste tipo de catálogo foi escutado
                if (!SharedDataHelper.getConsumedFirstChapterOfCatalogType(Application.instance.playerData.catalogType!!)) {
                    // Avisa para não entrar aqui novamente à frente
                    SharedDataHelper.setConsumedFirstChapterOfCatalogType(Application.instance.playerData.catalogType!!)

                    // Verifica se já chegou a hora de avaliar o app
                    if (CustomerHelper.canShowRatingDialog()) {
                        EventBus.getDefault().post(EventOpenAppRating())
                    }
                }
            }
        }
    }

    /**
     * Routes a jump to the engine in use; time is in seconds.
     */
    private fun playerGoToChapterIndexAndTime(chapterIndex: Int, time: Int) {
        if (Application.instance.playerData.isFindawayItem) {
            playerPrepareToPlayFindaway(chapterIndex, time)
        } else {
            playerPrepareToPlay(chapterIndex, time)
        }
    }

    /**
     * Seeks to a percentage of the current media while playing. Example: duration 600000 ms and
     * progress 25 give 150000 ms. Nothing happens for a progress outside 0..100, an unknown
     * duration or a player that is not playing.
     */
    private fun playerGoToProgress(progress: Int) {
        // Verifica se está tudo Ok
        if (Application.instance.playerData.isFindawayItem) {
            if (Application.instance.playerData.audioEngineFindaway == null) { return }
        } else {
            if (Application.instance.playerData.player == null) { return }
        }
        if ((progress < 0) || (progress > 100)) { return }
        if (!playerIsPlaying()) { return }
        val duration = playerGetDuration()
        if (duration <= 0) { return }

        // Calcula o tempo para ir
        var timeToGo = 0L

        if (progress > 0) {
            // Multiplying before dividing keeps precision in Long arithmetic: 30 percent of 1000
            // ms gives exactly 300.
            timeToGo = (duration * progress) / 100
        }

        // Guarda o progresso
        Application.instance.playerData.playerMediaCurrentProgress = progress

        // Se estiver tocando
        if (playerIsPlaying()) {
            // Vai para o tempo
            Logger.i("[PlayerBackgroundService : goToProgress] Indo para o tempo: $timeToGo")

            // Salva o tempo
            savePlayerElapsedTime()

            // Seta o tempo
            playerSeekToMS(timeToGo)

            // Salva posição do player
            updateSessionData()

            // Avisa para atualizar a UI
            notifyPlayerMediaDataChanged()

            // Atualiza o shower do player
            showPlayerNotification()
        }
    }

    /**
     * For a paused player: records the position for a percentage without moving the engine, so the
     * UI and session show it. Example: duration 200000 ms and progress 50 give 100000 ms, stored
     * as 100 seconds.
     */
    private fun playerGoToPosition(progress: Int) {
        Application.instance.playerData.playerSeekingTime = false

        // Verifica se está tudo Ok
        if (Application.instance.playerData.isFindawayItem) {
            if (Application.instance.playerData.audioEngineFindaway == null) { return }
        } else {
            if (Application.instance.playerData.player == null) { return }
        }
        if ((progress < 0) || (progress > 100)) { return }
        if (!playerIsPaused()) { return }
        val duration = playerGetDuration()
        if (duration <= 0) { return }

        // Calcula o tempo para ir
        var timeToGo = 0L

        if (progress > 0) {
            timeToGo = (duration * progress) / 100
        }

        // Guarda o tempo
        Application.instance.playerData.playerMediaCurrentPosition = timeToGo

        // Guarda tempo em segundos
        Application.instance.playerData.playerMediaCurrentPositionInSeconds = (timeToGo / 1000).toInt()
        // The listened range will be measured from the new position.
        Application.instance.playerData.playerElapsedTimeStartPosition = Application.instance.playerData.playerMediaCurrentPositionInSeconds

        // Guarda o progresso
        Application.instance.playerData.playerMediaCurrentProgress = progress

        // Se estiver pausado
        if (playerIsPaused()) {
            // Vai para o tempo
            Logger.i("[PlayerBackgroundService : goToPosition] Indo para o tempo: $timeToGo")

            // Salva o tempo
            savePlayerElapsedTime()

            // Salva posição do player
            updateSessionData()

            // Avisa para atualizar a UI
            notifyPlayerMediaDataChanged()

            // Atualiza o shower do player
            showPlayerNotification()
        }
    }

    /**
     * Preview of a seek: stores the position for a percentage whether playing or paused and
     * informs the UI and session, leaving playback where it is.
     */
    private fun playerShowSeekTime(progress: Int) {
        // Verifica se está tudo Ok
        if (Application.instance.playerData.isFindawayItem) {
            if (Application.instance.playerData.audioEngineFindaway == null) { return }
        } else {
            if (Application.instance.playerData.player == null) { return }
        }
        if ((progress < 0) || (progress > 100)) { return }

        // Verifica duração
        val duration = playerGetDuration()
        if (duration <= 0) { return }

        // Calcula o tempo para ir
        var timeToGo = 0L

        if (progress > 0) {
            timeToGo = (duration * progress) / 100
        }

        // Guarda o tempo
        Application.instance.playerData.playerMediaCurrentPosition = timeToGo

        // Guarda tempo em segundos
        Application.instance.playerData.playerMediaCurrentPositionInSeconds = (timeToGo / 1000).toInt()
        Application.instance.playerData.playerElapsedTimeStartPosition = Application.instance.playerData.playerMediaCurrentPositionInSeconds

        // Guarda o progresso
        Application.instance.playerData.playerMediaCurrentProgress = progress

        // Salva posição do player
        updateSessionData()

        // Avisa para atualizar a UI
        notifyPlayerMediaDataChanged()
    }

    /**
     * Order matters: createNewPause(true) stores a pause only while the engine still counts as
     * playing, so it must run before the engine is paused; the listened range is written next,
     * then the engine pauses. Radio also refreshes now-playing once and stops its poll.
     */
    private fun playerPause() {
        // Verifica se contem todos os dados do catalog atual
        if (Application.instance.playerData.isCatalogItem) {
            if (!hasValidProductData()) {
                Logger.e("[PlayerBackgroundService : playerPause] Product informations is invalid.")
                return
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (!hasValidNewsItemData()) {
                Logger.e("[PlayerBackgroundService : playerPause] News item informations is invalid.")
                return
            }
        } else if (Application.instance.playerData.isRadio) {
            if (!hasValidRadioData()) {
                Logger.e("[PlayerBackgroundService : playerPause] Radio informations is invalid.")
                return
            }
        }

        // Cancela o timer do sono
        cancelSleepTimer()

        // Cria novo ponto de pause
        createNewPause(true)

        // Salva tempo do player
        savePlayerElapsedTime()

        // Pausa o player
        if (Application.instance.playerData.isFindawayItem) {
            if (!playerIsPaused()) {
                if (Application.instance.playerData.audioEngineFindaway != null) {
                    Application.instance.playerData.audioEngineFindaway?.playbackEngine?.pause()
                }
            }
        } else {
            if (Application.instance.playerData.player != null) {
                // playWhenReady false pauses ExoPlayer while keeping its media and position.
                Application.instance.playerData.player?.playWhenReady = false
            }
        }

        // Cancela o handler que marca o now playing
        if (Application.instance.playerData.isRadio) {
            // The song is fetched one last time before the poll stops.
            getInfoNowPlaying()
            cancelNowPlayingTimer()
        }

        // Define o estado do player
        setPlayerStateAndNotify(PlayerStateEnum.PAUSED)

        // Salva posição do player
        updateSessionData()

        // Exibe as informações do cap no shower
        showPlayerNotification()

        // Define o tempo para ir
        Application.instance.playerData.playerSeekToTime = -1
    }

    /**
     * Stops any engine and takes the service out of the foreground. As in playerPause, the pause
     * and listened range are stored first, while the engine still counts as playing; ExoPlayer is
     * then stopped and rewound to 0.
     */
    private fun playerStop() {
        Logger.d("[PlayerBackgroundService : playerStop]")

        // Cancela o timer do sono
        cancelSleepTimer()

        // Cancela o handler que marca o now playing
        getInfoNowPlaying()
        cancelNowPlayingTimer()

        // Cria novo ponto de pause
        createNewPause(true)

        // Salva tempo do player
        savePlayerElapsedTime()

        // Para o player
        if (Application.instance.playerData.audioEngineFindaway != null) {
            val playbackEngine: PlaybackEngine? = Application.instance.playerData.audioEngineFindaway?.playbackEngine
            if (playbackEngine != null) {
                // The engine is stopped only when it is playing or paused.
                if (playbackEngine.isPlaying || playbackEngine.isPaused) {
                    playbackEngine.stop()
                }
            }
        }
        Application.instance.playerData.player?.stop()

        // Volta o player para o início
        Application.instance.playerData.player?.seekTo(0)

        // Define o estado do player
        setPlayerStateAndNotify(PlayerStateEnum.STOPPED)

        // Salva posição do player
        updateSessionData()

        // Remove a notificação do player
        removePlayerNotification()

        // Define o tempo para ir
        Application.instance.playerData.playerSeekToTime = -1
    }

    /**
     * For ExoPlayer both the stored state PLAYING, set at STATE_READY, and playWhenReady must
     * hold, so a pause asked for during buffering does not count as playing. The audio-engine path
     * asks the engine itself.
     */
    internal fun playerIsPlaying(): Boolean {
        if (Application.instance.playerData.isFindawayItem) {
            if (Application.instance.playerData.audioEngineFindaway == null) { return false }
            return Application.instance.playerData.audioEngineFindaway?.playbackEngine?.isPlaying ?: false
        } else {
            if (Application.instance.playerData.player == null) { return false }
            return ((Application.instance.playerData.playerState == PlayerStateEnum.PLAYING) && (Application.instance.playerData.player!!.playWhenReady))
        }
    }

    /**
     * For ExoPlayer only the stored state counts, so this is true only after playerPause or the
     * READY handler set PAUSED.
     */
    private fun playerIsPaused(): Boolean {
        if (Application.instance.playerData.isFindawayItem) {
            if (Application.instance.playerData.audioEngineFindaway == null) { return false }
            return Application.instance.playerData.audioEngineFindaway?.playbackEngine?.isPaused ?: false
        } else {
            if (Application.instance.playerData.player == null) { return false }
            return (Application.instance.playerData.playerState == PlayerStateEnum.PAUSED)
        }
    }

    /**
     * The engine path returns the position from its latest event; ExoPlayer gives 0 while its
     * duration is still unknown.
     */
    internal fun playerGetCurrentPosition(): Long {
        if (Application.instance.playerData.isFindawayItem) {
            if (Application.instance.playerData.audioEngineFindaway == null) { return 0 }
            return Application.instance.playerData.playerMediaCurrentPosition
        } else {
            if (Application.instance.playerData.player == null) { return 0 }
            return if (Application.instance.playerData.player!!.duration == C.TIME_UNSET) 0 else Application.instance.playerData.player!!.currentPosition
        }
    }

    /**
     * The engine's value when positive, otherwise the current chapter's stored duration, otherwise
     * 0; the ExoPlayer path falls back the same way while its duration is unknown.
     */
    internal fun playerGetDuration(): Long {
        if (Application.instance.playerData.isFindawayItem) {
            if (Application.instance.playerData.audioEngineFindaway == null) { return 0 }
            var duration = Application.instance.playerData.playerMediaDuration
            if (duration <= 0) {
                duration = Application.instance.playerData.currentChapter?.duration?.toLong() ?: 0
            }
            return duration
        } else {
            if (Application.instance.playerData.player == null) { return 0 }
            val duration = if (Application.instance.playerData.player!!.duration == C.TIME_UNSET)
                0L else Application.instance.playerData.player!!.duration
            return if (duration <= 0) {
                Application.instance.playerData.currentChapter?.duration?.toLong() ?: 0
            } else {
                duration
            }
        }
    }

    /**
     * Seeks to a time in seconds. Example on ExoPlayer: 45 with a 30000 ms duration gives 45000,
     * clamped to 30000; -10 gives 0. When the duration is not known yet nothing happens and
     * playerSeekToTime stays pending for the next READY.
     */
    private fun playerSeekTo(seekTo: Int) {
        // Verifica se está tudo Ok
        if (Application.instance.playerData.isFindawayItem) {
            if (Application.instance.playerData.audioEngineFindaway == null) { return }
            // The engine path converts seconds to milliseconds and clamps against the duration
            // times 1000.
            var timeToGo = (seekTo * 1000).toLong()

            // Pega a duração
            val duration = playerGetDuration() * 1000

            // Vai para o tempo
            if (duration > 0) {
                timeToGo = min(max(0, timeToGo), duration)
                Application.instance.playerData.audioEngineFindaway?.playbackEngine?.seekTo(timeToGo)
                Application.instance.playerData.playerSeekToTime = -1
            }
        } else {
            if (Application.instance.playerData.player == null) { return }
            var timeToGo = (seekTo * 1000).toLong()
            if (Application.instance.playerData.player!!.duration != C.TIME_UNSET) {
                timeToGo = min(max(0, timeToGo), playerGetDuration())
                Application.instance.playerData.player?.seekTo(timeToGo)
                Application.instance.playerData.playerSeekToTime = -1
            }
        }
    }

    /**
     * Seeks to a time in milliseconds clamped to 0..duration; when the duration is unknown the
     * target becomes 0.
     */
    private fun playerSeekToMS(seekTo: Long) {
        // Verifica se está tudo Ok
        if (Application.instance.playerData.isFindawayItem) {
            if (Application.instance.playerData.audioEngineFindaway == null) { return }
            var timeToGo = 0L

            // Pega a duração
            val duration = playerGetDuration()

            // Verifica se determinou
            if (duration != 0L) {
                timeToGo = min(max(0, seekTo), duration)
            }

            // Vai para o tempo
            Application.instance.playerData.audioEngineFindaway?.playbackEngine?.seekTo(timeToGo)
            Application.instance.playerData.playerSeekToTime = -1
        } else {
            if (Application.instance.playerData.player == null) { return }
            var timeToGo = 0L
            if (Application.instance.playerData.player!!.duration != C.TIME_UNSET) {
                timeToGo = min(max(0, seekTo), playerGetDuration())
            }
            Application.instance.playerData.player?.seekTo(timeToGo)
            Application.instance.playerData.playerSeekToTime = -1
        }
    }

    /**
     * Advances to the next chapter or news item. Preview mode does nothing, and the end-of-chapter
     * sleep option pauses instead. The pause and listened range of the item being left are stored
     * first. Radio has no branch here and only refreshes the notification.
     */
    private fun playerNext() {
        // Verifica se contem todos os dados do catalog atual
        if (Application.instance.playerData.isCatalogItem) {
            if (!hasValidProductData()) {
                Logger.e("[PlayerBackgroundService : playerNext] Product informations is invalid.")
                return
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (!hasValidNewsItemData()) {
                Logger.e("[PlayerBackgroundService : playerNext] News item informations is invalid.")
                return
            }
        } else if (Application.instance.playerData.isRadio) {
            if (!hasValidRadioData()) {
                Logger.e("[PlayerBackgroundService : playerNext] Radio informations is invalid.")
                return
            }
        }

        // Verifica primeiro se está em modo preview, ou se o timer do sono termina no fim do capítulo, para pausar
        if (Application.instance.playerData.isPreviewMode) { return }
        if (Application.instance.playerData.sleepTimeEndChapterActive) {
            playerPause()
            return
        }

        // Cria novo ponto de pause
        createNewPause(true)

        // Salva tempo do player
        savePlayerElapsedTime()

        // Verifica tipo
        if (Application.instance.playerData.isFindawayItem) {
            // Advancing only happens when the current chapter is not the last; at the end nothing
            // moves here and playerReachEnd handles stopping.
            if (Application.instance.playerData.audioEngineFindaway != null && Application.instance.playerData.chapters != null) {
                // Verifica se já escutou tudo
                if (!hasListenedToLastItem()) {
                    // Muda catalog
                    playerGoToChapterIndexAndTime(Application.instance.playerData.chapterIndex + 1, 0)
                }
            }
        } else if (Application.instance.playerData.isCatalogItem) {
            if (Application.instance.playerData.player != null && Application.instance.playerData.chapters != null) {
                // Verifica se já escutou tudo
                if (!hasListenedToLastItem()) {
                    // Muda catalog
                    playerGoToChapterIndexAndTime(Application.instance.playerData.chapterIndex + 1, 0)
                }
            }
        } else if (Application.instance.playerData.isNewsItem) {
            // In full-shelf mode the repository supplies the following item; index 0 is passed
            // because the shelf path of playerPrepareToPlayNews ignores it.
            if (Application.instance.playerData.isFullNewsShelf) {
                // Verifica se já escutou tudo
                if (!hasListenedToLastItem()) {
                    // Obtêm o item da minha lista
                    val newsItem: MyNewsItem = MyNewsSystemService.getNextByNewsItemId(Application.instance.playerData.newsItemId)

                    // Verifica se foi obtida
                    if (newsItem.id > 0) {
                        // Grava novo id da notícia
                        Application.instance.playerData.newsItemId = newsItem.newsItemId

                        // Define notícia a ser tocada
                        Application.instance.playerData.newsItem = newsItem.newsItem

                        // Prepara para tocar
                        playerPrepareToPlayNews(0, 0)
                    }
                }
            } else {
                // Verifica se já escutou tudo
                if (!hasListenedToLastItem()) {
                    // Lista apenas de uma notícia específica, seja favorito ou consumidos
                    playerPrepareToPlayNews(Application.instance.playerData.newsItemIndex + 1, 0)
                }
            }
        }

        // Exibe as informações do cap no shower
        showPlayerNotification()
    }

    /**
     * Next-chapter step of the audio-engine path: after the same preview and sleep checks as
     * playerNext, it advances chapterIndex, currentChapter and chapterId, refreshes the download
     * flag, records an audience event and rebuilds the notification; it issues no new play
     * request.
     */
    private fun playerNextFindaway() {
        Logger.d("[PlayerBackgroundService : playerNextFindaway]")

        if (Application.instance.playerData.isPreviewMode) {
            return
        }

        if (Application.instance.playerData.sleepTimeEndChapterActive) {
            playerPause()
            return
        }

        createNewPause(true)
        savePlayerElapsedTime()

        if (Application.instance.playerData.audioEngineFindaway != null &&
            Application.instance.playerData.chapters != null &&
            !hasListenedToLastItem()
        ) {
            // Indexing after the increment stays in range because hasListenedToLastItem just
            // confirmed the old index was not the last one.
            Application.instance.playerData.chapterIndex++

            val i = Application.instance.playerData.chapterIndex
            val chapter: ProductChapter? = Application.instance.playerData.chapters?.get(i)

            if (chapter == null) {
                Logger.e("[PlayerBackgroundService : playerNextFindaway] O capítulo a ser reproduzido é inválido")
                setPlayerStateAndNotify(PlayerStateEnum.ERROR)
                updateSessionData()
                removePlayerNotification()
                return
            }

            Application.instance.playerData.currentChapter = chapter
            Application.instance.playerData.chapterId = Application.instance.playerData.currentChapter!!.chapterId

            val myProductChapter: MyProductChapter = MyProductChapterRepository.findByChapterId(
                Application.instance.playerData.currentChapter!!.chapterId
            )

            if (myProductChapter.id > 0) {
                Logger.i("[PlayerBackgroundService : playerNextFindaway] O capítulo a ser reproduzido foi encontrado localmente")

                if (myProductChapter.downloaded) {
                    val download = DownloadRepository.findByCatalogIdAndChapterId(
                        Application.instance.playerData.currentChapter!!.catalogId,
                        Application.instance.playerData.currentChapter!!.chapterId
                    )

                    if (download.id > 0L) {
                        Application.instance.playerData.isPlayingChapterDownloaded = true
                        Logger.d(
                            String.format(
                                Locale.getDefault(),
                                "[PlayerBackgroundService : playerNextFindaway] Ready to play local file: %d",
                                0
                            )
                        )
                    } else {
                        Logger.e("[PlayerBackgroundService : playerNextFindaway] The chapter download was not found locally")
                    }
                } else {
                    Application.instance.playerData.isPlayingChapterDownloaded = false
                }
            } else {
                Logger.i("[PlayerBackgroundService : playerNextFindaway] O capítulo a ser reproduzido não foi encontrado localmente")
                Application.instance.playerData.isPlayingChapterDownloaded = false
            }

            Logger.i("[PlayerBackgroundService : playerNextFindaway] Pronto para tocar o áudio da Findaway | Tempo: 0")
            saveAudience()
            showPlayerNotification()
        }
    }

    /**
     * Goes one chapter or news item back, never below the first. The end-of-chapter sleep option
     * is cancelled here, while playerNext pauses on it.
     */
    private fun playerPrevious() {
        if (Application.instance.playerData.isCatalogItem) {
            if (!hasValidProductData()) {
                Logger.e("[PlayerBackgroundService : playerPrevious] Product informations is invalid.")
                return
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (!hasValidNewsItemData()) {
                Logger.e("[PlayerBackgroundService : playerPrevious] News item informations is invalid.")
                return
            }
        } else if (Application.instance.playerData.isRadio) {
            if (!hasValidRadioData()) {
                Logger.e("[PlayerBackgroundService : playerPrevious] Radio informations is invalid.")
                return
            }
        }

        if (Application.instance.playerData.isPreviewMode) {
            return
        }

        if (Application.instance.playerData.sleepTimeEndChapterActive) {
            cancelSleepTimer()
        }

        createNewPause(true)
        savePlayerElapsedTime()

        if (Application.instance.playerData.isFindawayItem) {
            if (Application.instance.playerData.audioEngineFindaway != null &&
                Application.instance.playerData.chapters != null
            ) {
                // Example: from chapter 0, -1 becomes chapter 0, so previous restarts the first
                // chapter.
                val newIndex: Int = Application.instance.playerData.chapterIndex - 1
                if (newIndex < 0) {
                    // Fallback to the first chapter index if lower than zero
                    playerGoToChapterIndexAndTime(0, 0)
                } else {
                    playerGoToChapterIndexAndTime(newIndex, 0)
                }
            }
        } else if (Application.instance.playerData.isCatalogItem) {
            if (Application.instance.playerData.player != null &&
                Application.instance.playerData.chapters != null
            ) {
                val newIndex: Int = Application.instance.playerData.chapterIndex - 1
                if (newIndex < 0) {
                    // Fallback to the first chapter index if lower than zero
                    playerGoToChapterIndexAndTime(0, 0)
                } else {
                    playerGoToChapterIndexAndTime(newIndex, 0)
                }
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (Application.instance.playerData.isFullNewsShelf) {
                // Shelf mode asks the repository for the preceding item; when there is none, the
                // current item restarts from 0.
                val newsItem: MyNewsItem = MyNewsSystemService.getPreviousByNewsItemId(
                    Application.instance.playerData.newsItemId
                )

                if (newsItem.id > 0) {
                    Application.instance.playerData.newsItemId = newsItem.newsItemId
                    Application.instance.playerData.newsItem = newsItem.newsItem
                    playerPrepareToPlayNews(0, 0)
                } else {
                    if (Application.instance.playerData.newsItemId > 0L) {
                        playerPrepareToPlayNews(0, 0)
                    }
                }
            } else if (Application.instance.playerData.isRadio) {
                if (Application.instance.playerData.player != null &&
                    Application.instance.playerData.chapters != null
                ) {
                    val newIndex: Int = Application.instance.playerData.chapterIndex - 1
                    if (newIndex < 0) {
                        playerGoToChapterIndexAndTime(0, 0)
                    } else {
                        playerGoToChapterIndexAndTime(newIndex, 0)
                    }
                }
            } else {
                // List mode: index minus one, floored at 0.
                val newIndex: Int = Application.instance.playerData.newsItemIndex - 1
                if (newIndex < 0) {
                    // Fallback to the first news item index if lower than zero
                    playerPrepareToPlayNews(0, 0)
                } else {
                    playerPrepareToPlayNews(newIndex, 0)
                }
            }
        }

        showPlayerNotification()
    }

    /**
     * Pauses when playing and plays otherwise; a first play of a catalog item looks up the resume
     * point in the stored pauses.
     */
    private fun playerToggle() {
        if (Application.instance.playerData.isCatalogItem) {
            if (!hasValidProductData()) {
                Logger.e("[PlayerBackgroundService : playerToggle] Product informations is invalid.")
                return
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (!hasValidNewsItemData()) {
                Logger.e("[PlayerBackgroundService : playerToggle] News item informations is invalid.")
                return
            }
        } else if (Application.instance.playerData.isRadio) {
            if (!hasValidRadioData()) {
                Logger.e("[PlayerBackgroundService : playerToggle] Radio informations is invalid.")
                return
            }
        }

        if (playerIsPlaying()) {
            playerPause()
        } else {
            if (Application.instance.playerData.isCatalogItem) {
                if (Application.instance.playerData.isFirstPlayForCurrentProduct) {
                    Application.instance.playerData.isFirstPlayForCurrentProduct = false
                    // Prepare player and resume from last pause if available
                    playerLoadFromPauseOrFromStart()
                    loadRemoteBookmarkList()
                } else {
                    // Just continue
                    playerContinue()
                }
            } else if (Application.instance.playerData.isNewsItem) {
                playerContinue()
            } else if (Application.instance.playerData.isRadio) {
                playerContinue()
            }
        }
    }

    /**
     * Jumps rewindValue seconds back while playing. Example: position 20 s and rewind 30 give -10,
     * which playerSeekTo clamps to 0; the notification is refreshed in every case.
     */
    private fun playerRewind() {
        if (Application.instance.playerData.isCatalogItem) {
            if (!hasValidProductData()) {
                Logger.e("[PlayerBackgroundService : playerRewind] Product informations is invalid.")
                return
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (!hasValidNewsItemData()) {
                Logger.e("[PlayerBackgroundService : playerRewind] News item informations is invalid.")
                return
            }
        }

        if (playerIsPlaying()) {
            // The listened range up to the jump is written before the position changes.
            savePlayerElapsedTime()
            playerSeekTo(
                min(
                    (playerGetCurrentPosition() / 1000).toInt() - Application.instance.playerData.rewindValue,
                    (playerGetDuration() / 1000).toInt()
                )
            )
        }

        showPlayerNotification()
    }

    /**
     * Jumps forwardValue seconds ahead while playing, capped at the duration. Example: 590 s of
     * 600 s plus 30 gives min(620, 600) = 600.
     */
    private fun playerForward() {
        if (Application.instance.playerData.isCatalogItem) {
            if (!hasValidProductData()) {
                Logger.e("[PlayerBackgroundService : playerForward] Product informations is invalid.")
                return
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (!hasValidNewsItemData()) {
                Logger.e("[PlayerBackgroundService : playerForward] News item informations is invalid.")
                return
            }
        } else if (Application.instance.playerData.isRadio) {
            if (!hasValidRadioData()) {
                Logger.e("[PlayerBackgroundService : playerForward] Radio informations is invalid.")
                return
            }
        }

        if (playerIsPlaying()) {
            savePlayerElapsedTime()
            playerSeekTo(
                min(
                    (playerGetCurrentPosition() / 1000).toInt() + Application.instance.playerData.forwardValue,
                    (playerGetDuration() / 1000).toInt()
                )
            )
        }

        showPlayerNotification()
    }

    /**
     * Stops, storing the last pause, releases the ExoPlayer and clears the loaded content, so
     * hasProductLoaded and hasRadioLoaded turn false.
     */
    private fun resetPlayer() {
        playerStop()
        destroyPlayer()
        resetElapsedTime()

        Application.instance.playerData.catalogId = 0L
        Application.instance.playerData.catalogType = null
        Application.instance.playerData.chapterId = 0L
        Application.instance.playerData.playerMediaDuration = 0L
        Application.instance.playerData.playerMediaCurrentPosition = 0L
        Application.instance.playerData.product = null
        Application.instance.playerData.chapters = null
        Application.instance.playerData.localPause = null
        Application.instance.playerData.remotePause = null
        Application.instance.playerData.currentChapter = null
        Application.instance.playerData.radioChannel = null
        Application.instance.playerData.newsItem = null
        Application.instance.playerData.playerSeekToTime = -1
        Application.instance.playerData.coverImageBitmap = null
        Application.instance.playerData.isCoverImageBitmapLoaded = false
    }

    /**
     * True when the current item is the last. Example: 10 chapters and chapterIndex 9 give 9 + 1
     * == 10. Shelf mode asks the repository for a next item and is last when none comes back.
     * Radio, and a catalog item without a built ExoPlayer, never count as last.
     */
    private fun hasListenedToLastItem(): Boolean {
        if (Application.instance.playerData.isFindawayItem) {
            if (Application.instance.playerData.audioEngineFindaway != null &&
                Application.instance.playerData.chapters != null &&
                Application.instance.playerData.chapterIndex + 1 == Application.instance.playerData.chapters!!.size
            ) {
                return true
            }
        } else if (Application.instance.playerData.isCatalogItem) {
            if (Application.instance.playerData.player != null &&
                Application.instance.playerData.chapters != null &&
                (Application.instance.playerData.chapterIndex + 1) == Application.instance.playerData.chapters!!.size
            ) {
                return true
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (Application.instance.playerData.isFullNewsShelf) {
                val newsItem: MyNewsItem = MyNewsSystemService.getNextByNewsItemId(
                    Application.instance.playerData.newsItemId
                )

                if (newsItem.id <= 0) {
                    return true
                }
            } else {
                if (Application.instance.playerData.newsItemList != null &&
                    Application.instance.playerData.newsItemList!!.size > 0 &&
                    Application.instance.playerData.newsItemIndex + 1 == Application.instance.playerData.newsItemList!!.size
                ) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * Records in SharedDataHelper, once, that news has been consumed.
     */
    private fun notifyIfFirstListenNews() {
        if (!SharedDataHelper.getConsumedFirstNews()) {
            SharedDataHelper.setConsumedFirstNews()
        }
    }

    /**
     * Every state change goes through here: the state is stored first, then one
     * EventPlayerStateChanged overload is posted by content type; nothing is posted when no type
     * is set.
     */
    @Synchronized
    private fun setPlayerStateAndNotify(newPlayerState: PlayerStateEnum) {
        Application.instance.playerData.playerState = newPlayerState
        if (Application.instance.playerData.isCatalogItem) {
            EventBus.getDefault().post(
                EventPlayerStateChanged(
                    Application.instance.playerData.playerState,
                    Application.instance.playerData.product,
                    Application.instance.playerData.currentChapter,
                    Application.instance.playerData.isPreviewMode,
                    Application.instance.playerData.actionPlaySource,
                    Application.instance.playerData.isPlayingChapterDownloaded
                )
            )
        } else if (Application.instance.playerData.isNewsItem) {
            EventBus.getDefault().post(
                EventPlayerStateChanged(
                    Application.instance.playerData.newsItem,
                    Application.instance.playerData.playerState
                )
            )
        } else if (Application.instance.playerData.isRadio) {
            EventBus.getDefault().post(
                EventPlayerStateChanged(
                    Application.instance.playerData.radioChannel,
                    Application.instance.playerData.playerState
                )
            )
        }
    }

    /**
     * Re-posts the current state without changing it, as STATUS asks.
     */
    @Synchronized
    private fun notifyEventPlayerStateChanged() {
        if (Application.instance.playerData.isCatalogItem) {
            EventBus.getDefault().post(
                EventPlayerStateChanged(
                    Application.instance.playerData.playerState,
                    Application.instance.playerData.product,
                    Application.instance.playerData.currentChapter,
                    Application.instance.playerData.isPreviewMode,
                    Application.instance.playerData.actionPlaySource,
                    Application.instance.playerData.isPlayingChapterDownloaded
                )
            )
        } else if (Application.instance.playerData.isNewsItem) {
            EventBus.getDefault().post(
                EventPlayerStateChanged(
                    Application.instance.playerData.newsItem,
                    Application.instance.playerData.playerState
                )
            )
        } else if (Application.instance.playerData.isRadio) {
            EventBus.getDefault().post(
                EventPlayerStateChanged(
                    Application.instance.playerData.radioChannel,
                    Application.instance.playerData.playerState
                )
            )
        }
    }

    /**
     * Posts position, duration and progress; the timer calls it every second while playing.
     */
    @Synchronized
    internal fun notifyPlayerMediaDataChanged() {
        EventBus.getDefault().post(
            EventPlayerMediaDataChanged(
                Application.instance.playerData.playerState,
                Application.instance.playerData.playerMediaCurrentPosition,
                Application.instance.playerData.playerMediaDuration,
                Application.instance.playerData.playerMediaCurrentPositionInSeconds,
                Application.instance.playerData.playerMediaDurationInSeconds,
                Application.instance.playerData.playerMediaCurrentProgress
            )
        )
    }

    /**
     * ExoPlayer's state callback, the only place where the ExoPlayer path reaches PLAYING.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_IDLE -> {
                Logger.d("[PlayerBackgroundService : onPlayerStateChanged] Estado: STATE_IDLE")
                // IDLE follows a stop or an error and is mirrored as STATE_NONE in the session.
                setPlayerStateAndNotify(PlayerStateEnum.IDLE)
                updateSessionData()
            }
            Player.STATE_BUFFERING -> {
                Logger.d("[PlayerBackgroundService : onPlayerStateChanged] Estado: STATE_BUFFERING")
                setPlayerStateAndNotify(PlayerStateEnum.BUFFERING)
                updateSessionData()
            }
            Player.STATE_READY -> {
                Logger.d("[PlayerBackgroundService : onPlayerStateChanged] Estado: STATE_READY")

                // A pending seek from playerPlay is applied now that the duration is known;
                // playerSeekTo clears it, so later READY states, after buffering or seeks, do not
                // seek again.
                if (Application.instance.playerData.playerSeekToTime >= 0) {
                    playerSeekTo(Application.instance.playerData.playerSeekToTime)
                }

                // A pause asked for while buffering keeps the player paused once it is ready.
                setPlayerStateAndNotify(if (Application.instance.playerData.player?.playWhenReady == false) PlayerStateEnum.PAUSED else PlayerStateEnum.PLAYING)
                updateSessionData()
                showPlayerNotification()
            }
            Player.STATE_ENDED -> {
                Logger.d("[PlayerBackgroundService : onPlayerStateChanged] Estado: STATE_ENDED")
                // A natural end goes to next-item handling.
                playerReachEnd()
            }
            else -> {
                Logger.d("[PlayerBackgroundService : onPlayerStateChanged] Estado: UNKNOWN")
                setPlayerStateAndNotify(PlayerStateEnum.ERROR)
                updateSessionData()
            }
        }
    }

    /**
     * Any playback error leaves ERROR and drops the foreground notification; the ExoPlayer
     * instance is kept for the next start.
     */
    override fun onPlayerError(error: PlaybackException) {
        Logger.e("[PlayerBackgroundService : onPlayerError] Player error: ${error.message}")
        setPlayerStateAndNotify(PlayerStateEnum.ERROR)
        updateSessionData()
        removePlayerNotification()
    }

    // Start command dispatch to the player actions, player timer and pause saving, and the
    // teardown of the player, timer and media session.
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, as after a START_STICKY restart, only refreshes the notification. Actions
        // without a case here are logged as invalid. Each command ends with
        // showPlayerNotification, so the service is in the foreground again whenever content and a
        // media session exist.
        Logger.d("[PlayerBackgroundService : onStartCommand]")

        intent?.let{
            // The action enum is read back from the "action" extra that every companion factory
            // writes.
            val action = ParcelableUtil.unmarshall<Action>(it, "action")

            action?.let {
                when(action){
                    Action.START  -> onActionStart(intent)
                    Action.PAUSE  -> onActionPause()
                    Action.PLAY  -> onActionPlay(intent)
                    Action.STOP -> onActionStop()
                    Action.SAVE -> onActionSave()
                    Action.FORWARD  -> onActionForward(intent)
                    Action.REWIND  -> onActionRewind(intent)
                    Action.NEXT  -> onActionNext()
                    Action.PREVIOUS  -> onActionPrevious()
                    Action.STATUS -> onActionStatus()
                    Action.CONTINUE_STARTING -> onActionContinueStarting(intent)
                    Action.CONTINUE_STARTING_FROM_PAUSE -> onActionContinueStartingFromPause(intent)
                    Action.TOGGLE -> onActionToggle(intent)
                    Action.PLAYER_DATA -> onActionPlayerData(intent)
                    Action.GO_TO_CHAPTER_AND_TIME -> onActionGoToChapterAndTime(intent)
                    Action.GO_TO_CHAPTER_ID_AND_TIME -> onActionGoToChapterIdAndTime(intent)
                    Action.GO_TO_PROGRESS -> onActionGoToProgress(intent)
                    Action.GO_TO_POSITION -> onActionGoToPosition(intent)
                    Action.SHOW_SEEK_TIME -> onActionShowSeekTime(intent)
                    Action.TERMINATE -> onActionTerminate(intent)
                    Action.LOAD -> onActionLoad(intent)
                    Action.MEDIA_SESSION_HANDLE_INTENT -> onActionMediaSessionHandleIntent(intent)
                    Action.RESET -> onActionReset()
                    Action.START_SLEEP_TIMER -> onActionStartSleepTimer(intent)
                    Action.CANCEL_SLEEP_TIMER -> onActionCancelSleepTimer()
                    Action.CHANGE_PLAYBACK_SPEED -> onActionChangePlaybackSpeed(intent)
                    Action.ON_APP_IS_IN_BACKGROUND -> onActionOnAppIsInBackground()
                    Action.RELOAD_COVER_IMAGE -> onActionReloadCoverImage()
                    Action.START_FOR_NEWS_ITEM_LIST -> onActionStartForNewsItemList(intent)
                    Action.START_FOR_NEWS_FULL_SHELF -> onActionStartForNewsFullShelf(intent)
                    Action.START_FOR_RADIO -> onActionStartRadio(intent)
                    else -> Logger.e("[PLayerBackGroundService : onStartCommand] Invalid Enum ${action}")
                }
            }
        }

        showPlayerNotification()
        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent.
        return Service.START_STICKY
    }

    /**
     * Starts the single one-second timer; a second call while it exists does nothing. Ticks run on
     * the timer's own thread and move to the main thread through launch(Dispatchers.Main).
     */
    private fun startPlayerTimer(){
        Logger.d("[PlayerBackgroundService : startPlayerTimer]")

        if(Application.instance.playerData.timer != null)
            return

        Logger.d("[PlayerBackgroundService : startPlayerTimer] Novo timer")

        Application.instance.playerData.timer = Timer()

        // Fixed-rate with no initial delay: the first tick runs at once and later ticks keep to
        // 1000 ms steps.
        Application.instance.playerData.timer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                launch(Dispatchers.Main) {
                    Application.instance.playerTimerRun(this@PlayerBackgroundService)
                }
            }
        }, 0, TIMER_INTERVAL.toLong())
    }

    /**
     * One tick of the player timer, on the main thread, working on the application's player data.
     * While playing, the position, duration and progress are read from the engine and sent to the
     * UI, the listened range and time grow for the consumption events, and a pause is stored each
     * time the position enters a new 30-second slot. Nothing changes while paused or while the
     * user drags the seek bar (the seek preview owns the position then).
     */
    private fun Application.playerTimerRun(service: PlayerBackgroundService) {
        // Both checks run each tick, so the timer keeps running while paused but changes nothing.
        if (!service.playerIsPlaying() || playerData.playerSeekingTime) return

        val position = service.playerGetCurrentPosition()
        val duration = service.playerGetDuration()

        playerData.playerMediaCurrentPosition = position
        playerData.playerMediaCurrentPositionInSeconds = (position / 1000).toInt()
        playerData.playerMediaDuration = duration
        playerData.playerMediaDurationInSeconds = duration / 1000
        // Example: position 90000 ms of 600000 ms gives 9000000 / 600000 = 15 percent; an unknown
        // duration gives 0.
        playerData.playerMediaCurrentProgress = if (duration > 0) ((position * 100) / duration).toInt() else 0

        // The listened range starts where playback (re)started and ends at the current position.
        if (playerData.isPlayerElapsedTimeNeedStoreStartPosition) {
            // Taken only on the first playing tick after a reset.
            playerData.playerElapsedTimeStartPosition = playerData.playerMediaCurrentPositionInSeconds
            playerData.isPlayerElapsedTimeNeedStoreStartPosition = false
        }
        playerData.playerElapsedTimeEndPosition = playerData.playerMediaCurrentPositionInSeconds
        // One tick per second while playing, so this counts listened seconds for the elapsed
        // event.
        playerData.elapsedTime++

        // lastProgressIndexSaved is -1 after each load, so the first tick of a new item stores a
        // pause too.
        if (playerData.isCatalogItem) {
            // Example: 0..29 s give slot 0 and 30..59 s slot 1; entering slot 1 stores a pause at
            // 30 s.
            val progressIndex = floor(playerData.playerMediaCurrentPositionInSeconds / 30.0)
            if (progressIndex != playerData.lastProgressIndexSaved) {
                playerData.lastProgressIndexSaved = progressIndex
                service.createNewPause(true)
            }
        }

        service.notifyPlayerMediaDataChanged()
    }

    /**
     * Stores a resume pause for catalog content at the current chapter and the timer's last
     * position in seconds, never in preview mode. While playing a pause is always stored; a paused
     * player stores one only when ignorePauseState is false, and every call in this service passes
     * true.
     */
    internal fun createNewPause(ignorePauseState : Boolean){
        Logger.d("[PlayerBackgroundService : createNewPause]")

        if(Application.instance.playerData.isPreviewMode)
            return

        //Aqui entramos no escopo do áudio tocando
        if(playerIsPlaying()) {

            // Criar um novo registro de pausa se estiver tocando um livro
            if(Application.instance.playerData.isCatalogItem) {
                saveNewLocalAndRemotePause(Application.instance.playerData.chapterId, Application.instance.playerData.playerMediaCurrentPositionInSeconds)
            }

            else if(Application.instance.playerData.isNewsItem) {
            }
        }

        //Aqui entro no escopo de áudio em pause
        else if(!ignorePauseState && playerIsPaused()) {

            // Criar um novo registro de pausa se estiver tocando um livro
            if(Application.instance.playerData.isCatalogItem) {
                saveNewLocalAndRemotePause(Application.instance.playerData.chapterId, Application.instance.playerData.playerMediaCurrentPositionInSeconds)
            }

            else if(Application.instance.playerData.isNewsItem) {
            }
        }
    }

    /**
     * Writes a pause locally and sends it to the server. Only catalog items with valid product
     * data, a positive catalogId and a positive chapterId qualify; news and radio return at once.
     */
    private fun saveNewLocalAndRemotePause(chapterId : Long, pauseTimeInSeconds : Int){
        Logger.d("[PlayerBackgroundService : saveNewLocalAndRemotePause]")

        if(Application.instance.playerData.isCatalogItem) {
            if (!hasValidProductData()) {
                Logger.e("[PlayerBackgroundService : saveNewLocalAndRemotePause] Product informations is invalid.")
                return
            }
        }
        else if(Application.instance.playerData.isNewsItem) {
            return
        }
        else if(Application.instance.playerData.isRadio) {
            return
        }

        if(Application.instance.playerData.catalogId > 0L && chapterId > 0L)
        {
            // The pause carries the chapter, the product, the time in seconds, the current date
            // and the customer token.
            val pause = LocalPause(
                0L,
                chapterId,
                Application.instance.playerData.catalogId,
                Application.instance.playerData.catalogType,
                pauseTimeInSeconds,
                DateTime.getCurrentDateTime(),
                CustomerHelper.getToken(),
                false,
                "audio",
                0L,
                "not-set",
                HashMap<String, String>(),
                DateTime.getCurrentDateTime()
            )

            // PauseRepository.add returns the stored id, which savePauseRemote compares with the
            // product's latest pause before sending.
            savePauseRemote(PauseRepository.add(pause))
            Logger.d("[PlayerBackgroundService : createNewPause] New pause saved: ${pause}")
        }
    }

    private fun savePauseRemote(pauseId : Long){
        Logger.d("[PlayerBackgroundService : savePauseRemote]")

        // Fire-and-forget on the IO dispatcher; the result is only logged.
        launch(Dispatchers.IO) {
            savePauseRemoteRequest(pauseId)
        }
    }

    /**
     * Runs on the IO dispatcher. The stored pause is sent only while it is still the product's
     * latest one; a pause that is not sent stays not uploaded and MyProductPauseBackgroundService
     * sends it later.
     */
    private fun savePauseRemoteRequest(pauseId: Long) {
        Logger.d("[PlayerBackgroundService : savePauseRemoteRequest] Pause: $pauseId")

        if (!Utils.isNetworkAvailable()) {
            Logger.w("[PlayerBackgroundService : savePauseRemoteRequest] Sem acesso a internet")
            return
        }

        // Example: pauses 41 and 42 stored in quick succession; when the request for 41 runs after
        // 42 exists, 41 is skipped and only 42 is sent.
        val pause = PauseRepository.findByCatalogId(Application.instance.playerData.catalogId)
        if (pause == null || pause.id != pauseId) {
            Logger.w("[PlayerBackgroundService : savePauseRemoteRequest] O pause $pauseId não é o último do produto")
            return
        }

        val data = PauseSystemService.save(pause)
        if (data.response != null && data.response.success) {
            Logger.i("[PlayerBackgroundService : savePauseRemoteRequest] Pause enviado: $pause")
        } else {
            Logger.e("[PlayerBackgroundService : savePauseRemoteRequest] Erro ao enviar o pause: ${data.response?.message}")
        }
    }

    /**
     * Nulling the reference lets startPlayerTimer build a new timer later.
     */
    private fun destroyPlayerTimer(){
        Logger.d("[PlayerBackgroundService : destroyPlayerTimer]")
        Application.instance.playerData.timer?.cancel()
        Application.instance.playerData.timer = null
    }

    /**
     * release frees ExoPlayer's resources; nulling the reference makes playerPlay build a fresh
     * player and register the listener again.
     */
    private fun destroyPlayer(){
        Logger.d("[PlayerBackgroundService : destroyPlayer]")

        Application.instance.playerData.player?.stop()
        Application.instance.playerData.player?.release()
        Application.instance.playerData.player = null

        Application.instance.playerData.audioEngineFindaway?.playbackEngine?.stop()
    }

    private fun destroyMediaSession(){

        if(Application.instance.playerData.mediaSession != null) {
            // The session is emptied before release so connected controllers see no leftover track
            // or state.
            clearMediaSession()
            Application.instance.playerData.mediaSession?.isActive = false
            Application.instance.playerData.mediaSession?.release()
            Application.instance.playerData.mediaSession = null
        }
    }

    /**
     * Publishes STATE_NONE with no actions and empty metadata, used when no product is loaded and
     * before release.
     */
    private fun clearMediaSession(){
        if(Application.instance.playerData.mediaSession != null) {

            var playbackStateCompat = PlaybackStateCompat.Builder().let{
                it.setState(PlaybackStateCompat.STATE_NONE, 0L, 0.0f)
                it.setActions(0L)
                it.build()
            }

            var metaDataBuilder = MediaMetadataCompat.Builder().let{
                it
            }
            Application.instance.playerData.mediaSession?.setMetadata(metaDataBuilder.build())
            Application.instance.playerData.mediaSession?.setPlaybackState(playbackStateCompat)
        }
    }

    /**
     * Builds the media notification from the current content and calls startForeground. Nothing
     * happens without content of the current type or without a media session. A new builder is
     * made on each call, so the notification always reflects the latest title, state and cover.
     */
    private fun showPlayerNotification() {
        val pendingIntentFlag = Utils.pendingIntentFlag
        if (Application.instance.playerData.isCatalogItem) {
            if (Application.instance.playerData.product == null) {
                return
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (Application.instance.playerData.newsItem == null) {
                return
            }
        } else if (Application.instance.playerData.isRadio) {
            if (Application.instance.playerData.radioChannel == null) {
                return
            }
        }
        if (Application.instance.playerData.mediaSession == null) {
            return
        }
        val now = System.currentTimeMillis()
        Application.instance.playerData.notification = NotificationCompat.Builder(this, ChannelEnum.PLAYER_SERVICE.toString())
        if (Application.instance.playerData.notification != null) {
            val notification = Application.instance.playerData.notification
            notification!!.setOnlyAlertOnce(true)
            notification.setSmallIcon(R.drawable.ic_notification)
            if (Application.instance.playerData.isCatalogItem) {
                notification.setTicker(Application.instance.playerData.product!!.title)
            } else if (Application.instance.playerData.isNewsItem) {
                notification.setTicker(Application.instance.playerData.newsItem!!.title)
            } else if (Application.instance.playerData.isRadio) {
                notification.setTicker(Application.instance.playerData.radioChannel!!.title)
            }
            notification.setWhen(now)
            notification.setShowWhen(false)
            notification.setAutoCancel(false)
            notification.setColor(Kite.color[Application.instance.appData.currentTheme.notificationBackgroundColor])
            // Ongoing only while playing, so a paused notification can be swiped away.
            if (playerIsPlaying()) {
                notification.setOngoing(true)
            } else {
                notification.setOngoing(false)
            }
            if (Application.instance.playerData.isCatalogItem) {
                notification.setContentTitle(Application.instance.playerData.product!!.title)
            } else if (Application.instance.playerData.isNewsItem) {
                notification.setContentTitle(Application.instance.playerData.newsItem!!.title)
            } else if (Application.instance.playerData.isRadio) {
                // With now-playing on, radio shows the song title and artist; otherwise the
                // category and channel title.
                if (Application.instance.appData.hasRadioNowPlaying) {
                    notification.setContentTitle(Application.instance.playerData.radioSongTitle)
                } else {
                    notification.setContentTitle(Application.instance.playerData.radioChannel!!.categoryTitle)
                }
            }
            notification.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            val options = BitmapFactory.Options()
            // The placeholder is the large icon until a cover bitmap replaces it below.
            val smallIconBitmap = BitmapFactory.decodeResource(this.resources, R.drawable.ic_product_placeholder, options)
            notification.setLargeIcon(smallIconBitmap)
            if (Application.instance.playerData.isCatalogItem) {
                if (Application.instance.playerData.isPreviewMode) {
                    notification.setContentText(Kite.string[R.string.preview])
                } else if (Application.instance.playerData.currentChapter != null) {
                    notification.setContentText(Application.instance.playerData.currentChapter!!.title)
                } else {
                    notification.setContentText("")
                }
            } else if (Application.instance.playerData.isNewsItem) {
                notification.setContentText(Application.instance.playerData.newsItem!!.title)
            } else if (Application.instance.playerData.isRadio) {
                if (Application.instance.appData.hasRadioNowPlaying) {
                    notification.setContentText(Application.instance.playerData.radioSongArtist)
                } else {
                    notification.setContentText(Application.instance.playerData.radioChannel!!.title)
                }
            }
            // Radio streams hide the rewind, previous and next icons
            val playerIsRadio = Application.instance.playerData.isRadio
            // Radio still gets the rewind, previous and next actions, with icon 0, so indexes 0, 2
            // and 4 of the compact view keep pointing at the same buttons.
            val rewindIntent = Companion.newIntentToRewind(this.applicationContext, 30)
            var rewindIcon = R.drawable.ic_player_notification_rewind
            if (playerIsRadio) {
                rewindIcon = 0
            }
            // Every button uses request code 1, and PendingIntent matching ignores extras, so the
            // distinct action string set here is what keeps each button's PendingIntent from
            // replacing another's.
            rewindIntent.action = Action.REWIND.toString()
            val rewindAction = PendingIntent.getService(this.applicationContext, 1, rewindIntent, pendingIntentFlag)
            notification.addAction(
                NotificationCompat.Action.Builder(
                    rewindIcon,
                    Kite.string[R.string.accessibility_player_button_jump_back],
                    rewindAction
                ).build()
            )
            val previousIntent = Companion.newIntentToPrevious(this.applicationContext)
            var previousIcon = R.drawable.ic_player_notification_previous
            if (playerIsRadio) {
                previousIcon = 0
            }
            previousIntent.action = Action.PREVIOUS.toString()
            val previousAction = PendingIntent.getService(this.applicationContext, 1, previousIntent, pendingIntentFlag)
            notification.addAction(
                NotificationCompat.Action.Builder(
                    previousIcon,
                    Kite.string[R.string.accessibility_player_button_skip_previous],
                    previousAction
                ).build()
            )
            // The middle button is pause while playing and play otherwise.
            if (playerIsPlaying()) {
                val pauseIntent = Companion.newIntentToPause(this.applicationContext)
                pauseIntent.action = Action.PAUSE.toString()
                val pauseAction = PendingIntent.getService(this.applicationContext, 1, pauseIntent, pendingIntentFlag)
                notification.addAction(
                    NotificationCompat.Action.Builder(
                        R.drawable.ic_player_notification_pause,
                        Kite.string[R.string.player_notification_action_pause],
                        pauseAction
                    ).build()
                )
            } else {
                val playIntent = Companion.newIntentToPlay(this.applicationContext, ActionPlaySourceEnum.PLAYER_FRAGMENT)
                playIntent.action = Action.PLAY.toString()
                val playAction = PendingIntent.getService(this.applicationContext, 1, playIntent, pendingIntentFlag)
                notification.addAction(
                    NotificationCompat.Action.Builder(
                        R.drawable.ic_player_notification_play,
                        Kite.string[R.string.player_notification_action_play],
                        playAction
                    ).build()
                )
            }
            val nextIntent = Companion.newIntentToNext(this.applicationContext)
            var nextIcon = R.drawable.ic_player_notification_next
            if (playerIsRadio) {
                nextIcon = 0
            }
            nextIntent.action = Action.NEXT.toString()
            val nextAction = PendingIntent.getService(this.applicationContext, 1, nextIntent, pendingIntentFlag)
            notification.addAction(
                NotificationCompat.Action.Builder(
                    nextIcon,
                    Kite.string[R.string.accessibility_player_button_skip_next],
                    nextAction
                ).build()
            )
            // The close button sends TERMINATE, which releases everything and stops the service.
            val terminateIntent = Companion.newIntentToTerminate(this.applicationContext)
            terminateIntent.action = Action.TERMINATE.toString()
            val terminateAction = PendingIntent.getService(this.applicationContext, 1, terminateIntent, pendingIntentFlag)
            notification.addAction(
                NotificationCompat.Action.Builder(
                    R.drawable.ic_player_notification_close,
                    Kite.string[R.string.player_notification_action_stop],
                    terminateAction
                ).build()
            )
            if (Application.instance.playerData.coverImageBitmap != null) {
                notification.setLargeIcon(Application.instance.playerData.coverImageBitmap)
            }
            val mediaStyle = androidx.media.app.NotificationCompat.MediaStyle()
            mediaStyle.setMediaSession(Application.instance.playerData.mediaSession!!.sessionToken)
            // The compact view shows actions 0, 2 and 4 in the order added: rewind, play or pause,
            // and close.
            mediaStyle.setShowActionsInCompactView(0, 2, 4)
            notification.setStyle(mediaStyle)
            // Tapping the notification opens PlayerActivity for the current listId.
            val launchActivityIntent = PlayerActivity.newIntent(Application.instance, Application.instance.playerData.listId)
            val launchActivityPendingIntent = PendingIntent.getActivity(Application.instance, REQUEST_CODE_NOTIFICATION_PENDING_INTENT, launchActivityIntent, Utils.pendingIntentFlag)
            notification.setContentIntent(launchActivityPendingIntent)
            Application.instance.playerData.playerNotification = notification.build()
        }
        // startForeground can throw, for example when the platform does not allow a foreground
        // start at that moment; the failure is logged and the command goes on.
        try {
            startForeground(NotificationEnum.PLAYER_MEDIA_CONTROLS.id, Application.instance.playerData.playerNotification)
        } catch (e: Exception) {
            Logger.e("[PlayerBackgroundService : showPlayerNotification] Failed to start service (startForeground)")
            e.printStackTrace()
        }
    }

    /**
     * Rebuilds only after a notification has been built once, so late updates such as a loaded
     * cover or a new song do not create one on their own.
     */
    fun updatePlayerNotification() {
        if (Application.instance.playerData.playerNotification != null) {
            showPlayerNotification()
        }
    }

    /**
     * Leaves the foreground and removes the notification, with the flag overload from API 24 and
     * the boolean one before; the service keeps running.
     */
    private fun removePlayerNotification() {
        Logger.d("[PlayerBackgroundService : removePlayerNotification]")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            stopForeground(true)
        }
    }

    /**
     * Writes the listened-time events and resets the counters. For catalog items an "elapsed"
     * event is stored, then a "consumption" event for the range from start to end position in
     * seconds when the end is positive. News stores only the consumption event. Invalid data, a
     * logged-out user or preview mode reset the counters without writing. Radio writes nothing and
     * keeps them.
     */
    private fun savePlayerElapsedTime() {
        if (Application.instance.playerData.isCatalogItem) {
            if (!hasValidProductData()) {
                Logger.e("[PlayerBackgroundService : savePlayerElapsedTime] Product informations is invalid.")
                resetElapsedTime()
                return
            }
            // Consumption is only recorded for a logged-in customer.
            if (!CustomerHelper.isLogged()) {
                Logger.e("[PlayerBackgroundService : savePlayerElapsedTime] Customer informations is invalid.")
                resetElapsedTime()
                return
            }
            if (Application.instance.playerData.isPreviewMode) {
                Logger.e("[PlayerBackgroundService : savePlayerElapsedTime] Cannot save consumption on preview mode.")
                resetElapsedTime()
                return
            }
            // The elapsed event carries the product, chapter, progress percentage and listened
            // seconds.
            val eventData: MutableMap<String, String> = HashMap()
            eventData["catalog-id"] = Application.instance.playerData.product!!.catalogId.toString()
            eventData["chapter-id"] = Application.instance.playerData.chapterId.toString()
            eventData["event-at"] = DateTime.getCurrentTimestampInSecondsAsString()
            eventData["progress"] = Application.instance.playerData.playerMediaCurrentProgress.toString()
            eventData["token"] = CustomerHelper.getToken()
            eventData["source"] = "android"
            // elapsedTime counts playing ticks, that is seconds, since the last reset.
            eventData["duration"] = Application.instance.playerData.elapsedTime.toString()
            val elapsedEvent = EventHelper.createWithData("elapsed", eventData)
            EventRepository.insert(elapsedEvent)
            val elapsedTimeStartPosition = Application.instance.playerData.playerElapsedTimeStartPosition
            val elapsedTimeEndPosition = Application.instance.playerData.playerElapsedTimeEndPosition
            // Example: a range from 120 s to 150 s yields start-position 120 and end-position 150;
            // an end of 0, as when no playing tick ran, writes no consumption event.
            if (elapsedTimeEndPosition > 0) {
                val data: MutableMap<String, String?> = HashMap()
                data["token"] = CustomerHelper.getToken()
                data["active-subscription-id"] = CustomerHelper.getSubscriptionId().toString()
                data["content-consumption-source-id"] = CustomConsumptionSourceEnum.CATALOG.get().toString()
                data["source-id"] = Application.instance.playerData.product!!.catalogId.toString()
                data["source-chapter-id"] = Application.instance.playerData.chapterId.toString()
                // A fresh UUID gives each consumption record its own id.
                data["unique-id"] = UUID.randomUUID().toString()
                data["event-at"] = DateTime.getCurrentTimestampInMillisecondsAsString()
                data["start-position"] = elapsedTimeStartPosition.toString()
                data["end-position"] = elapsedTimeEndPosition.toString()
                data["total-size"] = Application.instance.playerData.playerMediaDurationInSeconds.toString()
                data["chapter-file"] = ""
                data["chapter-revision"] = Application.instance.playerData.currentChapter?.revision.toString()
                if (Application.instance.playerData.isPreviewMode) {
                    data["is-preview"] = "yes"
                } else {
                    data["is-preview"] = "no"
                }
                val consumptionEvent = EventHelper.createWithData("consumption", data)
                EventRepository.insert(consumptionEvent)
                Logger.i("[PlayerBackgroundService : savePlayerElapsedTime] Consumption event: $consumptionEvent")
            } else {
                Logger.w("[PlayerBackgroundService : savePlayerElapsedTime] Consumption event ignored because consumption end is zero")
            }
            // Counters restart so the next range begins fresh.
            resetElapsedTime()
        } else if (Application.instance.playerData.isNewsItem) {
            if (!hasValidNewsItemData()) {
                Logger.e("[PlayerBackgroundService : savePlayerElapsedTime] News informations is invalid.")
                resetElapsedTime()
                return
            }
            if (!CustomerHelper.isLogged()) {
                Logger.e("[PlayerBackgroundService : savePlayerElapsedTime] Customer informations is invalid.")
                resetElapsedTime()
                return
            }
            if (Application.instance.playerData.isPreviewMode) {
                Logger.e("[PlayerBackgroundService : savePlayerElapsedTime] Cannot save consumption on preview mode.")
                resetElapsedTime()
                return
            }
            val elapsedTimeStartPosition = Application.instance.playerData.playerElapsedTimeStartPosition
            val elapsedTimeEndPosition = Application.instance.playerData.playerElapsedTimeEndPosition
            if (elapsedTimeEndPosition > 0) {
                val data: MutableMap<String, String?> = HashMap()
                data["token"] = CustomerHelper.getToken()
                data["active-subscription-id"] = CustomerHelper.getSubscriptionId().toString()
                data["content-consumption-source-id"] = CustomConsumptionSourceEnum.NEWS.get().toString()
                data["source-id"] = Application.instance.playerData.newsItemId.toString()
                data["source-chapter-id"] = "0"
                data["unique-id"] = UUID.randomUUID().toString()
                data["event-at"] = DateTime.getCurrentTimestampInMillisecondsAsString()
                data["start-position"] = elapsedTimeStartPosition.toString()
                data["end-position"] = elapsedTimeEndPosition.toString()
                data["total-size"] = Application.instance.playerData.playerMediaDurationInSeconds.toString()
                data["chapter-file"] = ""
                data["chapter-revision"] = "0"
                if (Application.instance.playerData.isPreviewMode) {
                    data["is-preview"] = "yes"
                } else {
                    data["is-preview"] = "no"
                }
                val consumptionEvent = EventHelper.createWithData("consumption", data)
                EventRepository.insert(consumptionEvent)
                Logger.i("[PlayerBackgroundService : savePlayerElapsedTime] Consumption event: $consumptionEvent")
            } else {
                Logger.w("[PlayerBackgroundService : savePlayerElapsedTime] Consumption event ignored because consumption end is zero")
            }
            resetElapsedTime()
        }
    }

    // region Principais eventos do ciclo de vida e binding
    private fun setPlaybackSpeed(playbackSpeed: Float) {
        // Stores the speed only; updatePlaybackSpeedOfPlayer applies it.
        Application.instance.playerData.playbackSpeed = playbackSpeed
    }

    /**
     * Radio always plays at 1.0; other content takes the speed saved in SharedDataHelper.
     */
    private fun resetPlaybackSpeed() {

        if( Application.instance.playerData.isRadio ){
            setPlaybackSpeed(1.0f)
        }
        else{
            setPlaybackSpeed(SharedDataHelper.getPlayerSpeedValue())
        }
    }

    // Chamado quando o serviço é criado pela primeira vez
    override fun onCreate() {
        // Runs once per service instance, before the first command. The media session comes first
        // because showPlayerNotification and updateSessionData return early without one; the timer
        // starts here and runs until terminatePlayer.
        super.onCreate()

        Logger.d("[PlayerBackgroundService : onCreate]")

        // Configuração do player
        createMediaSession()
        createAudioManager()
        createTelephonyManager()
        startPlayerTimer()
    }

    private fun createMediaSession() {

        Logger.d("[PlayerBackgroundService : createMediaSession]")

        // Media buttons are routed to the app's MediaButtonReceiver through this broadcast
        // PendingIntent; FLAG_IMMUTABLE is used from API 23 on.
        val mediaButtonIntent = Intent(Intent.ACTION_MEDIA_BUTTON)
        val mbrComponent = MediaButtonReceiver.getMediaButtonReceiverComponent(this@PlayerBackgroundService)
        mediaButtonIntent.setComponent(mbrComponent)
        val mbrPendingIntent = PendingIntent.getBroadcast(
            this@PlayerBackgroundService,
            0,
            mediaButtonIntent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
        )
        Application.instance.playerData.mediaSession = MediaSessionCompat(
            this@PlayerBackgroundService,
            "PlayerBackgroundService",
            mbrComponent,
            mbrPendingIntent
        )

        // Key handling: only ACTION_UP events act, so a press acts once although both down and up
        // arrive. Next and previous only act while playing; rewind and the three forward keys use
        // the last rewind and forward values stored in playerData.
        Application.instance.playerData.mediaSession?.setCallback(object : MediaSessionCompat.Callback() {

            override fun onMediaButtonEvent(mediaButtonEvent: Intent): Boolean {

                Logger.d("[PlayerBackgroundService : onMediaButtonEvent]")

                if (Intent.ACTION_MEDIA_BUTTON == mediaButtonEvent.action) {

                    // The key event is read from the EXTRA_KEY_EVENT extra.
                    val event = ParcelableUtil.getParcelable(mediaButtonEvent, Intent.EXTRA_KEY_EVENT, KeyEvent::class.java)

                    if (event != null && event.action == KeyEvent.ACTION_UP) {

                        when (event.keyCode) {

                            KeyEvent.KEYCODE_HEADSETHOOK -> {

                                Logger.i("[PlayerBackgroundService : onMediaButtonEvent] Ação recebida: HeadsetHook")

                                playerToggle()
                            }

                            KeyEvent.KEYCODE_MEDIA_PLAY -> {

                                Logger.i("[PlayerBackgroundService : onMediaButtonEvent] Ação recebida: Play")

                                playerContinue()
                            }

                            KeyEvent.KEYCODE_MEDIA_PAUSE -> {

                                Logger.i("[PlayerBackgroundService : onMediaButtonEvent] Ação recebida: Pause")

                                playerPause()
                            }

                            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {

                                Logger.i("[PlayerBackgroundService : onMediaButtonEvent] Ação recebida: PlayPause")

                                playerToggle()
                            }

                            KeyEvent.KEYCODE_MEDIA_STOP -> {

                                Logger.i("[PlayerBackgroundService : onMediaButtonEvent] Ação recebida: Stop")

                                playerStop()
                            }

                            KeyEvent.KEYCODE_MEDIA_NEXT -> {

                                Logger.i("[PlayerBackgroundService : onMediaButtonEvent] Ação recebida: Next")

                                if( playerIsPlaying() ) {
                                    playerNext()
                                }
                            }

                            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> {

                                Logger.i("[PlayerBackgroundService : onMediaButtonEvent] Ação recebida: Previous")

                                if( playerIsPlaying() ) {
                                    playerPrevious()
                                }
                            }

                            KeyEvent.KEYCODE_MEDIA_REWIND -> {

                                Logger.i("[PlayerBackgroundService : onMediaButtonEvent] Ação recebida: Rewind")

                                playerRewind()
                            }

                            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {

                                Logger.i("[PlayerBackgroundService : onMediaButtonEvent] Ação recebida: FastForward")

                                playerForward()
                            }

                            KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD -> {

                                Logger.i("[PlayerBackgroundService : onMediaButtonEvent] Ação recebida: SkipForward")

                                playerForward()
                            }

                            KeyEvent.KEYCODE_MEDIA_STEP_FORWARD -> {

                                Logger.i("[PlayerBackgroundService : onMediaButtonEvent] Ação recebida: StepForward")

                                playerForward()
                            }
                        }
                    }
                }

                // The event is then passed on to the default session handling.
                return super.onMediaButtonEvent(mediaButtonEvent)
            }
        })

        // An active session receives media-button events and is shown to controllers.
        Application.instance.playerData.mediaSession?.isActive = true
    }

    /**
     * Fetched on first use and shared through playerData.
     */
    private fun createAudioManager(){

        Logger.d("[PlayerBackgroundService : createAudioManager]")

        if( Application.instance.playerData.audioManager == null ) {
            Application.instance.playerData.audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        }
    }

    /**
     * Only drops the reference; focus is abandoned separately in removeAudioFocus.
     */
    private fun destroyAudioManager(){

        Logger.d("[PlayerBackgroundService : destroyAudioManager]")

        if( Application.instance.playerData.audioManager != null ) {
            Application.instance.playerData.audioManager = null
        }
    }

    /**
     * Call handling: from API 31 (S) no listener is installed and the method returns. Below it a
     * PhoneStateListener pauses playback when a call goes off-hook while playing and resumes it
     * when the line is idle again; a ringing phone changes nothing.
     */
    private fun createTelephonyManager(){

        Logger.d("[PlayerBackgroundService : createTelephonyManager]")

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){

            Logger.d("[PlayerBackgroundService : createTelephonyManager] Not available in this android version")

            return
        }

        if( Application.instance.playerData.telephonyManager == null ) {

            Application.instance.playerData.telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){

                if( Application.instance.playerData.telephonyManager != null) {

                    class CallStateCallback : TelephonyCallback(), TelephonyCallback.CallStateListener {

                        override fun onCallStateChanged(state: Int) {

                            Logger.d("[PlayerBackgroundService : onCallStateChanged] Estado da ligação: $state")

                            when (state) {
                                TelephonyManager.CALL_STATE_RINGING -> {

                                }

                                TelephonyManager.CALL_STATE_OFFHOOK -> {

                                    if( playerIsPlaying() ) {

                                        Application.instance.playerData.isPlayWhenEndCall = true

                                        playerPause()

                                        Logger.d("[PlayerBackgroundService : createTelephonyManager] Recebeu a ligação e pausou")
                                    }
                                    else {

                                        Application.instance.playerData.isPlayWhenEndCall = false
                                    }
                                }

                                TelephonyManager.CALL_STATE_IDLE -> {

                                    if( Application.instance.playerData.isPlayWhenEndCall ) {

                                        Application.instance.playerData.isPlayWhenEndCall = false

                                        playerContinue()

                                        Logger.d("[PlayerBackgroundService : createTelephonyManager] Terminou a ligação")
                                    }
                                }
                            }
                        }
                    }

                    Application.instance.playerData.telephonyManager?.registerTelephonyCallback(mainExecutor, CallStateCallback())
                }
            }
            else {

                // isPlayWhenEndCall remembers whether the call interrupted playback, so a call
                // that starts while paused does not start playback at its end.
                Application.instance.playerData.phoneStateListener = object : PhoneStateListener() {

                    @Deprecated("Deprecated in Java")
                    override fun onCallStateChanged(state: Int, incomingNumber: String) {

                        super.onCallStateChanged(state, incomingNumber)

                        Logger.d("[PlayerBackgroundService : onCallStateChanged] Estado da ligação: $state")

                        when (state) {
                            TelephonyManager.CALL_STATE_RINGING -> {

                            }

                            TelephonyManager.CALL_STATE_OFFHOOK -> {

                                if( playerIsPlaying() ) {

                                    Application.instance.playerData.isPlayWhenEndCall = true

                                    playerPause()

                                    Logger.d("[PlayerBackgroundService : createTelephonyManager] Recebeu a ligação e pausou")
                                }
                                else {

                                    Application.instance.playerData.isPlayWhenEndCall = false
                                }
                            }

                            TelephonyManager.CALL_STATE_IDLE -> {

                                if( Application.instance.playerData.isPlayWhenEndCall ) {

                                    // Cleared before resuming so a second idle report does not
                                    // resume again.
                                    Application.instance.playerData.isPlayWhenEndCall = false

                                    playerContinue()

                                    Logger.d("[PlayerBackgroundService : createTelephonyManager] Terminou a ligação")
                                }
                            }
                        }
                    }
                }

                // LISTEN_CALL_STATE registers the listener for call state changes only.
                Application.instance.playerData.phoneStateListener?.let {
                    Application.instance.playerData.telephonyManager?.listen(it, PhoneStateListener.LISTEN_CALL_STATE)
                }
            }
        }
    }

    /**
     * Stops the call state listener and drops the stored reference.
     */
    private fun destroyTelephonyManager(){

        Logger.d("[PlayerBackgroundService : destroyTelephonyManager]")

        Application.instance.playerData.phoneStateListener?.let {
            // LISTEN_NONE unregisters the listener.
            Application.instance.playerData.telephonyManager?.listen(it, PhoneStateListener.LISTEN_NONE)
        }

        Application.instance.playerData.telephonyManager = null
    }

    /**
     * Mirrors the player state into the media session and sets the track metadata. Without a
     * product, as for news and radio, the session is cleared instead. Speed 0.0f is passed in
     * every state, so controllers show the stored position without moving it forward.
     */
    fun updateSessionData() {

        Logger.d("[PlayerBackgroundService : updateSessionData]")

        if( Application.instance.playerData.mediaSession == null ) {
            return
        }

        if( Application.instance.playerData.product == null ) {

            clearMediaSession()

            return
        }

        when (Application.instance.playerData.playerState) {

            // PLAYING and BUFFERING offer play/pause; PAUSED, STOPPED, TERMINATED and ERROR offer
            // play; STARTING and IDLE offer pause. States outside these cases leave the session
            // state unchanged.
            PlayerStateEnum.PLAYING -> {

                Application.instance.playerData.mediaSession?.setPlaybackState(
                    PlaybackStateCompat.Builder()
                        .setState(
                            PlaybackStateCompat.STATE_PLAYING,
                            Application.instance.playerData.playerMediaCurrentPosition,
                            0.0f
                        )
                        .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE)
                        .build()
                )
            }

            PlayerStateEnum.BUFFERING -> {

                Application.instance.playerData.mediaSession?.setPlaybackState(
                    PlaybackStateCompat.Builder()
                        .setState(
                            PlaybackStateCompat.STATE_BUFFERING,
                            Application.instance.playerData.playerMediaCurrentPosition,
                            0.0f
                        )
                        .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE)
                        .build()
                )
            }

            PlayerStateEnum.ERROR -> {

                Application.instance.playerData.mediaSession?.setPlaybackState(
                    PlaybackStateCompat.Builder()
                        .setState(
                            PlaybackStateCompat.STATE_NONE,
                            0,
                            0.0f
                        )
                        .setActions(PlaybackStateCompat.ACTION_PLAY)
                        .build()
                )
            }

            PlayerStateEnum.PAUSED -> {

                Application.instance.playerData.mediaSession?.setPlaybackState(
                    PlaybackStateCompat.Builder()
                        .setState(
                            PlaybackStateCompat.STATE_PAUSED,
                            Application.instance.playerData.playerMediaCurrentPosition,
                            0.0f
                        )
                        .setActions(PlaybackStateCompat.ACTION_PLAY)
                        .build()
                )
            }

            PlayerStateEnum.STARTING -> {

                Application.instance.playerData.mediaSession?.setPlaybackState(
                    PlaybackStateCompat.Builder()
                        .setState(
                            PlaybackStateCompat.STATE_NONE,
                            0,
                            0.0f
                        )
                        .setActions(PlaybackStateCompat.ACTION_PAUSE)
                        .build()
                )
            }

            PlayerStateEnum.IDLE -> {

                Application.instance.playerData.mediaSession?.setPlaybackState(
                    PlaybackStateCompat.Builder()
                        .setState(
                            PlaybackStateCompat.STATE_NONE,
                            0,
                            0.0f
                        )
                        .setActions(PlaybackStateCompat.ACTION_PAUSE)
                        .build()
                )
            }

            PlayerStateEnum.STOPPED -> {

                Application.instance.playerData.mediaSession?.setPlaybackState(
                    PlaybackStateCompat.Builder()
                        .setState(
                            PlaybackStateCompat.STATE_STOPPED,
                            0,
                            0.0f
                        )
                        .setActions(PlaybackStateCompat.ACTION_PLAY)
                        .build()
                )
            }

            PlayerStateEnum.TERMINATED -> {

                Application.instance.playerData.mediaSession?.setPlaybackState(
                    PlaybackStateCompat.Builder()
                        .setState(
                            PlaybackStateCompat.STATE_STOPPED,
                            0,
                            0.0f
                        )
                        .setActions(PlaybackStateCompat.ACTION_PLAY)
                        .build()
                )
            }

            else -> {
            }
        }

        // Artist and album come from the product's author and subtitle.
        val metaDataBuilder = MediaMetadataCompat.Builder()

        metaDataBuilder.putString(
            MediaMetadataCompat.METADATA_KEY_ARTIST,
            Application.instance.playerData.product!!.author
        )

        metaDataBuilder.putString(
            MediaMetadataCompat.METADATA_KEY_ALBUM,
            Application.instance.playerData.product!!.subtitle
        )

        // Title examples: the preview of "Book" gives "<preview label> - Book"; chapter "Part 1"
        // of "Book" gives "Part 1 - Book"; without a chapter title only the product title is used.
        if( Application.instance.playerData.isPreviewMode ) {

            if( Application.instance.playerData.product!!.title != null ) {

                metaDataBuilder.putString(
                    MediaMetadataCompat.METADATA_KEY_TITLE,
                    Kite.string[R.string.preview] + " - " + Application.instance.playerData.product!!.title
                )
            }
            else {

                metaDataBuilder.putString(
                    MediaMetadataCompat.METADATA_KEY_TITLE,
                    Kite.string[R.string.preview]
                )
            }
        }
        else if( Application.instance.playerData.currentChapter?.title != null ) {

            if( Application.instance.playerData.product!!.title != null ) {

                metaDataBuilder.putString(
                    MediaMetadataCompat.METADATA_KEY_TITLE,
                    Application.instance.playerData.currentChapter!!.title + " - " + Application.instance.playerData.product!!.title
                )
            }
            else {

                metaDataBuilder.putString(
                    MediaMetadataCompat.METADATA_KEY_TITLE,
                    Application.instance.playerData.currentChapter!!.title
                )
            }
        }
        else {

            metaDataBuilder.putString(
                MediaMetadataCompat.METADATA_KEY_TITLE,
                Application.instance.playerData.product!!.title
            )
        }

        // Duration comes from playerGetDuration, including its fallback to the chapter's stored
        // duration.
        metaDataBuilder.putLong(
            MediaMetadataCompat.METADATA_KEY_DURATION,
            playerGetDuration()
        )

        // The cover is added once loadProductCoverImage has produced it; until then the metadata
        // has no art.
        if( Application.instance.playerData.coverImageBitmap != null ) {

            metaDataBuilder.putBitmap(
                MediaMetadataCompat.METADATA_KEY_ART,
                Application.instance.playerData.coverImageBitmap
            )
        }

        Application.instance.playerData.mediaSession?.setMetadata(
            metaDataBuilder.build()
        )
    }

    /**
     * Applies playerData.playbackSpeed to the engine in use; ExoPlayer gets pitch 1f so voices
     * keep their normal pitch at any speed.
     */
    private fun updatePlaybackSpeedOfPlayer(){

        if(Application.instance.playerData.isFindawayItem) {

            Application.instance.playerData.audioEngineFindaway?.playbackEngine?.setSpeed(Application.instance.playerData.playbackSpeed)
        }
        else if( Application.instance.playerData.player != null ) {

            val pbUpdate = PlaybackParameters(
                Application.instance.playerData.playbackSpeed,
                1f
            )

            Application.instance.playerData.player?.playbackParameters = pbUpdate
        }
    }
    // endregion

    //region Audio
    override fun onAudioFocusChange(focusChange: Int) {

        // Focus loss, transient or permanent, pauses playback when it was playing and remembers
        // that in isPlayWhenAudioGain; a later gain resumes only then. A loss that allows ducking
        // has no case here and playback goes on.
        Logger.d("[PlayerBackgroundService : onAudioFocusChange]")

        when (focusChange) {
        
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {

                Logger.i("[PlayerBackgroundService : onAudioFocusChange] Foco: LossTransient")

                if( playerIsPlaying() ) {

                    Application.instance.playerData.isPlayWhenAudioGain = true

                    playerPause()
                }
                else {

                    Application.instance.playerData.isPlayWhenAudioGain = false
                }
            }

            AudioManager.AUDIOFOCUS_LOSS -> {

                Logger.i("[PlayerBackgroundService : onAudioFocusChange] Foco: Loss")

                if( playerIsPlaying() ) {

                    Application.instance.playerData.isPlayWhenAudioGain = true

                    playerPause()
                }
                else {

                    Application.instance.playerData.isPlayWhenAudioGain = false
                }
            }

            AudioManager.AUDIOFOCUS_GAIN -> {

                Logger.i("[PlayerBackgroundService : onAudioFocusChange] Foco: Gain")

                // The flag is cleared before resuming so a repeated gain does nothing.
                if ( Application.instance.playerData.isPlayWhenAudioGain ) {

                    Application.instance.playerData.isPlayWhenAudioGain = false

                    playerContinue()
                }
            }

            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT -> {

                Logger.i("[PlayerBackgroundService : onAudioFocusChange] Foco: Gain Transient")

                if ( Application.instance.playerData.isPlayWhenAudioGain ) {

                    Application.instance.playerData.isPlayWhenAudioGain = false

                    playerContinue()
                }
            }
        }
    }
    //endregion

    /**
     * Realiza o carregamento da imagem de capa do produto.
     */
    private fun loadProductCoverImage() {
        // Loads the cover for the current catalog item or radio channel on the IO dispatcher. The
        // bitmap is stored in playerData, the sticky cover event is posted, and the session and
        // notification are refreshed on the main thread. A failed download returns an error
        // result, so the SuccessResult cast throws and the catch only logs it; the cover then
        // stays empty.
        launch(Dispatchers.IO) {
            Logger.d("[PlayerBackgroundService : loadProductCoverImage]")

            try {
                if (Application.instance.playerData.isCatalogItem) {
                    if (Application.instance.playerData.product == null) {
                        Logger.e("[PlayerBackgroundService : loadProductCoverImage] Imagem produto não carregada, pois o produto é inválido")
                        return@launch
                    }

                    val product = Application.instance.playerData.product!!

                    // The image URL is sized to the player's cover dimensions; an empty URL ends
                    // the load.
                    val productImageUrl = AppUtil.getImageUrlFromNameAndSize(
                        product.catalogId,
                        product.catalogType,
                        product.coverImage,
                        Kite.dimension.get(R.dimen.player_cover_image_width).toInt(),
                        Kite.dimension.get(R.dimen.player_cover_image_height).toInt()
                    )

                    if (productImageUrl.isEmpty()) {
                        Logger.e("[PlayerBackgroundService : loadProductCoverImage] Imagem produto não carregada, pois a URL da imagem é inválida")
                        return@launch
                    }

                    Logger.i("[PlayerBackgroundService : loadProductCoverImage] Carregando imagem do produto ($productImageUrl)...")

                    val imageLoader = ImageLoader(applicationContext)
                    // allowHardware(false) makes coil return a software bitmap rather than a
                    // hardware one.
                    val imageRequest = ImageRequest.Builder(applicationContext)
                        .data(productImageUrl)
                        .allowHardware(false)
                        .error(R.drawable.ic_product_placeholder)
                        .placeholder(R.drawable.ic_product_placeholder)
                        .build()

                    // Efetua download da imagem.
                    val result = (imageLoader.execute(imageRequest) as SuccessResult).drawable
                    // The cast expects a BitmapDrawable; any other kind throws and is logged by
                    // the catch.
                    val bitmap = (result as BitmapDrawable).bitmap

                    // Aqui a imagem de capa do produto é transformada em um bitmap.
                    Application.instance.playerData.coverImageBitmap = bitmap
                    Application.instance.playerData.isCoverImageBitmapLoaded = true

                    notifyEventPlayerCoverImageChanged()

                    // Session and notification updates switch to the main thread.
                    withContext(Dispatchers.Main) { onProductCoverImageLoaded(this@PlayerBackgroundService) }
                } else if (Application.instance.playerData.isRadio) {
                    val radioChannel = Application.instance.playerData.radioChannel!!
                    val productImageUrl = UtilKotlin.getRadioImageUrlWhitDensityDefault(radioChannel.thumbnail, "THUMBNAIL")
                    if (productImageUrl.isEmpty()) {
                        Logger.e("[PlayerBackgroundService : loadProductCoverImage] Imagem produto não carregada, pois a URL da imagem é inválida")
                        return@launch
                    }

                    Logger.i("[PlayerBackgroundService : loadRadioChannelCoverImage] Carregando imagem do radioChannel ($productImageUrl)...")

                    val imageLoader = ImageLoader(applicationContext)
                    val imageRequest = ImageRequest.Builder(applicationContext)
                        .data(productImageUrl)
                        .allowHardware(false)
                        .error(R.drawable.ic_product_placeholder)
                        .placeholder(R.drawable.ic_product_placeholder)
                        .build()

                    // Efetua download da imagem.
                    val result = (imageLoader.execute(imageRequest) as SuccessResult).drawable
                    val bitmap = (result as BitmapDrawable).bitmap

                    // Aqui a imagem de capa do produto é transformada em um bitmap.
                    Application.instance.playerData.coverImageBitmap = bitmap
                    Application.instance.playerData.isCoverImageBitmapLoaded = true

                    notifyEventPlayerCoverImageChanged()

                    withContext(Dispatchers.Main) { onRadioCoverImageLoaded(this@PlayerBackgroundService) }
                } else if (Application.instance.playerData.isNewsItem) {
                    //TODO: Falta implementação para News item
                }
            } catch (ex: Exception) {
                Logger.e("[PlayerBackgroundService : loadProductCoverImage] Erro ao tentar baixar a imagem do produto (${ex.message})")
            }
        }
    }

    /**
     * Notifica que a imagem de capa foi definida.
     */
    private fun notifyEventPlayerCoverImageChanged() {
        // Posted sticky, so a screen that subscribes later still receives the last cover. Nothing
        // is posted while no bitmap is held.
        val coverImageBitmap = Application.instance.playerData.coverImageBitmap
        if (coverImageBitmap != null) {
            EventBus.getDefault().postSticky(
                EventPlayerCoverImageChanged(
                    coverImageBitmap,
                    Application.instance.playerData.isCoverImageBitmapLoaded
                )
            )
        }
    }

    /**
     * Runs on the main thread once the product cover is in playerData: the session metadata takes
     * it as artwork and the notification as its large icon.
     */
    private fun onProductCoverImageLoaded(service: PlayerBackgroundService) {
        Logger.d("[PlayerBackgroundService : onProductCoverImageLoaded]")
        service.updateSessionData()
        service.updatePlayerNotification()
    }

    /**
     * Radio has no session metadata (updateSessionData clears it without a product), so only the
     * notification takes the channel image.
     */
    private fun onRadioCoverImageLoaded(service: PlayerBackgroundService) {
        Logger.d("[PlayerBackgroundService : onRadioCoverImageLoaded]")
        service.updatePlayerNotification()
    }

    /**
     * Counts down selectedTimeToSleep milliseconds in one-second ticks, posting the remaining time
     * on each tick and pausing at the end. Any earlier countdown is cancelled first, so only one
     * runs. Example: 900000 ms gives about 900 ticks and a pause after 15 minutes. It is created
     * from onStartCommand on the main thread, where its callbacks arrive.
     */
    private fun startSleepTimer() {
        Logger.i("[PlayerBackgroundService : startSleepTimer] Timer de sleep iniciado")
        Application.instance.playerData.sleepTimer?.cancel()
        Application.instance.playerData.sleepTimer =
            object : CountDownTimer(Application.instance.playerData.selectedTimeToSleep, 1000) {

                override fun onTick(millisUntilFinished: Long) {
                    val event = EventSleepTimerChanged(
                        Application.instance.playerData.selectedTimeToSleep,
                        millisUntilFinished,
                        true
                    )
                    EventBus.getDefault().post(event)
                }

                override fun onFinish() {
                    playerPause()
                    EventBus.getDefault().post(EventSleepTimerChanged(false))
                    Logger.i("[PlayerBackgroundService : startSleepTimer] Timer de sleep terminado")
                }

            }.start()
    }

    /**
     * Cancels the countdown if any, turns off the end-of-chapter option and always posts an
     * inactive timer event, even when nothing was running; playerPause and playerStop call it on
     * every pause and stop.
     */
    private fun cancelSleepTimer() {
        if (Application.instance.playerData.sleepTimer != null) {
            Application.instance.playerData.sleepTimer?.cancel()
            Application.instance.playerData.sleepTimer = null
        }

        Application.instance.playerData.sleepTimeEndChapterActive = false

        // Notifica o cancelamento do timer.
        EventBus.getDefault().post(EventSleepTimerChanged(false))

        Logger.i("[PlayerBackgroundService : cancelSleepTimer] Timer de sleep cancelado")
    }

    /**
     * Does nothing when the now-playing feature is off, matching startNowPlayingTimer, which never
     * starts a poll then.
     */
    private fun cancelNowPlayingTimer() {
        if (!Application.instance.appData.hasRadioNowPlaying) return

        // Limpa os dados do timer de NowPlaying.
        if (Application.instance.playerData.radioNowPlayingTimer != null) {
            Application.instance.playerData.radioNowPlayingTimer?.cancel()
            Application.instance.playerData.radioNowPlayingTimer = null
        }

        Logger.i("[PlayerBackgroundService : cancelNowPlayingTimer] Timer de NowPlaying cancelado")
    }

    /**
     * Polls the song every 5 seconds: it fetches once, then a 5000 ms CountDownTimer whose
     * onFinish calls this method again, chaining until cancelNowPlayingTimer cancels the current
     * link.
     */
    private fun startNowPlayingTimer() {
        if (!Application.instance.appData.hasRadioNowPlaying) {
            Logger.i("[PlayerBackgroundService : startNowPlayingTimer] Radio NowPlaying data is disabled")
            return
        }

        getInfoNowPlaying()

        Application.instance.playerData.radioNowPlayingTimer = object : CountDownTimer(5000, 1000) {

            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() = startNowPlayingTimer()

        }.start()
    }

    /**
     * Obtém a lista de programas tocados no (radioChannelItem) player.
     */
    private fun getInfoNowPlaying() {
        // Launches one fetch for the current channel on the IO dispatcher; without a channel or
        // with the feature off nothing happens.
        if (!Application.instance.appData.hasRadioNowPlaying) return

        val radio = Application.instance.playerData.radioChannel

        if (radio != null) {
            launch(Dispatchers.IO) { fetchNowPlayingInfo(radio) }
        }
    }

    /**
     * Runs on the IO dispatcher. The song now playing is read from the stream's own ICY metadata:
     * the stream is opened asking for metadata, the audio bytes up to the first metadata block
     * are skipped and its StreamTitle ("artist - song") is split into artist and song. Streams
     * that send no metadata leave the current song as it is.
     */
    private fun fetchNowPlayingInfo(radio: RadioChannel) {
        val streamUrl = radio.streamUrl
        if (streamUrl.isNullOrEmpty()) return

        var connection: HttpURLConnection? = null

        try {
            // Request properties must be set before the first header read, because
            // getHeaderFieldInt opens the connection.
            connection = URL(streamUrl).openConnection() as HttpURLConnection
            connection.connectTimeout = DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS
            connection.readTimeout = DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS
            connection.setRequestProperty("User-Agent", "Brisatia Player")
            connection.setRequestProperty("Icy-MetaData", "1")

            // icy-metaint is the number of audio bytes between two metadata blocks.
            val metaInterval = connection.getHeaderFieldInt("icy-metaint", 0)
            // A stream that does not answer with a positive icy-metaint has no in-band titles.
            if (metaInterval <= 0) {
                Logger.w("[PlayerBackgroundService : fetchNowPlayingInfo] O stream não envia metadados (${radio.id})")
                return
            }

            val input = DataInputStream(connection.inputStream)
            // Example: with icy-metaint 16000, the first 16000 audio bytes are read and discarded
            // to reach the metadata block.
            input.readFully(ByteArray(metaInterval))

            // The length byte counts blocks of 16 bytes; a zero length carries no title.
            val metadataLength = input.readUnsignedByte() * 16
            // Example: a length byte of 2 means 32 bytes of metadata.
            if (metadataLength == 0) return

            val metadataBytes = ByteArray(metadataLength)
            input.readFully(metadataBytes)
            // The NUL padding at the end of the block is trimmed.
            val metadata = String(metadataBytes, Charsets.UTF_8).trimEnd('\u0000')

            // Example: StreamTitle='Some Artist - Some Song'; gives artist "Some Artist" and title
            // "Some Song"; a title without " - " becomes the song with an empty artist. No
            // StreamTitle ends the fetch.
            val streamTitle = Regex("StreamTitle='(.*?)';").find(metadata)?.groupValues?.get(1) ?: return
            val separatorIndex = streamTitle.indexOf(" - ")
            val songArtist = if (separatorIndex >= 0) streamTitle.substring(0, separatorIndex).trim() else ""
            val songTitle = if (separatorIndex >= 0) streamTitle.substring(separatorIndex + 3).trim() else streamTitle.trim()

            // Results are applied on the main thread, where playerData and the notification are
            // updated.
            launch(Dispatchers.Main) {
                // The answer of a channel that is no longer playing is dropped.
                if (Application.instance.playerData.radioChannel?.id != radio.id) return@launch

                // Unchanged song data stops here, so the notification is not rebuilt every 5
                // seconds.
                if (songTitle == Application.instance.playerData.radioSongTitle && songArtist == Application.instance.playerData.radioSongArtist) return@launch

                Application.instance.playerData.radioSongTitle = songTitle
                Application.instance.playerData.radioSongArtist = songArtist

                Logger.i("[PlayerBackgroundService : fetchNowPlayingInfo] Tocando agora: $songArtist - $songTitle")

                EventBus.getDefault().post(EventNowPlayingChanged())
                updatePlayerNotification()
            }
        } catch (ex: Exception) {
            Logger.e("[PlayerBackgroundService : fetchNowPlayingInfo] Erro ao obter os dados do NowPlaying (${ex.message})")
        } finally {
            // The connection is closed whatever happened, which also ends the stream download.
            connection?.disconnect()
        }
    }

    /**
     * Realiza a liberação dos recursos
     */
    private fun terminatePlayer() {
        // Full teardown, reached from TERMINATE, task removal and onDestroy. Playback is stopped
        // first so its pause and listened range are stored, then focus is abandoned, TERMINATED is
        // announced, and the session, timer, audio manager, call listener and player are released.
        // onDestroy runs it again after TERMINATE's stopSelf, so each step must cope with parts
        // already released; the destroy helpers check or null their references.
        Logger.d("[PlayerBackgroundService : terminatePlayer] Player destruído")

        // Cancela timers
        cancelSleepTimer()

        // Para a reprodução
        playerStop()

        // Destrói serviço de áudio
        removeAudioFocus()
        setPlayerStateAndNotify(PlayerStateEnum.TERMINATED)
        destroyMediaSession()
        destroyPlayerTimer()
        destroyAudioManager()
        destroyTelephonyManager()
        destroyPlayer()
        resetPlayer()
        removePlayerNotification()

        // Atualiza estado do serviço para ser finalizado corretamente.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            stopForeground(true)
        }

        try {
            // Failures while unsubscribing from engine events are ignored.
            playbackSubscription?.unsubscribe()
        } catch (e: Exception) {
        }
    }

    /**
     * Marca que uma reprodução foi iniciada para o atual produto.
     */
    private fun setFirstPlayForCurrentProduct() {
        // Only marks the flag while nothing plays, so a running playback is not restarted by the
        // next PLAY.
        if (!playerIsPlaying()) Application.instance.playerData.isFirstPlayForCurrentProduct = true
    }

    /**
     * Seta a nova origem da reprodução do player.
     * O parâmetro actionPlaySource deve corresponder a um índice do ActionPlaySourceEnum,
     * caso contrário o valor padrão será PLAYER_FRAGMENT.
     */
    private fun setNewActionPlaySource(actionPlaySourceToPlay: Int) {
        // Example: an ordinal inside the enum's range selects that value; a negative ordinal or
        // one equal to the number of values falls back to PLAYER_FRAGMENT.
        if (actionPlaySourceToPlay >= 0 && actionPlaySourceToPlay < ActionPlaySourceEnum.values().size) {
            Logger.d("[PlayerBackgroundService : setNewActionPlaySource] Nova origem definida: $actionPlaySourceToPlay")
            Application.instance.playerData.actionPlaySource = ActionPlaySourceEnum.values()[actionPlaySourceToPlay]
        } else {
            Logger.d("[PlayerBackgroundService : setNewActionPlaySource] Nova origem definida: " + ActionPlaySourceEnum.PLAYER_FRAGMENT.ordinal)
            Application.instance.playerData.actionPlaySource = ActionPlaySourceEnum.PLAYER_FRAGMENT
        }
    }

    /**
     * Realiza o carregamento dos bookmarks remotos.
     */
    private fun loadRemoteBookmarkList() {
        // Starts a remote bookmark refresh for the current catalog item; news and radio have none,
        // and invalid product data stops it.
        Logger.d("[PlayerBackgroundService : loadRemoteBookmarkList]")

        // Se o produto for item de catálogo faz a validação
        if (Application.instance.playerData.isCatalogItem) {
            if (!hasValidProductData()) {
                Logger.e("[PlayerBackgroundService : loadRemoteBookmarkList] Product informations is invalid.")
                return
            }
        } else if (Application.instance.playerData.isNewsItem) {
            return
        } else if (Application.instance.playerData.isRadio) {
            return
        }

        Logger.d(
            String.format(
                Locale.getDefault(),
                "[PlayerBackgroundService : loadRemoteBookmarkList] Loading bookmarks for product (%d | %s)...",
                Application.instance.playerData.catalogId,
                Application.instance.playerData.catalogType
            )
        )

        launch(Dispatchers.IO) { fetchRemoteBookmarks() }
    }

    /**
     * Runs on the IO dispatcher. The remote bookmarks of the current product are merged into the
     * local repository, which the bookmark list reads; a failed request leaves the local list as
     * it was.
     */
    private fun fetchRemoteBookmarks() {
        val catalogId = Application.instance.playerData.catalogId
        // The catalog id and type are read when the job runs on the IO dispatcher, and an unset
        // type becomes an empty string.
        val catalogType = Application.instance.playerData.catalogType ?: ""

        if (!Utils.isNetworkAvailable()) {
            Logger.w("[PlayerBackgroundService : fetchRemoteBookmarks] Sem acesso a internet")
            return
        }

        // updateAll sends the catalog and token; on success the local list is read again only to
        // log its size.
        val data = BookmarkSystemService.updateAll(catalogId, catalogType, CustomerHelper.getToken())

        if (data.response != null && data.response.success) {
            val bookmarks = BookmarkRepository.findAllByCatalogIdOrderByBookmarkedAt(catalogId, false)
            Logger.i("[PlayerBackgroundService : fetchRemoteBookmarks] Bookmarks loaded for product ($catalogId | $catalogType): ${bookmarks.size}")
        } else {
            Logger.e("[PlayerBackgroundService : fetchRemoteBookmarks] Error loading bookmarks for product ($catalogId | $catalogType): ${data.response?.message}")
        }
    }

    /**
     * Each constant travels in intents as a Serializable enum, which Java serializes by constant
     * name, and showPlayerNotification also uses these names as intent actions; renaming a
     * constant makes intents already created with the old name unreadable.
     */
    enum class Action {
        START, SAVE, PLAY, PAUSE, STOP, NEXT, FORWARD, PREVIOUS, REWIND, STATUS, CONTINUE_STARTING, CONTINUE_STARTING_FROM_PAUSE, TOGGLE, PLAYER_DATA, GO_TO_CHAPTER_AND_TIME, GO_TO_CHAPTER_ID_AND_TIME, GO_TO_PROGRESS, GO_TO_POSITION, SHOW_SEEK_TIME, TERMINATE, LOAD,
        START_SLEEP_TIMER, CANCEL_SLEEP_TIMER, MEDIA_SESSION_HANDLE_INTENT, RESET, MY_SPIN_CONNECTED, MY_SPIN_DISCONNECTED, CHANGE_PLAYBACK_SPEED, ON_APP_IS_IN_BACKGROUND,
        RELOAD_COVER_IMAGE, START_FOR_NEWS_ITEM_LIST, START_FOR_RADIO, START_FOR_NEWS_FULL_SHELF,
    }

    /**
     * Stores an "audience" event for the current product, then sends it on the IO dispatcher; the
     * row is inserted first so the sent event carries the id EventRepository assigned. A
     * daily-reproduce analytics event follows. playerData.product must be set.
     */
    private fun saveAudience() {
        Logger.i("[PlayerBackgroundService : saveAudience]")

        val data = HashMap<String, String>()
        data["token"] = CustomerHelper.getToken()
        data["catalog-id"] = Application.instance.playerData.product!!.catalogId.toString()
        data["event-at"] = DateTime.getCurrentTimestampInSecondsAsString()

        // store the event locally first, then hand it over on the IO dispatcher
        var event = EventHelper.createWithData("audience", data)
        val eventId = EventRepository.insert(event)
        event = EventHelper.changeId(event, eventId)

        launch(Dispatchers.IO) {
            EventSystemService.send(event)
        }

        Application.instance.playerData.product?.let { product ->
            val referenceProduct = ReferenceProduct(product.catalogId, product.catalogType, product.title, product.analyticsCategoryName, product.analyticsSubcategoryName)
            AppEvents.onDailyReproduce(referenceProduct, Application.instance.appData.referenceUtm)
        }
    }

    /**
     * Same flow for news as a "news-audience" event with the news item id and type audio; the
     * news-reproduce analytics event is added when an item is held.
     */
    private fun saveAudienceForNews() {
        Logger.i("[PlayerBackgroundService : saveAudienceForNews]")

        val data = HashMap<String, String>()
        data["token"] = CustomerHelper.getToken()
        data["news-item-id"] = Application.instance.playerData.newsItemId.toString()
        data["news-audience-type"] = "audio"
        data["event-at"] = DateTime.getCurrentTimestampInSecondsAsString()

        // store the event locally first, then hand it over on the IO dispatcher
        var event = EventHelper.createWithData("news-audience", data)
        val eventId = EventRepository.insert(event)
        event = EventHelper.changeId(event, eventId)

        launch(Dispatchers.IO) {
            EventSystemService.send(event)
        }

        Application.instance.playerData.newsItem?.let { newsItem ->
            val referenceProduct = ReferenceProduct(newsItem.newsItemId, "news", newsItem.title, "", "")
            AppEvents.onDailyReproduce(referenceProduct, Application.instance.appData.referenceUtm)
        }

        if (Application.instance.playerData.newsItem != null) {
            AppEvents.onNewsReproduce()
        }
    }

    /**
     * Same flow for radio as a "radio-audience" event keyed by radioChannelId; the analytics
     * events take the channel title and category.
     */
    private fun saveAudienceForRadio() {
        Logger.i("[PlayerBackgroundService : saveAudienceForRadio]")

        val data = HashMap<String, String>()
        data["token"] = CustomerHelper.getToken()
        data["channel-id"] = Application.instance.playerData.radioChannelId.toString()
        data["event-at"] = DateTime.getCurrentTimestampInSecondsAsString()

        // store the event locally first, then hand it over on the IO dispatcher
        var event = EventHelper.createWithData("radio-audience", data)
        val eventId = EventRepository.insert(event)
        event = EventHelper.changeId(event, eventId)

        launch(Dispatchers.IO) {
            EventSystemService.send(event)
        }

        Application.instance.playerData.radioChannel?.let { radioChannel ->
            val referenceProduct = ReferenceProduct(radioChannel.id, "radio", radioChannel.title, "", "")
            AppEvents.onDailyReproduce(referenceProduct, Application.instance.appData.referenceUtm)
        }

        Application.instance.playerData.radioChannel?.let { radioChannel ->
            AppEvents.onRadioReproduce(radioChannel.categoryTitle, radioChannel.title)
        }
    }

    /**
     * Binding is not offered; the service is controlled only through start intents.
     */
    override fun onBind(intent: Intent): IBinder? {
        Logger.d("[PlayerBackgroundService : onBind]")
        return null
    }

    /**
     * When the app's task is removed, playback is stopped and the service ends as it would on
     * TERMINATE.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        Logger.d("[PlayerBackgroundService : onTaskRemoved]")

        onActionTerminate(rootIntent)

        super.onTaskRemoved(rootIntent)
    }

    override fun onDestroy() {
        Logger.d("[PlayerBackgroundService : onDestroy]")
        // Teardown also runs when the system destroys the service without a TERMINATE.
        terminatePlayer()

        super.onDestroy()
    }

    /**
     * Requests permanent audio focus and returns true only when it is granted at once. From API 26
     * an AudioFocusRequest that accepts delayed gain is built, so a delayed answer returns false
     * here and onAudioFocusChange later reports the gain. Older releases use the deprecated
     * listener form on STREAM_MUSIC.
     */
    private fun requestAudioFocus(): Boolean{
        var returnValue: Int? = null
        Application.instance.playerData.audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val audioAttributes: AudioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            val audioFocusRequest: AudioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(this)
                    .build()

            // On O and later this request passes focus changes to onAudioFocusChange.
            returnValue = Application.instance.playerData.audioManager?.requestAudioFocus(audioFocusRequest)

        } else {
            @Suppress("DEPRECATION")
            returnValue = Application.instance.playerData.audioManager?.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        }

        return (returnValue != null && returnValue == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
    }

    /**
     * Closes the listened range at the last position the timer recorded, without writing events or
     * resetting counters.
     */
    fun storeConsumptionEnd(){
        val seconds = Application.instance.playerData.playerMediaCurrentPositionInSeconds
        Application.instance.playerData.playerElapsedTimeEndPosition = seconds
    }

    /**
     * Abandons focus with the same attributes and listener as requestAudioFocus; below API 26 the
     * listener alone identifies the request.
     */
    private fun removeAudioFocus(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val audioAttributes: AudioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            val audioFocusRequest: AudioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(this)
                    .build()

            Application.instance.playerData.audioManager?.abandonAudioFocusRequest(audioFocusRequest)
        } else {
            @Suppress("DEPRECATION")
            Application.instance.playerData.audioManager?.abandonAudioFocus(this)
        }
    }

    /**
     * Resumes from a chosen stored pause. REMOTE needs a remote pause with a positive chapterId:
     * it is turned into a local pause, stored and sent, so it becomes the latest pause everywhere,
     * and then played. LOCAL needs a local pause with a positive id. In both, a chapter id missing
     * from playerData.chapters, or an unusable pause, starts chapter 0 at 0.
     */
    fun continueStartingFromPauseSource(pauseSource: PauseSourceEnum) {
        if (pauseSource == PauseSourceEnum.REMOTE && Application.instance.playerData.remotePause != null && Application.instance.playerData.remotePause!!.chapterId > 0) {
            val localPause = LocalPauseHelper.createFromRemotePause(Application.instance.playerData.remotePause, CustomerHelper.getToken())
            savePauseRemote(PauseRepository.add(localPause))

            Application.instance.playerData.localPause = localPause

            val chapterIndexToPlay = ProductChapterHelper.getIndexByChapterIdAndList(Application.instance.playerData.localPause!!.chapterId, Application.instance.playerData.chapters)
            if (chapterIndexToPlay >= 0) {
                if (Application.instance.playerData.isFindawayItem) {
                    playerPrepareToPlayFindaway(chapterIndexToPlay, Application.instance.playerData.localPause!!.time)
                } else {
                    playerPrepareToPlay(chapterIndexToPlay, Application.instance.playerData.localPause!!.time)
                }

            } else {
                playerPlayDefault()
            }
        } else if (pauseSource == PauseSourceEnum.LOCAL && Application.instance.playerData.localPause != null && Application.instance.playerData.localPause!!.id > 0) {
            val chapterIndexToPlay = ProductChapterHelper.getIndexByChapterIdAndList(Application.instance.playerData.localPause!!.chapterId, Application.instance.playerData.chapters)
            if (chapterIndexToPlay >= 0) {
                if (Application.instance.playerData.isFindawayItem) {
                    playerPrepareToPlayFindaway(chapterIndexToPlay, Application.instance.playerData.localPause!!.time)
                } else {
                    playerPrepareToPlay(chapterIndexToPlay, Application.instance.playerData.localPause!!.time)
                }
            } else {
                playerPlayDefault()
            }
        } else {
            playerPlayDefault()
        }
    }

    /**
     * A remote pause needs a positive chapterId and a time of 0 s or more; a time of -1, for
     * example, is rejected.
     */
    private fun isValidRemotePause(pause: RemotePause?): Boolean {
        return !(pause == null || pause.chapterId <= 0 || pause.time < 0)
    }

    /**
     * A local pause needs a stored id above 0 and a time that is not negative.
     */
    private fun isValidLocalPause(pause: LocalPause?): Boolean {
        return !(pause == null || pause.id <= 0 || pause.time < 0)
    }

    /**
     * Catalog data is usable with a product, a positive catalogId and a non-empty catalogType;
     * TextUtils.isEmpty treats null as empty too.
     */
    private fun hasValidProductData(): Boolean {
        if (Application.instance.playerData.product == null) {
            return false
        }

        if (Application.instance.playerData.catalogId <= 0) {
            return false
        }

        if (TextUtils.isEmpty(Application.instance.playerData.catalogType)) {
            return false
        }

        return true
    }

    /**
     * A news item needs the object and a positive id.
     */
    private fun hasValidNewsItemData(): Boolean {
        if (Application.instance.playerData.newsItem == null) {
            return false
        }

        if (Application.instance.playerData.newsItemId <= 0) {
            return false
        }

        return true
    }

    private fun hasValidRadioData(): Boolean {
        return Application.instance.playerData.radioChannel != null;
    }

    /**
     * Fetches the remote pause for the current catalogId; the result is null unless the response
     * reports success and the pause passes isValidRemotePause. It runs in GlobalScope, on its
     * default dispatcher, outside the service's own scope.
     */
    private fun loadRemotePauseAsync(): Deferred<RemotePause?> {
        return GlobalScope.async {
            val pauseLoadResponse = PauseSystemService.load(Application.instance.playerData.catalogId, CustomerHelper.getToken())
            return@async if (pauseLoadResponse.response.success && isValidRemotePause(pauseLoadResponse.remotePause)) {
                pauseLoadResponse.remotePause
            } else {
                null
            }
        }
    }

    /**
     * Completion and errors of the engine event stream are ignored.
     */
    override fun onCompleted() {}

    override fun onError(e: Throwable?) {}

    /**
     * Audio-engine events. Each numeric code is handled as its log line names it: the two end
     * events run playerReachEnd, the listed error codes stop playback and report ERROR, and the
     * paused, preparing, started and stopped events set the matching state. The started event also
     * applies a pending seek, as STATE_READY does for ExoPlayer. Duration and position are copied
     * from every event, whatever its code.
     */
    override fun onNext(event: PlaybackEvent?) {
        if(event != null && event.code != null) {
            when (event.code) {
                50007 -> {
                    Logger.d("[PlayerBackgroundService : onNext] Event: PLAYBACK_BUFFERING_ENDED")
                }
                50006 -> {
                    Logger.d("[PlayerBackgroundService : onNext] Event: PLAYBACK_BUFFERING_STARTED")
                }
                50001 -> {
                    Logger.d("[PlayerBackgroundService : onNext] Event: CHAPTER_PLAYBACK_COMPLETED")
                    playerReachEnd()
                }
                50002 -> {
                    Logger.d("[PlayerBackgroundService : onNext] Event: PLAYBACK_ENDED")
                    playerReachEnd()
                }
                51000,
                51001,
                51018,
                51030,
                51031,
                51032 -> {
                    Logger.d("[PlayerBackgroundService : onNext] Event: ERROR")
                    playerStop()
                    setPlayerStateAndNotify(PlayerStateEnum.ERROR)
                    updateSessionData()
                    removePlayerNotification()
                }
                50003 -> {
                    Logger.d("[PlayerBackgroundService : onNext] Event: PLAYBACK_PAUSED")
                    setPlayerStateAndNotify(PlayerStateEnum.PAUSED)
                }
                50005 -> {
                    Logger.d("[PlayerBackgroundService : onNext] Event: PLAYBACK_PREPARING")
                    setPlayerStateAndNotify(PlayerStateEnum.STARTING)
                }
                50008 -> {
                    Logger.d("[PlayerBackgroundService : onNext] Event: SEEK_COMPLETE")
                }
                50000 -> {
                    Logger.d("[PlayerBackgroundService : onNext] Event: PLAYBACK_STARTED")
                    setPlayerStateAndNotify(PlayerStateEnum.PLAYING)

                    if(Application.instance.playerData.playerSeekToTime >= 0) {
                        playerSeekTo(Application.instance.playerData.playerSeekToTime)
                    }
                }
                50004 -> {
                    Logger.d("[PlayerBackgroundService : onNext] Event: PLAYBACK_STOPPED")
                    setPlayerStateAndNotify(PlayerStateEnum.STOPPED)
                }
            }
        }

        // These copies feed playerGetDuration and playerGetCurrentPosition on the engine path.
        event?.duration?.let {
            Application.instance.playerData.playerMediaDuration = it
        }

        event?.position?.let {
            Application.instance.playerData.playerMediaCurrentPosition = it
        }
    }

    private fun notifyIfFirstListenRadio(){
    }

    /**
     * ExoPlayer listener callbacks that this service does not use, kept as no-ops.
     */
    override fun onIsLoadingChanged(isLoading: Boolean) {}

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}

    override fun onRepeatModeChanged(repeatMode: Int) {}

    override fun onPositionDiscontinuity(newPosition: Player.PositionInfo, oldPosition: Player.PositionInfo, reason: Int) {}
}
