package br.com.brisatia.ubookapp.backgroundservice

import android.app.Service
import android.content.Intent
import android.media.AudioManager
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ActionPlaySourceEnum
import br.com.brisatia.ubookapp.enums.PlayerStateEnum
import br.com.brisatia.ubookapp.utils.AppUtil
import com.google.android.exoplayer2.Player
import com.brisatia.domain.NewsItem
import com.brisatia.domain.RadioChannel
import com.brisatia.systemservice.MyNewsSystemService
import com.brisatia.util.Logger
import io.audioengine.mobile.PlaybackEvent
import kotlinx.coroutines.CoroutineScope
import rx.Observer
import java.util.Locale

// This file shows part 3 of 12 of the PlayerBackgroundService class. This part holds the
// private playback helpers that prepare and load a radio channel, a product, a news item
// and a full news shelf for the player. The members it uses from other parts are:
//   private fun playerPlay(fileToPlay: String, startFromTime: Int)
//   private fun setPlayerStateAndNotify(newPlayerState: PlayerStateEnum)
//   private fun showPlayerNotification()
//   private fun removePlayerNotification()
//   private fun resetPlaybackSpeed()
//   fun updateSessionData()
//   private fun loadProductCoverImage()
//   private fun notifyEventPlayerCoverImageChanged()
//   private fun cancelNowPlayingTimer()
//   private fun startNowPlayingTimer()
//   private fun setNewActionPlaySource(actionPlaySourceToPlay: Int)
//   private fun saveAudienceForRadio()
class PlayerBackgroundService : Service(), CoroutineScope, Player.Listener, AudioManager.OnAudioFocusChangeListener, Observer<PlaybackEvent> {

   private fun playerPrepareToPlayRadio(startFromTime: Int) {
        Logger.i("[PlayerBackgroundService : playerPrepareToPlayRadio]")

        // The caller must have stored a radio channel in playerData before this runs; a null
        // channel throws here rather than taking the ERROR path below.
        val radioChannel = Application.instance.playerData.radioChannel!!

        // A channel without a stream URL cannot be played, so the player is put in ERROR, the
        // session is refreshed and the notification removed before returning; nothing is saved as
        // the last product.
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

        val radioChannel1 = Application.instance.playerData.radioChannel!!
        // Records the radio as the last item played: every product and news field is sent as zero
        // or empty and only the channel id is filled.
        AppUtil.setAndNotifyLastProduct(0, "", 0, "", 0, radioChannel1.id)

        //---------------------------------------------------------------------
        //  Start Timer
        //---------------------------------------------------------------------

        cancelNowPlayingTimer()
        // Any running now-playing timer is cancelled first so that only one timer runs for the new
        // stream.
        startNowPlayingTimer()

        //--------------------------------------------------

        val radioChannel2 = Application.instance.playerData.radioChannel!!
        val streamUrl = radioChannel2.streamUrl

        // A radio stream is never a downloaded chapter, so the flag is cleared before play starts.
        Application.instance.playerData.playingChapterDownloaded = false

        // Audience is saved before playerPlay is called, so it is recorded even if playback later
        // fails.
        saveAudienceForRadio()

        Logger.d(String.format(Locale.getDefault(), "[PlayerBackgroundService : playerPrepareToPlayRadio] Ready to play remote file: %s | %d", streamUrl, startFromTime))

        //--------------------------------------------------

        playerPlay(streamUrl!!, startFromTime)
    }

