package br.com.brisatia.ubookapp.backgroundservice

import android.app.Service
import android.media.AudioManager
import android.net.Uri
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.PlayerStateEnum
import br.com.brisatia.ubookapp.utils.Utils
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.brisatia.helper.FindawayHelper
import com.brisatia.helper.ProductChapterHelper
import com.brisatia.repository.FindawayLicenceRepository
import com.brisatia.repository.PauseRepository
import com.brisatia.util.Logger
import io.audioengine.mobile.PlayRequest
import io.audioengine.mobile.PlaybackEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import rx.Observer
import rx.Subscription

class PlayerBackgroundService : Service(), CoroutineScope,
    Player.Listener,
    AudioManager.OnAudioFocusChangeListener,
    Observer<PlaybackEvent> {

    private var playbackSubscription: Subscription? = null

    private fun playerLoadFromPauseOrFromStart() {
        Logger.d("[PlayerBackgroundService : playerLoadFromPauseOrFromStart]")
        if (Application.instance.playerData.isPreviewMode) {
            // Preview mode ignores every stored pause and asks for chapter index -1 at time zero.
            playerGoToChapterIndexAndTime(-1, 0)
        } else {
            // A chapter index of -1 means no chapter was chosen explicitly, so the resume point
            // comes from the stored pauses; any other index plays that chapter from time zero.
            if (Application.instance.playerData.chapterIndex == -1) {
                Logger.d("[PlayerBackgroundService : playerLoadFromPauseOrFromStart] Obtendo um pause remoto para notificar o player...")
                if (Utils.isNetworkAvailable()) {
                    launch(Dispatchers.IO) {
                        // obter o pause local
                        Application.instance.playerData.localPause = (PauseRepository.findByCatalogId(Application.instance.playerData.product!!.catalogId))
                        // obter o pause remoto
                        val loadPauseRemote = loadRemotePauseAsync()
                        // Suspends on the IO dispatcher until the remote pause arrives; a null
                        // result means no remote pause, and playback then starts from the
                        // beginning without comparing against the local one.
                        val pauseRemoteLocalized = loadPauseRemote.await()
                        if (pauseRemoteLocalized == null) {
                            // Playback calls are posted back to the main dispatcher because the
                            // player and notification work must not run on the IO thread that
                            // fetched the pauses.
                            launch(Dispatchers.Main) {
                                playerStartFromBeginningNoPause()
                            }
                        } else {
                            Application.instance.playerData.remotePause = pauseRemoteLocalized
                            Logger.i("[PlayerBackgroundService : playerLoadFromPauseOrFromStart] Pause obtido remotamente")
                            // comparar os dois e continuar de onde o usuário parou por último
                            if ((isValidLocalPause(Application.instance.playerData.localPause)) && (isValidRemotePause(
                                    Application.instance.playerData.remotePause
                                ))
                            ) {
                                // Both pauses passed validation here, so the double-bang reads are
                                // guarded; when the timestamps are equal, after() is false and the
                                // local pause wins.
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
                    // Offline, the remote pause is skipped entirely and only the locally stored
                    // pause, or chapter zero when none is usable, decides where playback resumes.
                    playerPlayFromLocalPause()
                }
            } else {
                if (Application.instance.playerData.isFindawayItem) {
                    playerPrepareToPlayFindaway(Application.instance.playerData.chapterIndex, 0)
                } else {
                    playerPrepareToPlay(Application.instance.playerData.chapterIndex, 0)
                }
            }
        }
    }

    private fun resetElapsedTime() {
        Application.instance.playerData.elapsedTime = 0
        Application.instance.playerData.playerElapsedTimeStartPosition = 0
        Application.instance.playerData.playerElapsedTimeEndPosition = 0
        Application.instance.playerData.playerElapsedTimeNeedStoreStartPosition = true
    }

    private fun playerPlay(fileToPlay: String, startFromTime: Int) {
        val myFileUri = Uri.parse(fileToPlay)
        if (Application.instance.playerData.player == null) {
            Application.instance.playerData.player =
                ExoPlayer.Builder(Application.instance).build()
            Application.instance.playerData.player?.addListener(this)
        } else {
            // Reusing the existing player keeps its registered listener; stopping and rewinding
            // first clears the previous item before the new source is set.
            Application.instance.playerData.player?.stop()
            Application.instance.playerData.player?.seekTo(0)
        }
        updatePlaybackSpeedOfPlayer()

        val userAgent = "Brisatia Player"

        val httpDataSourceFactory = DefaultHttpDataSource.Factory()
            .setUserAgent(userAgent)
            .setTransferListener(null)
            .setTransferListener(null)
            .setConnectTimeoutMs(DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS)
            .setReadTimeoutMs(DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS)
            .setAllowCrossProtocolRedirects(true)


        val defaultDataSourceFactory =
            DefaultDataSource.Factory(this, httpDataSourceFactory)

        val mediaItem = MediaItem.fromUri(myFileUri)
        val audioSource: ProgressiveMediaSource =
            ProgressiveMediaSource.Factory(defaultDataSourceFactory).createMediaSource(mediaItem)

        // The elapsed-time counters are cleared before the new source is prepared so listening
        // time from the previous item is not carried over.
        resetElapsedTime()
        // A negative start time leaves any pending seek position untouched; zero or more is stored
        // so the seek can be applied once the source is ready.
        if (startFromTime >= 0) Application.instance.playerData.playerSeekToTime = startFromTime
        createAudioManager()
        // Audio focus is requested before prepare so the new item does not start playing alongside
        // another app.
        requestAudioFocus()
        Application.instance.playerData.player?.setMediaSource(audioSource)
        Application.instance.playerData.player?.prepare()
        Application.instance.playerData.player?.playWhenReady = true
    }

    private fun playerPlayFindaway(startFromTime: Int) {
        val findawayLicence =
            FindawayLicenceRepository.findByCatalogId(Application.instance.playerData.catalogId)

        // Only play when a stored licence exists

        if (findawayLicence.id > 0) {
            // Audio focus and becoming-noisy handling are turned off in the Findaway engine
            // because this service implements those listeners itself.
            Application.instance.playerData.audioEngineFindaway?.playbackEngine?.manageAudioFocus(
                false
            )
            Application.instance.playerData.audioEngineFindaway?.playbackEngine?.manageBecomingNoisy(
                false
            )

            // Any earlier subscription to engine events is dropped first, so a replayed request
            // does not deliver each event twice to this observer.
            playbackSubscription?.unsubscribe()
            playbackSubscription =
                Application.instance.playerData.audioEngineFindaway?.playbackEngine?.events()
                    ?.subscribe(this)
            // A product without a book_id entry still builds a request, with an empty book id.
            val bookId = Application.instance.playerData.product?.engineData?.get("book_id") ?: ""
            val chapterIndex =
                FindawayHelper.getChapterNumber(Application.instance.playerData.currentChapter)
                    .toInt()
            val partIndex =
                FindawayHelper.getPartNumber(Application.instance.playerData.currentChapter)
                    .toInt()

            // The engine request carries the part before the chapter, both parsed from the current
            // chapter; the final argument is speed 1, with the user's speed applied afterwards.
            val playRequest = PlayRequest(
                findawayLicence.licence,
                bookId,
                partIndex,
                chapterIndex,
                startFromTime,
                1F
            )

            Application.instance.playerData.audioEngineFindaway?.playbackEngine?.play(playRequest)

            updatePlaybackSpeedOfPlayer()

            // Unlike the ExoPlayer path, the counters are reset after play is issued, so an early
            // engine event may still see the old values.
            resetElapsedTime()

            if (startFromTime >= 0) Application.instance.playerData.playerSeekToTime = startFromTime

        } else {
            // Without a stored licence id above zero nothing is played; the state becomes ERROR
            // and the notification is removed.
            Logger.e("[PlayerBackgroundService : playerPlayFindaway] Findaway licence is invalid")
            setPlayerStateAndNotify(PlayerStateEnum.ERROR)
            updateSessionData()
            removePlayerNotification()
        }
    }

    private fun playerContinue() {
        // Each content type is validated before anything else; invalid data returns early and
        // leaves the player untouched.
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
        if (Application.instance.playerData.isFindawayItem) {
            // If the engine or player already exists and is PLAYING, only the audio manager and
            // notification are restored instead of restarting the item.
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
            // This branch is reached only when neither the Findaway nor the catalog check above
            // held, so the Findaway test here is never true given those flags.
            if (Application.instance.playerData.isFindawayItem) {
                playerPlayFromLocalPause()
            } else {
                when {
                    Application.instance.playerData.isCatalogItem -> {
                        playerPlayFromLocalPause()
                    }
                    Application.instance.playerData.isNewsItem -> {
                        // A paused news item resumes from the player's current position in
                        // seconds; otherwise the current news item starts from zero.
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

    internal fun playerPlayFromLocalPause() {
        Application.instance.playerData.localPause =
            PauseRepository.findByCatalogId(Application.instance.playerData.catalogId)
        if (Application.instance.playerData.localPause != null) {
            // A stored pause whose id is zero or less is treated as absent.
            if (Application.instance.playerData.localPause!!.id > 0) {
                val tmpIndex = ProductChapterHelper.getIndexByChapterIdAndList(
                    Application.instance.playerData.localPause!!.chapterId,
                    Application.instance.playerData.chapters
                )
                // A chapter id no longer present in the chapter list yields a negative index, and
                // playback falls back to the first chapter.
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
     * The default start is always chapter index 0 at time 0 for both engines.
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
        playerPrepareToPlayNews(Application.instance.playerData.newsItemIndex, 0)
    }

    private fun playerContinueNews(position: Int) {
        Logger.d("[PlayerBackgroundService : playerPlayContinueNews]")
        playerPrepareToPlayNews(Application.instance.playerData.newsItemIndex, position)
    }

    private fun playerPlayDefaultRadio() {
        Logger.d("[PlayerBackgroundService : playerPlayDefaultRadio]")
        // Radio always starts at index 0.
        playerPrepareToPlayRadio(0)
    }

    private fun playerReachEnd() {
        // The end-of-chapter hook runs before deciding between stopping and advancing.
        doAfterChapterEnd()
        if (hasListenedToLastItem()) {
            if (Application.instance.playerData.isFindawayItem) {
                playerStop()

                // voltar para o primeiro capitulo
                saveNewLocalAndRemotePause(Application.instance.playerData.chapters!![0].chapterId, 0)
            } else {
                if (Application.instance.playerData.isCatalogItem) {
                    if (Application.instance.playerData.chapters != null) {
                        // Catalog items need a non-empty chapter list before rewinding; otherwise
                        // the player is not stopped here, though the state still becomes STOPPED.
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
            // The next chapter is loaded only while playing, so a chapter end reached while paused
            // does not start playback.
            if (playerIsPlaying()) {
                if (Application.instance.playerData.isFindawayItem) {
                    playerNextFindaway()
                } else {
                    playerNext()
                }
            }
        }
        // Session data is updated in every outcome, whether playback stopped or advanced.
        updateSessionData()
    }
}
