package br.com.brisatia.ubookapp.backgroundservice

import android.app.Service
import android.media.AudioManager
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.PlayerStateEnum
import br.com.brisatia.ubookapp.event.EventOpenAppRating
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.brisatia.domain.MyNewsItem
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.MyNewsSystemService
import com.brisatia.util.Logger
import io.audioengine.mobile.PlaybackEngine
import io.audioengine.mobile.PlaybackEvent
import kotlinx.coroutines.CoroutineScope
import org.greenrobot.eventbus.EventBus
import rx.Observer
import kotlin.math.max
import kotlin.math.min

class PlayerBackgroundService: Service(), CoroutineScope, Player.Listener,
    AudioManager.OnAudioFocusChangeListener, Observer<PlaybackEvent> {

    private fun doAfterChapterEnd() {
        // The rating prompt is offered at most once per kind of content. The first finished news
        // item and the first finished chapter of each catalog type are each tracked by their own
        // flag.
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

    private fun playerGoToChapterIndexAndTime(chapterIndex: Int, time: Int) {
        if (Application.instance.playerData.isFindawayItem) {
            playerPrepareToPlayFindaway(chapterIndex, time)
        } else {
            playerPrepareToPlay(chapterIndex, time)
        }
    }

    private fun playerGoToProgress(progress: Int) {
        // Verifica se está tudo Ok
        if (Application.instance.playerData.isFindawayItem) {
            if (Application.instance.playerData.audioEngineFindaway == null) { return }
        } else {
            if (Application.instance.playerData.player == null) { return }
        }
        if ((progress < 0) || (progress > 100)) { return }
        // A seek from a progress value only happens while playing. When paused, playerGoToPosition
        // stores the position without seeking.
        if (!playerIsPlaying()) { return }
        val duration = playerGetDuration()
        if (duration <= 0) { return }

        // Calcula o tempo para ir
        var timeToGo = 0L

        if (progress > 0) {
            // Integer percentage of the duration, truncated toward zero: 12% of 250000 ms gives
            // 30000 ms. Progress 0 keeps timeToGo at 0 without doing the multiplication.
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

    private fun playerGoToPosition(progress: Int) {
        // The seeking flag is cleared before any early return, so an invalid call still ends the
        // seek gesture.
        Application.instance.playerData.playerSeekingTime = false

        // Verifica se está tudo Ok
        if (Application.instance.playerData.isFindawayItem) {
            if (Application.instance.playerData.audioEngineFindaway == null) { return }
        } else {
            if (Application.instance.playerData.player == null) { return }
        }
        if ((progress < 0) || (progress > 100)) { return }
        // This path only runs while paused. It records the target position and progress so
        // playback can resume there, and it never calls a seek on the engine.
        if (!playerIsPaused()) { return }
        val duration = playerGetDuration()
        if (duration <= 0) { return }

        // Calcula o tempo para ir
        var timeToGo = 0L

        if (progress > 0) {
            // Same truncating percentage as above. For example, 50% of 61001 ms gives 30500 ms,
            // which is stored as 30 seconds.
            timeToGo = (duration * progress) / 100
        }

        // Guarda o tempo
        Application.instance.playerData.playerMediaCurrentPosition = timeToGo

        // Guarda tempo em segundos
        Application.instance.playerData.playerMediaCurrentPositionInSeconds = (timeToGo / 1000).toInt()
        // The elapsed-time start is moved to the new position. The listening time saved later then
        // counts from the seek target, not from the old position.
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
     * This is a preview of a seek while the user drags. It updates the stored position, progress
     * and session data but never moves the player, and it works in any playback state.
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

    private fun playerPause() {
        // Verifica se contem todos os dados do catalog atual
        if (Application.instance.playerData.isCatalogItem) {
            // Invalid data aborts the pause completely. The player keeps its current state and no
            // pause point is saved.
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
            // pause is only sent when the engine is not already paused, which avoids a repeated
            // pause.
            if (!playerIsPaused()) {
                if (Application.instance.playerData.audioEngineFindaway != null) {
                    Application.instance.playerData.audioEngineFindaway?.playbackEngine?.pause()
                }
            }
        } else {
            if (Application.instance.playerData.player != null) {
                Application.instance.playerData.player?.playWhenReady = false
            }
        }

        // Cancela o handler que marca o now playing
        if (Application.instance.playerData.isRadio) {
            // Radio refreshes the now-playing info once before its polling timer is cancelled.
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

    private fun playerStop() {
        Logger.d("[PlayerBackgroundService : playerStop]")

        // Cancela o timer do sono
        cancelSleepTimer()

        // Cancela o handler que marca o now playing
        getInfoNowPlaying()
        // Unlike pause, stop cancels the now-playing timer for every content type.
        cancelNowPlayingTimer()

        // Cria novo ponto de pause
        createNewPause(true)

        // Salva tempo do player
        savePlayerElapsedTime()

        // Para o player
        if (Application.instance.playerData.audioEngineFindaway != null) {
            val playbackEngine: PlaybackEngine? = Application.instance.playerData.audioEngineFindaway?.playbackEngine
            if (playbackEngine != null) {
                // stop is only called on an engine that is active. Calling it when idle is
                // avoided.
                if (playbackEngine.isPlaying || playbackEngine.isPaused) {
                    playbackEngine.stop()
                }
            }
        }
        // Both engines are stopped regardless of the item type, so switching types leaves neither
        // one running.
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

    internal fun playerIsPlaying(): Boolean {
        if (Application.instance.playerData.isFindawayItem) {
            if (Application.instance.playerData.audioEngineFindaway == null) { return false }
            return Application.instance.playerData.audioEngineFindaway?.playbackEngine?.isPlaying ?: false
        } else {
            if (Application.instance.playerData.player == null) { return false }
            // Both conditions are required. A PLAYING state with playWhenReady false, such as
            // mid-pause, is not treated as playing.
            return ((Application.instance.playerData.playerState == PlayerStateEnum.PLAYING) && (Application.instance.playerData.player!!.playWhenReady))
        }
    }

    private fun playerIsPaused(): Boolean {
        if (Application.instance.playerData.isFindawayItem) {
            if (Application.instance.playerData.audioEngineFindaway == null) { return false }
            return Application.instance.playerData.audioEngineFindaway?.playbackEngine?.isPaused ?: false
        } else {
            if (Application.instance.playerData.player == null) { return false }
            // Paused is judged only by the stored state, not by playWhenReady.
            return (Application.instance.playerData.playerState == PlayerStateEnum.PAUSED)
        }
    }

    internal fun playerGetCurrentPosition(): Long {
        if (Application.instance.playerData.isFindawayItem) {
            if (Application.instance.playerData.audioEngineFindaway == null) { return 0 }
            // For this engine the position comes from the stored playerMediaCurrentPosition, not
            // from a live query.
            return Application.instance.playerData.playerMediaCurrentPosition
        } else {
            if (Application.instance.playerData.player == null) { return 0 }
            // Until the duration is known, the position is reported as 0, so callers do not see a
            // position for media that is not ready.
            return if (Application.instance.playerData.player!!.duration == C.TIME_UNSET) 0 else Application.instance.playerData.player!!.currentPosition
        }
    }

    internal fun playerGetDuration(): Long {
        if (Application.instance.playerData.isFindawayItem) {
            if (Application.instance.playerData.audioEngineFindaway == null) { return 0 }
            // When the engine's duration is not yet known, the current chapter's duration is used
            // instead. The result is 0 if neither is available.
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

    private fun playerSeekTo(seekTo: Int) {
        // Verifica se está tudo Ok
        if (Application.instance.playerData.isFindawayItem) {
            if (Application.instance.playerData.audioEngineFindaway == null) { return }
            // The input is in seconds. The multiplication is done in Int before widening, so it
            // overflows for values above about 2147483 seconds.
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
                // The target is clamped to the range 0..duration in ms. When the duration is
                // unset, the seek is skipped and the pending playerSeekToTime is left as it was.
                timeToGo = min(max(0, timeToGo), playerGetDuration())
                Application.instance.playerData.player?.seekTo(timeToGo)
                Application.instance.playerData.playerSeekToTime = -1
            }
        }
    }

    private fun playerSeekToMS(seekTo: Long) {
        // Verifica se está tudo Ok
        if (Application.instance.playerData.isFindawayItem) {
            if (Application.instance.playerData.audioEngineFindaway == null) { return }
            var timeToGo = 0L

            // Pega a duração
            val duration = playerGetDuration()

            // Verifica se determinou
            if (duration != 0L) {
                // When the duration is 0, timeToGo stays 0, so the seek below goes to the start
                // rather than being skipped.
                timeToGo = min(max(0, seekTo), duration)
            }

            // Vai para o tempo
            Application.instance.playerData.audioEngineFindaway?.playbackEngine?.seekTo(timeToGo)
            Application.instance.playerData.playerSeekToTime = -1
        } else {
            if (Application.instance.playerData.player == null) { return }
            var timeToGo = 0L
            // An unset duration sends the player to 0. In either case the pending playerSeekToTime
            // is cleared.
            if (Application.instance.playerData.player!!.duration != C.TIME_UNSET) {
                timeToGo = min(max(0, seekTo), playerGetDuration())
            }
            Application.instance.playerData.player?.seekTo(timeToGo)
            Application.instance.playerData.playerSeekToTime = -1
        }
    }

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
        // A sleep timer set to the end of the chapter turns next into pause, so playback stops at
        // the chapter boundary.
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

}
