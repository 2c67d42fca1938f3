/*
 * Holds the mutable state of one audio player session: the current target (a catalog product with
 * chapters, a news item list or a radio channel), position and duration counters, timers,
 * notification and media session handles, and the Findaway audio engine. Construction runs reset,
 * which sets the first-play and elapsed-time flags. The getters classify the current item by
 * checking which of product, newsItem and radioChannel are set. The audio engine field stays null
 * until initFindawayWithSession is called.
 */
package br.com.brisatia.ubookapp.data

import android.app.Notification
import android.graphics.Bitmap
import android.media.AudioManager
import android.os.CountDownTimer
import android.support.v4.media.session.MediaSessionCompat
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

import androidx.core.app.NotificationCompat

import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ActionPlaySourceEnum
import br.com.brisatia.ubookapp.enums.PlayerStateEnum

import com.google.android.exoplayer2.ExoPlayer
import com.brisatia.domain.LocalPause
import com.brisatia.domain.NewsItem
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.RadioChannel
import com.brisatia.domain.RemotePause
import com.brisatia.helper.SharedDataHelper
import com.brisatia.util.Logger

import io.audioengine.mobile.AudioEngine
import io.audioengine.mobile.LogLevel

import java.util.ArrayList
import java.util.Timer

class PlayerData {

    var playerState = PlayerStateEnum.TERMINATED
    var listId = 0L
    var catalogId = 0L
    var catalogType: String? = null
    var selectedTimeToSleep : Long = 0
    var forwardValue = 0
    var rewindValue = 0

    //SleepTime Control Variables
    var sleepTimeEndChapterActive = false

    var playbackSpeed = 0f

    var product: Product? = null
    var chapters: ArrayList<ProductChapter>? = null
    var chapterIndex = 0
    var chapterId = 0L
    var isPreviewMode = false
    var audioManager: AudioManager? = null
    var playerNotification: Notification? = null

    var isFirstPlayForCurrentProduct = false
    var isPlayerElapsedTimeNeedStoreStartPosition = false
    var isPlayWhenAudioGain = false
    var isPlayWhenEndCall = false
    var playerMediaCurrentPosition: Long = 0L
    var playerMediaCurrentPositionInSeconds = 0
    var playerMediaCurrentProgress = 0
    var playerMediaDuration: Long = 0L
    var playerMediaDurationInSeconds: Long = 0L
    var isCoverImageBitmapLoaded = false
    var playerElapsedTimeStartPosition = 0
    var playerElapsedTimeEndPosition = 0
    var coverImageBitmap: Bitmap? = null
    var notification: NotificationCompat.Builder? = null
    var currentChapter: ProductChapter? = null
    var isPlayingChapterDownloaded = false
    var lastProgressIndexSaved = 0.0
    var elapsedTime = 0
    var playerSeekToTime = 0
    var newsItem: NewsItem? = null
    var newsItemId = 0L
    var newsItemList: ArrayList<NewsItem>? = null
    var newsItemIndex = 0
    var localPause: LocalPause? = null
    var remotePause: RemotePause? = null
    var player: ExoPlayer? = null
    var playerSeekingTime = false
    var isFullNewsShelf : Boolean = false
    var actionPlaySource: ActionPlaySourceEnum = ActionPlaySourceEnum.PLAYBACK_CONTROLS

    //This variables will be used only for BrisaTia Radio
    var radioNowPlayingTimer: CountDownTimer? = null
    var radioSongTitle: String? = null
    var radioSongArtist: String? = null
    var radioChannelId: Long? = null
    var radioChannel: RadioChannel? = null

    //Time to sleep
    var sleepTimer : CountDownTimer? = null

    //Phone state control varaibles
    var telephonyManager : TelephonyManager? = null
    var phoneStateListener : PhoneStateListener? = null

    var audioEngineFindaway: AudioEngine? = null

    var timer: Timer? = null

    //MediaSession
    var mediaSession: MediaSessionCompat? = null

    //Reset Player Data
    init {
        // The init block comes after every property declaration, so the values reset assigns
        // override the initializers above; for example playerSeekToTime ends at -1 rather than 0.
        reset()
    }

    val isCatalogItem: Boolean get() {
        // A product whose catalogId is null or 0 does not count as a catalog item.
        return product != null && (product?.catalogId ?: 0L) > 0L
    }

    val isFindawayItem: Boolean get() {
        // Preview mode always rules out the Findaway path, even for a catalog product whose engine
        // is "audio-findaway".
        return (isPreviewMode.not() && isCatalogItem && product?.engine == "audio-findaway")
    }

    val isNewsItem: Boolean get() {
        // A news item whose newsItemId is null or 0 does not count, same as the catalog check
        // above.
        return newsItem != null && (newsItem?.newsItemId ?: 0L) > 0L
    }

    val isRadio: Boolean get() {
        // This is true only when product and newsItem are both null, so a leftover product or news
        // item makes a set radioChannel report false.
        return product == null && newsItem == null && radioChannel != null
    }

    val safeCatalogType: String get() {
        // Returns an empty string when catalogType is null, so callers never need a null check.
        return catalogType ?: ""
    }

    fun isAudioEngineFindawayInitalized(): Boolean {
        // This only reports whether initFindawayWithSession has run; reset never clears
        // audioEngineFindaway.
        return audioEngineFindaway != null
    }

    private fun reset() {
        playerSeekToTime = -1
        elapsedTime = 0
        isFirstPlayForCurrentProduct = true
        isPlayingChapterDownloaded = false
        isCoverImageBitmapLoaded = false
        playerElapsedTimeStartPosition = 0
        // Tells the next playback to record playerElapsedTimeStartPosition before it counts
        // elapsed time.
        isPlayerElapsedTimeNeedStoreStartPosition = true
    }

    fun initFindawayWithSession(sessionId: String, store : Boolean) {
        // With store false, the session id is used for this engine but is not written through
        // SharedDataHelper.
        if(store){
            SharedDataHelper.setFindawaySession(sessionId)
        }
        // Each call builds a new engine with the application instance and error-level logging, and
        // replaces any earlier reference.
        audioEngineFindaway = AudioEngine.init(
            Application.instance,
            sessionId,
            LogLevel.ERROR
        )
        Logger.d("[PlayerData : initFindawayWithSession] Findaway audio engine was initialized")
    }
}
