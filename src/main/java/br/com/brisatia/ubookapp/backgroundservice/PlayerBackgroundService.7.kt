package br.com.brisatia.ubookapp.backgroundservice

import android.app.Service
import android.content.Intent
import android.media.AudioManager
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.ParcelableUtil
import com.google.android.exoplayer2.Player
import com.brisatia.domain.LocalPause
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.PauseRepository
import com.brisatia.time.DateTime
import com.brisatia.util.Logger
import io.audioengine.mobile.PlaybackEvent
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import rx.Observer

// This file shows part 7 of 12 of the PlayerBackgroundService class. This part handles the
// start command dispatch to the player actions, player timer and pause saving, and the
// teardown of the player, timer and media session.
//
// Members used here and declared in other parts:
//   private fun onActionStart(intent: Intent?)
//   private fun onActionStartForNewsItemList(intent: Intent?)
//   private fun onActionStartRadio(intent: Intent?)
//   private fun onActionStartForNewsFullShelf(intent: Intent?)
//   private fun onActionLoad(intent: Intent?)
//   private fun onActionSave()
//   private fun onActionPlay(intent: Intent?)
//   private fun onActionPause()
//   private fun onActionStop()
//   private fun onActionNext()
//   private fun onActionForward(intent: Intent?)
//   private fun onActionPrevious()
//   private fun onActionRewind(intent: Intent?)
//   private fun onActionStatus()
//   private fun onActionContinueStarting(intent: Intent?)
//   private fun onActionToggle(intent: Intent?)
//   private fun onActionPlayerData(intent: Intent?)
//   private fun onActionGoToChapterAndTime(intent: Intent?)
//   private fun onActionGoToChapterIdAndTime(intent: Intent?)
//   private fun onActionGoToProgress(intent: Intent?)
//   private fun onActionGoToPosition(intent: Intent?)
//   private fun onActionShowSeekTime(intent: Intent?)
//   private fun onActionContinueStartingFromPause(intent: Intent?)
//   private fun onActionTerminate(intent: Intent?)
//   private fun onActionStartSleepTimer(intent: Intent?)
//   private fun onActionCancelSleepTimer()
//   private fun onActionOnAppIsInBackground()
//   private fun onActionMediaSessionHandleIntent(intent: Intent?)
//   private fun onActionReset()
//   private fun onActionChangePlaybackSpeed(intent: Intent?)
//   private fun onActionReloadCoverImage()
//   internal fun playerIsPlaying(): Boolean
//   private fun playerIsPaused(): Boolean
//   private fun showPlayerNotification()
//   private fun hasValidProductData(): Boolean
//   enum class Action
//   companion object
class PlayerBackgroundService : Service(), CoroutineScope, Player.Listener, AudioManager.OnAudioFocusChangeListener, Observer<PlaybackEvent> {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.d("[PlayerBackgroundService : onStartCommand]")

        intent?.let{
            // A missing or unreadable "action" extra skips the dispatch below, but the
            // notification is still shown and the service still returns START_STICKY.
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

        // This runs for every start command, including a null intent or an unknown action, so the
        // notification is refreshed after each command.
        showPlayerNotification()
        // START_STICKY asks the system to recreate the service after it is killed. The intent it
        // is recreated with may be null, which is why the null intent is handled above.
        return Service.START_STICKY
    }