    /**
     * Loads a catalog product into the shared player state from intent extras, clears every news
     * and radio field, resets cover and progress markers, and shows the player in STARTING with a
     * notification. Playback itself is not started here.
     */
    private fun playerLoadNewProduct(intent: Intent) {
        Logger.d("[PlayerBackgroundService : playerLoadNewProduct]")

        // A missing chapterIndex extra gives -1; it is stored unchanged, with no range check here.
        val chapterIndex = intent.getIntExtra("chapterIndex", -1)
        val previewMode = intent.getBooleanExtra("previewMode", false)
        // When no source is given, the ordinal of PLAYER_FRAGMENT is used, so the enum order must
        // stay stable for this default to keep its meaning.
        val actionPlaySource = intent.getIntExtra("actionPlaySource", ActionPlaySourceEnum.PLAYER_FRAGMENT.ordinal)
        val listId = intent.getLongExtra("listId", 0)

        // Without a product there is nothing to load; the state becomes ERROR and the earlier
        // playerData values are left as they were.
        if (Application.instance.playerData.product == null) {
            Logger.e("[PlayerBackgroundService : playerLoadNewProduct] O produto informado é inválido")
            setPlayerStateAndNotify(PlayerStateEnum.ERROR)
            updateSessionData()
            return
        }

        Application.instance.playerData.chapterIndex = chapterIndex
        // Copies the catalog id and type from the product already stored in playerData; the caller
        // must set the product before sending this intent, or the null check above ends the load
        // in ERROR.
        Application.instance.playerData.catalogId = Application.instance.playerData.product!!.catalogId
        Application.instance.playerData.catalogType = Application.instance.playerData.product!!.catalogType
        Application.instance.playerData.newsItem = null
        Application.instance.playerData.newsItemId = 0
        Application.instance.playerData.radioChannel = null
        Application.instance.playerData.radioChannelId = 0
        Application.instance.playerData.newsItemList = null
        Application.instance.playerData.newsItemIndex = 0
        Application.instance.playerData.isFullNewsShelf = false
        Application.instance.playerData.isPreviewMode = previewMode
        Application.instance.playerData.coverImageBitmap = null
        Application.instance.playerData.isCoverImageBitmapLoaded = false
        // -1.0 and -1 act as "nothing saved yet" and "no pending seek" markers for the new item.
        Application.instance.playerData.lastProgressIndexSaved = -1.0
        Application.instance.playerData.playingChapterDownloaded = false
        Application.instance.playerData.playerSeekToTime = -1
        Application.instance.playerData.listId = listId

        // Listeners hear about the cover change right after the bitmap is cleared, so they drop
        // the previous item's cover before the new one has loaded.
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
        // The session data is refreshed after the state change so that it carries STARTING and the
        // new item.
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
     * Prepares the player state for one news item chosen by index. The item and its id are cleared
     * here and the index is kept for later lookup. Unlike the product load, the news item list is
     * not cleared.
     */
    private fun playerLoadNewForNewsItem(intent: Intent) {
        Logger.d("[PlayerBackgroundService : playerLoadNewForNewsItem]")

        // A missing newsItemIndex extra gives -1, and that value is stored as is.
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
        Application.instance.playerData.playingChapterDownloaded = false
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
        // The session is refreshed with STARTING before the notification is shown, the same order
        // used for products.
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
     * Loads a radio channel by id into the player state and clears the product and news fields.
     * The song title and artist are reset to empty so no text from an earlier stream is shown.
     * playerData.radioChannel itself is not assigned here.
     */
    private fun playerLoadRadio(intent: Intent) {
        Logger.d("[PlayerBackgroundService : playerLoadRadio]")

        // A missing radioChannelId extra gives 0.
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
        Application.instance.playerData.playingChapterDownloaded = false
        Application.instance.playerData.playerSeekToTime = -1
        Application.instance.playerData.listId = listId
        Application.instance.playerData.radioChannelId = radioChannelId
        // The song title and artist are emptied so the notification and session never show
        // metadata from the previous channel.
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
        // The session is refreshed after the state is set to STARTING, matching the other load
        // paths.
        updateSessionData()

        //---------------------------------------------------------------------
        showPlayerNotification()

        //---------------------------------------------------------------------
        //  Updating information about the last RADIO CHANNEL played on this device
        //---------------------------------------------------------------------

        val radioChannel: RadioChannel = Application.instance.playerData.radioChannel!!
        // Reads radioChannel with a non-null assertion. The caller must have stored the channel
        // object, because only the id was set above; a null channel throws here after the
        // notification is already shown.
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
     * Starts the full news shelf from its first entry. Preview mode is always off and
     * isFullNewsShelf is set, which separates this mode from the single news item path.
     */
    private fun playerLoadNewForFullNewsShelf(intent: Intent) {
        Logger.d("[PlayerBackgroundService : playerLoadNewForFullNewsShelf]")

        val actionPlaySource = intent.getIntExtra("actionPlaySource", ActionPlaySourceEnum.PLAYER_FRAGMENT.ordinal)
        val listId = intent.getLongExtra("listId", 0)

        var currentNewsItem: NewsItem? = null
        var currentNewsItemId = 0L

        // An id of 0 asks for the entry after nothing, meaning the first entry of the shelf.
        val myNewsItemToPlay = MyNewsSystemService.getNextByNewsItemId(0)

        //---------------------------------------------------------------------

        if (myNewsItemToPlay.id > 0) {
            currentNewsItem = myNewsItemToPlay.newsItem
            // A positive entry id is trusted to carry a news item; a null one throws here.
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
        Application.instance.playerData.isFullNewsShelf = true
        Application.instance.playerData.isPreviewMode = false
        Application.instance.playerData.coverImageBitmap = null
        Application.instance.playerData.isCoverImageBitmapLoaded = false
        Application.instance.playerData.lastProgressIndexSaved = -1.0
        Application.instance.playerData.playingChapterDownloaded = false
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

}
