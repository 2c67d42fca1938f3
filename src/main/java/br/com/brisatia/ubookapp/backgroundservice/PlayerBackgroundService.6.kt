package br.com.brisatia.ubookapp.backgroundservice

import android.app.Service
import android.media.AudioManager
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.PlayerStateEnum
import br.com.brisatia.ubookapp.event.EventPlayerMediaDataChanged
import br.com.brisatia.ubookapp.event.EventPlayerStateChanged
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.brisatia.domain.MyNewsItem
import com.brisatia.domain.MyProductChapter
import com.brisatia.domain.ProductChapter
import com.brisatia.helper.SharedDataHelper
import com.brisatia.repository.DownloadRepository
import com.brisatia.repository.MyProductChapterRepository
import com.brisatia.systemservice.MyNewsSystemService
import com.brisatia.util.Logger
import io.audioengine.mobile.PlaybackEvent
import java.util.Locale
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import org.greenrobot.eventbus.EventBus
import rx.Observer

class PlayerBackgroundService : Service(), CoroutineScope, Player.Listener,
    AudioManager.OnAudioFocusChangeListener, Observer<PlaybackEvent> {

    private fun playerNextFindaway() {
        Logger.d("[PlayerBackgroundService : playerNextFindaway]")

        // Preview mode never advances to another chapter.
        if (Application.instance.playerData.isPreviewMode) {
            return
        }

        // When the sleep timer is set to end with the chapter, playback stops here instead of
        // advancing.
        if (Application.instance.playerData.sleepTimeEndChapterActive) {
            playerPause()
            return
        }

        // The pause and elapsed time are saved for the chapter being left, before chapterIndex
        // moves on, so they belong to that chapter and not the next one.
        createNewPause(true)
        savePlayerElapsedTime()

        if (Application.instance.playerData.audioEngineFindaway != null &&
            Application.instance.playerData.chapters != null &&
            !hasListenedToLastItem()
        ) {
            Application.instance.playerData.chapterIndex++

            val i = Application.instance.playerData.chapterIndex
            // Index was advanced before this lookup, so the next chapter is read; a null entry
            // ends playback in ERROR and drops the notification instead of playing nothing.
            val chapter: ProductChapter? = Application.instance.playerData.chapters?.get(i)

            if (chapter == null) {
                Logger.e("[PlayerBackgroundService : playerNextFindaway] O capítulo a ser reproduzido é inválido")
                setPlayerStateAndNotify(PlayerStateEnum.ERROR)
                updateSessionData()
                removePlayerNotification()
                return
            }

            Application.instance.playerData.currentChapter = chapter
            // chapterId is kept in step with currentChapter, which was just assigned and so is not
            // null here.
            Application.instance.playerData.chapterId = Application.instance.playerData.currentChapter!!.chapterId

            val myProductChapter: MyProductChapter = MyProductChapterRepository.findByChapterId(
                Application.instance.playerData.currentChapter!!.chapterId
            )

            // An id above zero means the chapter exists in the local repository; zero or less is
            // treated as not found.
            if (myProductChapter.id > 0) {
                Logger.i("[PlayerBackgroundService : playerNextFindaway] O capítulo a ser reproduzido foi encontrado localmente")

                if (myProductChapter.downloaded) {
                    val download = DownloadRepository.findByCatalogIdAndChapterId(
                        Application.instance.playerData.currentChapter!!.catalogId,
                        Application.instance.playerData.currentChapter!!.chapterId
                    )

                    // The chapter is marked downloaded but has no download record; the downloaded
                    // flag is left as it was.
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

        // Previous is skipped in preview mode, but only after the item data checks above have
        // passed.
        if (Application.instance.playerData.isPreviewMode) {
            return
        }

        // Going back cancels an end-of-chapter sleep timer, whereas going forward pauses instead.
        if (Application.instance.playerData.sleepTimeEndChapterActive) {
            cancelSleepTimer()
        }

        createNewPause(true)
        savePlayerElapsedTime()

        if (Application.instance.playerData.isFindawayItem) {
            if (Application.instance.playerData.audioEngineFindaway != null &&
                Application.instance.playerData.chapters != null
            ) {
                // At the first chapter, previous restarts chapter 0 from time 0 instead of going
                // below zero.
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
            // On the full news shelf the previous item comes from the stored news list. If none is
            // found, the current item restarts from 0 while its id is still positive.
            if (Application.instance.playerData.isFullNewsShelf) {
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
                // The first play of a product loads the saved position, local or remote, and the
                // bookmarks; after that, toggling only resumes.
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

        // Seeks happen only while playing, but the notification is refreshed in every case.
        if (playerIsPlaying()) {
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
     * The player is stopped and destroyed before its data is cleared, so no callback runs with a
     * half-cleared state.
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
     * True when the current item is the last one of its kind: the last chapter, the last entry in
     * newsItemList, or a shelf item with no next item. Unknown item types return false.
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

                // A MyNewsItem with id zero or less marks that there is no next item on the shelf.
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

    private fun notifyIfFirstListenNews() {
        // The consumed-first-news flag is written only once.
        if (!SharedDataHelper.getConsumedFirstNews()) {
            SharedDataHelper.setConsumedFirstNews()
        }
    }

    /**
     * Synchronized on the service, so the state write and its event are not interleaved with other
     * notifiers.
     */
    @Synchronized
    private fun setPlayerStateAndNotify(newPlayerState: PlayerStateEnum) {
        Application.instance.playerData.playerState = newPlayerState
        // Each item type posts its own form of EventPlayerStateChanged; if no type flag is set,
        // the state is stored but no event is posted.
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
     * Every ExoPlayer state is mapped to a PlayerStateEnum and pushed to the session; an unknown
     * value is treated as an error.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_IDLE -> {
                Logger.d("[PlayerBackgroundService : onPlayerStateChanged] Estado: STATE_IDLE")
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

                // A seek requested before the media was ready is stored as playerSeekToTime and
                // applied here, once the player reports STATE_READY; a negative value means no
                // pending seek, which resetPlayer restores with -1.
                if (Application.instance.playerData.playerSeekToTime >= 0) {
                    playerSeekTo(Application.instance.playerData.playerSeekToTime)
                }

                // STATE_READY is reported as PLAYING whether or not playback has actually started.
                setPlayerStateAndNotify(PlayerStateEnum.PLAYING)
                updateSessionData()
                showPlayerNotification()
            }
            Player.STATE_ENDED -> {
                Logger.d("[PlayerBackgroundService : onPlayerStateChanged] Estado: STATE_ENDED")
                // Reaching the end is left to playerReachEnd, which decides whether to advance or
                // stop.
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
     * On any playback error the notification is removed after the ERROR state is published.
     */
    override fun onPlayerError(error: PlaybackException) {
        Logger.e("[PlayerBackgroundService : onPlayerError] Player error: ${error.message}")
        setPlayerStateAndNotify(PlayerStateEnum.ERROR)
        updateSessionData()
        removePlayerNotification()
    }
}
