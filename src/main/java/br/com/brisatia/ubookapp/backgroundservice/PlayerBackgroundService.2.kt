package br.com.brisatia.ubookapp.backgroundservice

import android.app.Service
import android.media.AudioManager
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.PlayerStateEnum
import br.com.brisatia.ubookapp.utils.AppUtil
import com.google.android.exoplayer2.Player
import com.brisatia.domain.Download
import com.brisatia.domain.NewsItem
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.repository.DownloadRepository
import com.brisatia.repository.MyNewsItemRepository
import com.brisatia.repository.MyProductChapterRepository
import com.brisatia.util.Logger
import io.audioengine.mobile.PlaybackEvent
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import rx.Observer

// Prepares playback for a chapter, a Findaway chapter and a news item.
class PlayerBackgroundService : Service(), CoroutineScope, Player.Listener, AudioManager.OnAudioFocusChangeListener,
    Observer<PlaybackEvent> {

    private fun playerPrepareToPlay(chapterIndexToPlay: Int, startFromTimeToPlay: Int) {
        Logger.i("[PlayerBackgroundService : playerPrepareToPlay] Capítulo: $chapterIndexToPlay | Tempo: $startFromTimeToPlay")

        // Every failure path sets ERROR, pushes session data and removes the notification before
        // returning, so the player never stays in a half-prepared state.
        if (Application.getInstance().playerData.isPreviewMode) {
            Logger.d("[PlayerBackgroundService : playerPrepareToPlay] Modo preview: SIM")
            val product = Application.getInstance().playerData.product
            // Preview mode needs a product; a null product throws here instead of taking the error
            // path below.
            var fileToPlay = product!!.sampleAudio
            if (fileToPlay.isNullOrEmpty()) {
                Logger.e("[PlayerBackgroundService : playerPrepareToPlay] A URL do arquivo preview a ser reproduzido é inválida")
                setPlayerStateAndNotify(PlayerStateEnum.ERROR)
                updateSessionData()
                removePlayerNotification()
                return
            }
            Logger.i("[PlayerBackgroundService : playerPrepareToPlay] Pronto para tocar o áudio preview: $fileToPlay | Tempo: 0")
            // Preview always starts at zero, ignoring startFromTimeToPlay, and skips saveAudience.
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
            // Only the upper bound is checked; the index is assumed non-negative. With 3 chapters,
            // index 3 fails here while 0..2 pass.
            if (chapterIndexToPlay > chaptersListSize - 1) {
                Logger.e("[PlayerBackgroundService : playerPrepareToPlay] O índice do capítulo a ser reproduzido é maior que o tamanho da lista de capítulos (out of bounds)")
                setPlayerStateAndNotify(PlayerStateEnum.ERROR)
                updateSessionData()
                removePlayerNotification()
                return
            } else {
                // chapterIndex is written before the element is read, so a null entry below leaves
                // chapterIndex pointing at the rejected chapter.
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
            Application.getInstance().playerData.currentChapter = chapterToPlay
            Application.getInstance().playerData.chapterId = Application.getInstance().playerData.currentChapter!!.chapterId

            // salva e notifica o último produto acessado
            if (!chapterToPlay.coverImage.isNullOrEmpty()) {
                // radioChannelId is force-unwrapped, so a null channel id throws here even for
                // plain chapter playback, but only when the chapter has a cover image.
                AppUtil.setAndNotifyLastProduct(Application.getInstance().playerData.catalogId, Application.getInstance().playerData.safeCatalogType,
                        Application.getInstance().playerData.chapterId, chapterToPlay.coverImage,
                        Application.getInstance().playerData.newsItemId, Application.getInstance().playerData.radioChannelId!!)
            }
            val myChapter = MyProductChapterRepository.findByChapterId(Application.getInstance().playerData.currentChapter!!.chapterId)
            var fileToPlay: String
            // A positive id means a local record exists; zero or less is treated as "not found"
            // rather than null, so lookups here never return null to check.
            if (myChapter.id > 0) {
                Logger.i("[PlayerBackgroundService : playerPrepareToPlay] O capítulo a ser reproduzido foi encontrado localmente")
                if (myChapter.downloaded) {
                    val chapterDownload: Download = DownloadRepository.findByCatalogIdAndChapterId(Application.getInstance().playerData.currentChapter!!.catalogId, Application.getInstance().playerData.currentChapter!!.chapterId)
                    if (chapterDownload.id > 0) {
                        val audioFilePath = EnvironmentHelper.getAudioFilePath(Application.getInstance().playerData.currentChapter!!.catalogId, chapterDownload, false)
                        val localFile = if (!audioFilePath.isNullOrEmpty()) File(audioFilePath) else null
                        if (localFile != null) {
                            fileToPlay = localFile.path
                            // playingChapterDownloaded is set only once a local path is resolved;
                            // on the empty-path branches it keeps its previous value.
                            Application.getInstance().playerData.playingChapterDownloaded = true
                            Logger.d(String.format(Locale.getDefault(), "[PlayerBackgroundService : playerPrepareToPlay] Ready to play local file: %s | %d", fileToPlay, startFromTimeToPlay))
                        } else {
                            Logger.e("[PlayerBackgroundService : playerPrepareToPlay] The chapter file path is invalid")
                            // A downloaded chapter whose path cannot be built does not fall back
                            // to the remote fileUrl; it ends in the error branch below.
                            fileToPlay = ""
                        }
                    } else {
                        Logger.e("[PlayerBackgroundService : playerPrepareToPlay] The chapter download was not found locally")
                        fileToPlay = ""
                    }
                } else {
                    fileToPlay = Application.getInstance().playerData.currentChapter!!.fileUrl
                    Application.getInstance().playerData.playingChapterDownloaded = false
                }
            } else {
                Logger.i("[PlayerBackgroundService : playerPrepareToPlay] O capítulo a ser reproduzido não foi encontrado localmente")
                fileToPlay = Application.getInstance().playerData.currentChapter!!.fileUrl
                Application.getInstance().playerData.playingChapterDownloaded = false
            }
            // Every failed local lookup above leaves fileToPlay empty, which lands here; an empty
            // fileUrl on a streamed chapter also stops here instead of reaching the player.
            if (fileToPlay.isNullOrEmpty()) {
                Logger.e("[PlayerBackgroundService : playerPrepareToPlay] A URL do arquivo a ser reproduzido é inválida")
                setPlayerStateAndNotify(PlayerStateEnum.ERROR)
                updateSessionData()
                removePlayerNotification()
                return
            }
            Logger.i("[PlayerBackgroundService : playerPrepareToPlay] Pronto para tocar o áudio: $fileToPlay | Tempo: $startFromTimeToPlay")
            // Audience is saved before playback starts and only after a playable file is found, so
            // failed attempts are never counted.
            saveAudience()
            playerPlay(fileToPlay, startFromTimeToPlay)
            showPlayerNotification()
        }
    }

    private fun playerPrepareToPlayFindaway(chapterIndexToPlay: Int, startFromTimeToPlay: Int) {
        Logger.i("[PlayerBackgroundService : playerPrepareToPlayFindaway] Capítulo: $chapterIndexToPlay | Tempo: $startFromTimeToPlay")

        // Findaway playback has no preview, so preview mode always ends in the error state. This
        // branch does not return, but nothing runs after it.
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
                // The chapter id is sent as 0 here, unlike the regular chapter path that sends the
                // real chapterId.
                AppUtil.setAndNotifyLastProduct(Application.getInstance().playerData.catalogId, Application.getInstance().playerData.safeCatalogType,
                    0L, chapterToPlay.coverImage,
                    Application.getInstance().playerData.newsItemId, Application.getInstance().playerData.radioChannelId!!)
            }
            val myChapter = MyProductChapterRepository.findByChapterId(Application.getInstance().playerData.currentChapter!!.chapterId)
            if (myChapter.id > 0) {
                Logger.i("[PlayerBackgroundService : playerPrepareToPlayFindaway] O capítulo a ser reproduzido foi encontrado localmente")
                if (myChapter.downloaded) {
                    val chapterDownload: Download = DownloadRepository.findByCatalogIdAndChapterId(Application.getInstance().playerData.currentChapter!!.catalogId, Application.getInstance().playerData.currentChapter!!.chapterId)
                    // For Findaway the download lookup only sets playingChapterDownloaded; no file
                    // path is built, and playback goes ahead even when the download record is
                    // missing.
                    if (chapterDownload.id > 0) {
                        Application.getInstance().playerData.playingChapterDownloaded = true
                        Logger.d(String.format(Locale.getDefault(), "[PlayerBackgroundService : playerPrepareToPlayFindaway] Ready to play local file: %d", startFromTimeToPlay))
                    } else {
                        Logger.e("[PlayerBackgroundService : playerPrepareToPlayFindaway] The chapter download was not found locally")
                    }
                } else {
                    Application.getInstance().playerData.playingChapterDownloaded = false
                }
            } else {
                Logger.i("[PlayerBackgroundService : playerPrepareToPlayFindaway] O capítulo a ser reproduzido não foi encontrado localmente")
                Application.getInstance().playerData.playingChapterDownloaded = false
            }
            Logger.i("[PlayerBackgroundService : playerPrepareToPlayFindaway] Pronto para tocar o áudio da Findaway | Tempo: $startFromTimeToPlay")
            saveAudience()
            // Playback starts whatever the local lookup found, because the audio source is handled
            // by playerPlayFindaway from the start time alone.
            playerPlayFindaway(startFromTimeToPlay)
            showPlayerNotification()
        }
    }

    // Notícias
    private fun playerPrepareToPlayNews(newsItemIndexToPlay: Int, startFromTime: Int) {
        Logger.i("[PlayerBackgroundService : playerPrepareToPlayNews] Notícia: $newsItemIndexToPlay | Tempo: $startFromTime")

        var newsItemToPlay: NewsItem? = null
        // From the full shelf, only newsItemId must be set; newsItem and newsItemIndex are not
        // updated, so the remote branches below read whatever newsItem was stored before.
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
            // A null list counts as size 0, so both null and empty lists end here.
            if (newsItemListSize == 0) {
                Logger.e("[PlayerBackgroundService : playerPrepareToPlayNews] The news list is invalid")
                setPlayerStateAndNotify(PlayerStateEnum.ERROR)
                updateSessionData()
                removePlayerNotification()
                return
            }
            if (newsItemIndexToPlay > newsItemListSize - 1) {
                Logger.e("[PlayerBackgroundService : playerPrepareToPlayNews] The news index is bigger than news list size (out of bounds)")
                setPlayerStateAndNotify(PlayerStateEnum.ERROR)
                updateSessionData()
                removePlayerNotification()
                return
            } else {
                // newsItemId is copied from the chosen item so the lookups below use the same id
                // as newsItem.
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

        val myNewsItem = MyNewsItemRepository.findByNewsItemId(Application.getInstance().playerData.newsItemId)
        if (myNewsItem.id > 0L) {
            Logger.d("[PlayerBackgroundService : playerPrepareToPlayNews] The news item was found locally")
            if (myNewsItem.downloaded) {
                val download: Download = DownloadRepository.findByNewsItemId(Application.getInstance().playerData.newsItemId)
                if (download.id > 0L) {
                    val fileToPlayString = EnvironmentHelper.getNewsAudioFilePath(Application.getInstance().playerData.newsItemId, download)
                    // For news, an unresolved local path is an error; it never falls back to the
                    // remote audioUrl.
                    if (fileToPlayString.isNullOrEmpty()) {
                        Logger.e("[PlayerBackgroundService : playerPrepareToPlayNews] The news item file path is invalid")
                        setPlayerStateAndNotify(PlayerStateEnum.ERROR)
                        updateSessionData()
                        removePlayerNotification()
                        return
                    } else {
                        Application.getInstance().playerData.playingChapterDownloaded = true
                        Logger.d(String.format(Locale.getDefault(), "[PlayerBackgroundService : playerPrepareToPlayNews] Ready to play local file: %s | %d", fileToPlayString, startFromTime))
                        // Unlike chapters, the news audience is saved just before each playerPlay
                        // call, in each branch.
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
                // This uses the stored newsItem, which must be non-null; in full-shelf mode it is
                // not refreshed in this method.
                val fileToPlayString = Application.getInstance().playerData.newsItem!!.audioUrl
                Application.getInstance().playerData.playingChapterDownloaded = false
                saveAudienceForNews()
                Logger.d(String.format(Locale.getDefault(), "[PlayerBackgroundService : playerPrepareToPlayNews] Ready to play remote file: %s | %d", fileToPlayString, startFromTime))
                // audioUrl is force-unwrapped and not checked for empty, so a missing URL throws
                // and an empty one goes to the player.
                playerPlay(fileToPlayString!!, startFromTime)
            }
        } else {
            val fileToPlayString = Application.getInstance().playerData.newsItem!!.audioUrl
            Application.getInstance().playerData.playingChapterDownloaded = false
            saveAudienceForNews()
            Logger.d(String.format(Locale.getDefault(), "[PlayerBackgroundService : playerPrepareToPlayNews] Ready to play remote file: %s | %d", fileToPlayString, startFromTime))
            playerPlay(fileToPlayString!!, startFromTime)
        }
    }

}
