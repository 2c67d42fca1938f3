package br.com.brisatia.ubookapp.backgroundservice

import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.PauseSourceEnum
import br.com.brisatia.ubookapp.enums.PlayerStateEnum
import br.com.brisatia.ubookapp.utils.AppEvents
import com.google.android.exoplayer2.Player
import com.brisatia.domain.LocalPause
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.RemotePause
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EventHelper
import com.brisatia.helper.LocalPauseHelper
import com.brisatia.helper.ProductChapterHelper
import com.brisatia.repository.EventRepository
import com.brisatia.repository.PauseRepository
import com.brisatia.systemservice.EventSystemService
import com.brisatia.systemservice.PauseSystemService
import com.brisatia.time.DateTime
import com.brisatia.util.Logger
import io.audioengine.mobile.PlaybackEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import rx.Observer

/**
 * Foreground playback service: takes ExoPlayer callbacks through Player.Listener, audio focus
 * changes through the pre-O listener path, and Findaway playback events through the rx Observer.
 * It runs as a started, unbound service and keeps its state in Application.instance.playerData
 * rather than in fields.
 */
class PlayerBackgroundService : Service(), CoroutineScope, Player.Listener, AudioManager.OnAudioFocusChangeListener, rx.Observer<PlaybackEvent> {

    enum class Action {
        START, SAVE, PLAY, PAUSE, STOP, NEXT, FORWARD, PREVIOUS, REWIND, STATUS, CONTINUE_STARTING, CONTINUE_STARTING_FROM_PAUSE, TOGGLE, PLAYER_DATA, GO_TO_CHAPTER_AND_TIME, GO_TO_CHAPTER_ID_AND_TIME, GO_TO_PROGRESS, GO_TO_POSITION, SHOW_SEEK_TIME, TERMINATE, LOAD,
        START_SLEEP_TIMER, CANCEL_SLEEP_TIMER, MEDIA_SESSION_HANDLE_INTENT, RESET, MY_SPIN_CONNECTED, MY_SPIN_DISCONNECTED, CHANGE_PLAYBACK_SPEED, ON_APP_IS_IN_BACKGROUND,
        RELOAD_COVER_IMAGE, START_FOR_NEWS_ITEM_LIST, START_FOR_RADIO, START_FOR_NEWS_FULL_SHELF,
    }

    private fun saveAudience() {
        Logger.i("[PlayerBackgroundService : saveAudience]")

        val data = HashMap<String, String>()
        data["token"] = CustomerHelper.getToken()
        // The non-null assertion throws if no product is loaded, so this must be called only for
        // catalog products.
        data["catalog-id"] = Application.instance.playerData.product!!.catalogId.toString()
        data["event-at"] = DateTime.getCurrentTimestampInSecondsAsString()

        // store the event locally first, then hand it over on the IO dispatcher
        var event = EventHelper.createWithData("audience", data)
        val eventId = EventRepository.insert(event)
        event = EventHelper.changeId(event, eventId)

        // Only the network send runs off the main thread. The database insert above runs on the
        // caller's thread.
        launch(Dispatchers.IO) {
            EventSystemService.send(event)
        }

        Application.instance.playerData.product?.let { product ->
            val referenceProduct = ReferenceProduct(product.catalogId, product.catalogType, product.title, product.analyticsCategoryName, product.analyticsSubcategoryName)
            AppEvents.onDailyReproduce(referenceProduct, Application.instance.appData.referenceUtm)
        }
    }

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