    private fun startPlayerTimer(){
        Logger.d("[PlayerBackgroundService : startPlayerTimer]")

        // At most one timer exists at a time. Calling this again while a timer is set does
        // nothing, so repeated starts never stack ticks.
        if(Application.instance.playerData.timer != null)
            return

        Logger.d("[PlayerBackgroundService : startPlayerTimer] Novo timer")

        Application.instance.playerData.timer = Timer()

        // The timer ticks every 1000 ms, starting at once. Each tick runs on the Timer's own
        // thread and hands the work to the main dispatcher, so playerTimerRun always runs on the
        // main thread.
        Application.instance.playerData.timer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                launch(Dispatchers.Main) {
                    Application.instance.playerTimerRun(this@PlayerBackgroundService)
                }
            }
        }, 0, 1000)
    }

    /**
     * No pause is saved in preview mode. While playing, a pause is always recorded. While paused,
     * one is recorded only if ignorePauseState is false. In any other state nothing is saved.
     */
    internal fun createNewPause(ignorePauseState : Boolean){
        Logger.d("[PlayerBackgroundService : createNewPause]")

        if(Application.instance.playerData.isPreviewMode)
            return

        //Aqui entramos no escopo do áudio tocando
        if(playerIsPlaying()) {

            // Criar um novo registro de pausa se estiver tocando um livro
            if(Application.instance.playerData.isCatalogItem) {
                // The position is read from playerData at call time, in whole seconds.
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
     * Only catalog items with valid product data go on to be saved. News and radio items return
     * early. A type matching none of the three falls through to the id check below.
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

        // Both ids must be positive. A zero or negative catalog id or chapter id saves nothing,
        // locally or remotely.
        if(Application.instance.playerData.catalogId > 0L && chapterId > 0L)
        {
            // The local id is 0L, and the stored id comes back from PauseRepository.add. The
            // current time fills both date fields.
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

            // The local add runs first and synchronously, and its returned id is handed to the
            // remote save. The remote request then runs later on the IO dispatcher and does not
            // block the caller.
            savePauseRemote(PauseRepository.add(pause))
            Logger.d("[PlayerBackgroundService : createNewPause] New pause saved: ${pause}")
        }
    }

    private fun savePauseRemote(pauseId : Long){
        Logger.d("[PlayerBackgroundService : savePauseRemote]")

        launch(Dispatchers.IO) {
            savePauseRemoteRequest(pauseId)
        }
    }

    private fun destroyPlayerTimer(){
        Logger.d("[PlayerBackgroundService : destroyPlayerTimer]")
        // Cancel comes before clearing the field, so no tick keeps running. Leaving the field null
        // lets startPlayerTimer create a fresh timer later.
        Application.instance.playerData.timer?.cancel()
        Application.instance.playerData.timer = null
    }

    private fun destroyPlayer(){
        Logger.d("[PlayerBackgroundService : destroyPlayer]")

        // The player is stopped before it is released. Setting the field to null afterwards keeps
        // any later use from touching the released instance.
        Application.instance.playerData.player?.stop()
        Application.instance.playerData.player?.release()
        Application.instance.playerData.player = null

        // The second playback engine is stopped separately, since releasing the player above does
        // not affect it.
        Application.instance.playerData.audioEngineFindaway?.playbackEngine?.stop()
    }

    private fun destroyMediaSession(){

        // The session is cleared before it is deactivated and released, so its last published
        // state is empty rather than stale. Doing nothing when it is null makes repeat calls
        // harmless.
        if(Application.instance.playerData.mediaSession != null) {
            clearMediaSession()
            Application.instance.playerData.mediaSession?.isActive = false
            Application.instance.playerData.mediaSession?.release()
            Application.instance.playerData.mediaSession = null
        }
    }

    private fun clearMediaSession(){
        if(Application.instance.playerData.mediaSession != null) {

            var playbackStateCompat = PlaybackStateCompat.Builder().let{
                // STATE_NONE at position 0 and speed 0, with actions set to 0, means no transport
                // controls are offered.
                it.setState(PlaybackStateCompat.STATE_NONE, 0L, 0.0f)
                it.setActions(0L)
                it.build()
            }

            // Empty metadata clears the title and artwork shown for the session.
            var metaDataBuilder = MediaMetadataCompat.Builder().let{
                it
            }
            Application.instance.playerData.mediaSession?.setMetadata(metaDataBuilder.build())
            Application.instance.playerData.mediaSession?.setPlaybackState(playbackStateCompat)
        }
    }
}
