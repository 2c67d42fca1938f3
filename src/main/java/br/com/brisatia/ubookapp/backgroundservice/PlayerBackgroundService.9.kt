package br.com.brisatia.ubookapp.backgroundservice

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.telephony.PhoneStateListener
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import android.view.KeyEvent
import androidx.media.session.MediaButtonReceiver

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.PlayerStateEnum
import br.com.brisatia.ubookapp.utils.ParcelableUtil

import com.cioccarellia.kite.Kite
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.brisatia.helper.SharedDataHelper
import com.brisatia.util.Logger

import io.audioengine.mobile.PlaybackEvent
import kotlinx.coroutines.CoroutineScope
import rx.Observer

class PlayerBackgroundService : Service(),
    CoroutineScope,
    Player.Listener,
    AudioManager.OnAudioFocusChangeListener,
    Observer<PlaybackEvent> {

    companion object {
    }

    // region Principais eventos do ciclo de vida e binding
    private fun setPlaybackSpeed(playbackSpeed: Float) {
        // This only stores the value; updatePlaybackSpeedOfPlayer applies it to the active engine.
        Application.instance.playerData.playbackSpeed = playbackSpeed
    }

    private fun resetPlaybackSpeed() {

        // Radio always plays at 1.0x, and the saved user speed is ignored for it.
        if( Application.instance.playerData.isRadio ){
            setPlaybackSpeed(1.0f)
        }
        else{
            // Other media restores the speed saved in shared data.
            setPlaybackSpeed(SharedDataHelper.getPlayerSpeedValue())
        }
    }

    // Chamado quando o serviço é criado pela primeira vez
    override fun onCreate() {
        // The session is created before the audio and telephony setup and before the timer, so
        // those can rely on it being in place.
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

        // The media button intent targets the app's MediaButtonReceiver, so button presses reach
        // this session even when it is in the background.
        val mediaButtonIntent = Intent(Intent.ACTION_MEDIA_BUTTON)
        val mbrComponent = MediaButtonReceiver.getMediaButtonReceiverComponent(this@PlayerBackgroundService)
        mediaButtonIntent.setComponent(mbrComponent)
        val mbrPendingIntent = PendingIntent.getBroadcast(
            this@PlayerBackgroundService,
            0,
            mediaButtonIntent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
        )
        // The session is stored in shared playerData so other components reach it through
        // Application.instance.
        Application.instance.playerData.mediaSession = MediaSessionCompat(
            this@PlayerBackgroundService,
            "PlayerBackgroundService",
            mbrComponent,
            mbrPendingIntent
        )

        Application.instance.playerData.mediaSession?.setCallback(object : MediaSessionCompat.Callback() {

            override fun onMediaButtonEvent(mediaButtonEvent: Intent): Boolean {

                Logger.d("[PlayerBackgroundService : onMediaButtonEvent]")

                if (Intent.ACTION_MEDIA_BUTTON == mediaButtonEvent.action) {

                    // Only ACTION_UP is acted on, so each button press triggers one action; the
                    // matching ACTION_DOWN and any intent without a KeyEvent fall through
                    // unhandled.
                    val event = ParcelableUtil.getParcelable(mediaButtonEvent, Intent.EXTRA_KEY_EVENT, KeyEvent::class.java)

                    if (event != null && event.action == KeyEvent.ACTION_UP) {

                        when (event.keyCode) {

                            // A headset hook press toggles, the same as PLAY_PAUSE.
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

                                // Next is ignored unless playback is running, so a paused or
                                // stopped player does not skip.
                                if( playerIsPlaying() ) {
                                    playerNext()
                                }
                            }

                            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> {

                                Logger.i("[PlayerBackgroundService : onMediaButtonEvent] Ação recebida: Previous")

                                // Previous is ignored unless playback is running, the same rule as
                                // Next.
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

                            // Skip and step forward map to the same action as fast forward.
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

                // The base handler's result is returned whichever key was handled above, so the
                // session's default dispatch still runs after the custom handling.
                return super.onMediaButtonEvent(mediaButtonEvent)
            }
        })

        // The session must be active to receive media button events and to appear to system
        // controls.
        Application.instance.playerData.mediaSession?.isActive = true
    }

    private fun createAudioManager(){

        Logger.d("[PlayerBackgroundService : createAudioManager]")

        // An existing AudioManager is reused; only a null reference is filled.
        if( Application.instance.playerData.audioManager == null ) {
            Application.instance.playerData.audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        }
    }

    private fun destroyAudioManager(){

        Logger.d("[PlayerBackgroundService : destroyAudioManager]")

        if( Application.instance.playerData.audioManager != null ) {
            Application.instance.playerData.audioManager = null
        }
    }

    private fun createTelephonyManager(){

        Logger.d("[PlayerBackgroundService : createTelephonyManager]")

        // From Android S on, the method returns here, so telephonyManager keeps whatever value it
        // had and no call state listener is created.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){

            Logger.d("[PlayerBackgroundService : createTelephonyManager] Not available in this android version")

            return
        }

        // The manager and listener are set up only once; a later call with a manager already
        // stored does nothing.
        if( Application.instance.playerData.telephonyManager == null ) {

            Application.instance.playerData.telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){

                if( Application.instance.playerData.telephonyManager != null) {

                    // A local class, so the callback can call the service's player methods
                    // directly.
                    class CallStateCallback : TelephonyCallback(), TelephonyCallback.CallStateListener {

                        override fun onCallStateChanged(state: Int) {

                            Logger.d("[PlayerBackgroundService : onCallStateChanged] Estado da ligação: $state")

                            when (state) {
                                // Ringing alone does not pause; playback stops only once the call
                                // is answered or placed.
                                TelephonyManager.CALL_STATE_RINGING -> {

                                }

                                // A call going off hook records whether audio was playing, so only
                                // playback the call interrupted is resumed afterwards.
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

                                // When the call ends, the flag is cleared before resuming, so a
                                // repeated IDLE state cannot resume twice.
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

                // Below S this PhoneStateListener is stored in playerData, and it follows the same
                // pause and resume rules as the callback above.
                Application.instance.playerData.phoneStateListener = object : PhoneStateListener() {

                    @Deprecated("Deprecated in Java")
                    override fun onCallStateChanged(state: Int, incomingNumber: String) {

                        super.onCallStateChanged(state, incomingNumber)

                        Logger.d("[PlayerBackgroundService : onCallStateChanged] Estado da ligação: $state")

                        when (state) {
                            TelephonyManager.CALL_STATE_RINGING -> {

                            }

                            // Off hook pauses only if playing and remembers that in
                            // isPlayWhenEndCall.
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

                            // Resumes only when this call was the reason for the pause, and clears
                            // the flag first.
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
            }
        }
    }

    /**
     * This only drops the stored reference.
     */
    private fun destroyTelephonyManager(){

        Logger.d("[PlayerBackgroundService : destroyTelephonyManager]")

        Application.instance.playerData.telephonyManager = null
    }

    fun updateSessionData() {

        Logger.d("[PlayerBackgroundService : updateSessionData]")

        // Without a session created by onCreate there is nothing to update.
        if( Application.instance.playerData.mediaSession == null ) {
            return
        }

        // With no product the session is cleared and no metadata is built, because every step
        // below dereferences product with !!.
        if( Application.instance.playerData.product == null ) {

            clearMediaSession()

            return
        }

        when (Application.instance.playerData.playerState) {

            PlayerStateEnum.PLAYING -> {

                // Playback speed is always reported as 0.0f, so the position shown is the value
                // set here and is not advanced by the session.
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

            // ERROR, STARTING and IDLE all report STATE_NONE at position 0; they differ only in
            // the action offered.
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

            // STOPPED and TERMINATED are reported the same way, as stopped at position 0 with Play
            // offered.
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

        val metaDataBuilder = MediaMetadataCompat.Builder()

        metaDataBuilder.putString(
            MediaMetadataCompat.METADATA_KEY_ARTIST,
            Application.instance.playerData.product!!.author
        )

        metaDataBuilder.putString(
            MediaMetadataCompat.METADATA_KEY_ALBUM,
            Application.instance.playerData.product!!.subtitle
        )

        // Title rules: in preview mode it is "<preview> - <product title>", or just "<preview>" if
        // there is no title. Otherwise, with a chapter title it is "<chapter> - <product title>",
        // or the chapter alone. With no chapter title the product title is used as is.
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

        // The duration comes from the player at the moment of the update, so metadata has to be
        // rebuilt when the media changes.
        metaDataBuilder.putLong(
            MediaMetadataCompat.METADATA_KEY_DURATION,
            playerGetDuration()
        )

        // Artwork is added only when a bitmap is loaded; without one the metadata has no art.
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

    private fun updatePlaybackSpeedOfPlayer(){

        // Findaway items use their own playback engine, and the ExoPlayer instance is not touched
        // in that case.
        if(Application.instance.playerData.isFindawayItem) {

            Application.instance.playerData.audioEngineFindaway?.playbackEngine?.setSpeed(Application.instance.playerData.playbackSpeed)
        }
        else if( Application.instance.playerData.player != null ) {

            // Pitch is fixed at 1f, so changing speed does not shift the voice pitch.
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

        Logger.d("[PlayerBackgroundService : onAudioFocusChange]")

        when (focusChange) {
        
            // A transient loss and a permanent loss are treated the same way: pause if playing,
            // and remember to resume when focus returns.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {

                Logger.i("[PlayerBackgroundService : onAudioFocusChange] Foco: LossTransient")

                if( playerIsPlaying() ) {

                    Application.instance.playerData.isPlayWhenAudioGain = true

                    playerPause()
                }
                else {

                    // If nothing was playing, the flag is cleared so regaining focus does not
                    // start playback on its own.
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

            // Resume only when a focus loss caused the pause, and clear the flag first so the
            // resume happens once.
            AudioManager.AUDIOFOCUS_GAIN -> {

                Logger.i("[PlayerBackgroundService : onAudioFocusChange] Foco: Gain")

                if ( Application.instance.playerData.isPlayWhenAudioGain ) {

                    Application.instance.playerData.isPlayWhenAudioGain = false

                    playerContinue()
                }
            }

            // A transient gain follows the same resume rule as a full gain.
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
}