        // The onNewsReproduce event is sent only when a news item object is present. A valid
        // newsItemId alone is not enough.
        if (Application.instance.playerData.newsItem != null) {
            AppEvents.onNewsReproduce()
        }
    }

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

    override fun onBind(intent: Intent): IBinder? {
        Logger.d("[PlayerBackgroundService : onBind]")
        return null
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        Logger.d("[PlayerBackgroundService : onTaskRemoved]")

        // Removing the app from recents fully terminates playback rather than leaving the service
        // running on its own.
        onActionTerminate(rootIntent)

        super.onTaskRemoved(rootIntent)
    }

    override fun onDestroy() {
        Logger.d("[PlayerBackgroundService : onDestroy]")
        // Player resources are released before super.onDestroy, while the service is still valid.
        terminatePlayer()

        super.onDestroy()
    }

    /**
     * Returns true only when focus is granted right away. Because delayed gain is accepted on O
     * and later, AUDIOFOCUS_REQUEST_DELAYED returns false here. Playback still is not allowed to
     * start on that result.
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
                    .setOnAudioFocusChangeListener {  }
                    .build()

            // On O and later this request has an empty change listener, so focus changes arrive
            // only through the pre-O path's onAudioFocusChange.
            returnValue = Application.instance.playerData.audioManager?.requestAudioFocus(audioFocusRequest)

        } else {
            @Suppress("DEPRECATION")
            returnValue = Application.instance.playerData.audioManager?.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        }

        // A null result means the AudioManager lookup produced nothing, and it is treated as not
        // granted.
        return (returnValue != null && returnValue == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
    }

    fun storeConsumptionEnd(){
        // Records the current position in seconds as the end point of this listening stretch.
        val seconds = Application.instance.playerData.playerMediaCurrentPositionInSeconds
        Application.instance.playerData.playerElapsedTimeEndPosition = seconds
    }

    private fun removeAudioFocus(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val audioAttributes: AudioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            // A fresh request is built here with the same attributes as the one used in
            // requestAudioFocus, rather than reusing that object.
            val audioFocusRequest: AudioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener {  }
                    .build()

            Application.instance.playerData.audioManager?.abandonAudioFocusRequest(audioFocusRequest)
        } else {
            @Suppress("DEPRECATION")
            Application.instance.playerData.audioManager?.abandonAudioFocus(this)
        }
    }

    fun continueStartingFromPauseSource(pauseSource: PauseSourceEnum) {
        // The remote pause is first converted into a local pause and stored, then the stored id is
        // passed on for upload. After that the local copy drives the resume, so both branches
        // resume from a LocalPause.
        if (pauseSource == PauseSourceEnum.REMOTE && Application.instance.playerData.remotePause != null && Application.instance.playerData.remotePause!!.chapterId > 0) {
            val localPause = LocalPauseHelper.createFromRemotePause(Application.instance.playerData.remotePause, CustomerHelper.getToken())
            savePauseRemote(PauseRepository.add(localPause))

            Application.instance.playerData.localPause = localPause

            // A chapter id that is not in the current chapter list gives a negative index. In that
            // case playback falls back to playerPlayDefault instead of failing.
            val chapterIndexToPlay = ProductChapterHelper.getIndexByChapterIdAndList(Application.instance.playerData.localPause!!.chapterId, Application.instance.playerData.chapters)
            if (chapterIndexToPlay >= 0) {
                // Findaway items use a separate prepare path from ExoPlayer items, with the same
                // chapter index and pause time.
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

    private fun isValidRemotePause(pause: RemotePause?): Boolean {
        // A pause is usable only if it has a positive chapter id and a time that is not negative.
        // A time of zero is accepted.
        return !(pause == null || pause.chapterId <= 0 || pause.time < 0)
    }

    private fun isValidLocalPause(pause: LocalPause?): Boolean {
        // A local pause is valid only if it has a positive id and a time that is not negative.
        return !(pause == null || pause.id <= 0 || pause.time < 0)
    }

    /**
     * Every check must pass: a product object, a positive catalogId and a non-empty catalogType.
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
     * Needs both the news item object and a positive newsItemId.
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
     * Runs in GlobalScope, so it is not cancelled when the service is destroyed. It resolves to
     * null when the request fails or the pause fails isValidRemotePause.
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

    override fun onCompleted() {}

    override fun onError(e: Throwable?) {}

    /**
     * Event codes are matched as raw integers. Codes not listed are ignored for state, but their
     * duration and position are still recorded below.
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
                // Every listed error code ends playback the same way: stop, publish ERROR, refresh
                // the session, then drop the notification. The state is set before
                // updateSessionData so the session reflects ERROR.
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

                    // A pending seek is applied only once playback has actually started, because
                    // seeking earlier could be lost while the player is still preparing. A
                    // negative playerSeekToTime means no seek is pending.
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

        // Duration and position are copied from any non-null event, including unknown codes. A
        // null field leaves the previous value untouched.
        event?.duration?.let {
            Application.instance.playerData.playerMediaDuration = it
        }

        event?.position?.let {
            Application.instance.playerData.playerMediaCurrentPosition = it
        }
    }

    private fun notifyIfFirstListenRadio(){
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {}

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}

    override fun onRepeatModeChanged(repeatMode: Int) {}

    override fun onPositionDiscontinuity(newPosition: Player.PositionInfo, oldPosition: Player.PositionInfo, reason: Int) {}
}
