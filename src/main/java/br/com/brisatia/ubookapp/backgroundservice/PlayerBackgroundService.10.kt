package br.com.brisatia.ubookapp.backgroundservice

import android.app.Service
import android.graphics.drawable.BitmapDrawable
import android.media.AudioManager
import android.os.Build
import android.os.CountDownTimer
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ActionPlaySourceEnum
import br.com.brisatia.ubookapp.enums.PlayerStateEnum
import br.com.brisatia.ubookapp.event.EventPlayerCoverImageChanged
import br.com.brisatia.ubookapp.event.EventSleepTimerChanged
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import coil.ImageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.cioccarellia.kite.Kite
import com.google.android.exoplayer2.Player
import com.brisatia.util.Logger
import io.audioengine.mobile.PlaybackEvent
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import rx.Observer
import rx.Subscription

class PlayerBackgroundService : Service(), CoroutineScope, Player.Listener, AudioManager.OnAudioFocusChangeListener, Observer<PlaybackEvent> {

    private var playbackSubscription: Subscription? = null

    /**
     * Realiza o carregamento da imagem de capa do produto.
     */
    private fun loadProductCoverImage() {
        launch(Dispatchers.IO) {
            Logger.d("[PlayerBackgroundService : loadProductCoverImage]")

            try {
                if (Application.instance.playerData.isCatalogItem) {
                    if (Application.instance.playerData.product == null) {
                        Logger.e("[PlayerBackgroundService : loadProductCoverImage] Imagem produto não carregada, pois o produto é inválido")
                        return@launch
                    }

                    val product = Application.instance.playerData.product!!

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
                    val imageRequest = ImageRequest.Builder(applicationContext)
                        .data(productImageUrl)
                        .allowHardware(false)
                        .error(R.drawable.ic_product_placeholder)
                        .placeholder(R.drawable.ic_product_placeholder)
                        .build()

                    // Efetua download da imagem.
                    val result = (imageLoader.execute(imageRequest) as SuccessResult).drawable
                    // The cast to BitmapDrawable relies on the loaded drawable being
                    // bitmap-backed; any other drawable type throws into the catch below.
                    // allowHardware(false) keeps the bitmap in normal memory, so it can be read by
                    // other code, such as the notification or the media session.
                    val bitmap = (result as BitmapDrawable).bitmap

                    // Aqui a imagem de capa do produto é transformada em um bitmap.
                    Application.instance.playerData.coverImageBitmap = bitmap
                    // The flag is set after the bitmap, so the event posted next carries the
                    // bitmap together with a true flag.
                    Application.instance.playerData.isCoverImageBitmapLoaded = true

                    notifyEventPlayerCoverImageChanged()

                    // Runs on the main thread; everything above it, including the download and the
                    // bitmap assignment, runs on the IO dispatcher.
                    withContext(Dispatchers.Main) { onProductCoverImageLoaded(this@PlayerBackgroundService) }
                } else if (Application.instance.playerData.isRadio) {
                    // The double bang throws when a radio has no channel; the catch below only
                    // logs the error and no cover is loaded.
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
        val coverImageBitmap = Application.instance.playerData.coverImageBitmap
        if (coverImageBitmap != null) {
            // The event is sticky, so a subscriber that registers later still receives the last
            // cover. Nothing is posted while no bitmap is set.
            EventBus.getDefault().postSticky(
                EventPlayerCoverImageChanged(
                    coverImageBitmap,
                    Application.instance.playerData.isCoverImageBitmapLoaded
                )
            )
        }
    }

    private fun startSleepTimer() {
        Logger.i("[PlayerBackgroundService : startSleepTimer] Timer de sleep iniciado")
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
                    // When the timer ends it only pauses playback. The finished timer stays in
                    // playerData.sleepTimer until cancelSleepTimer clears it.
                    playerPause()
                    EventBus.getDefault().post(EventSleepTimerChanged(false))
                    Logger.i("[PlayerBackgroundService : startSleepTimer] Timer de sleep terminado")
                }

            }.start()
    }

    private fun cancelSleepTimer() {
        if (Application.instance.playerData.sleepTimer != null) {
            Application.instance.playerData.sleepTimer?.cancel()
            Application.instance.playerData.sleepTimer = null
        }

        // The end-of-chapter flag is reset even when no countdown timer exists. The cancel event
        // is posted in every case, so listeners always return to the off state.
        Application.instance.playerData.sleepTimeEndChapterActive = false

        // Notifica o cancelamento do timer.
        EventBus.getDefault().post(EventSleepTimerChanged(false))

        Logger.i("[PlayerBackgroundService : cancelSleepTimer] Timer de sleep cancelado")
    }

    private fun cancelNowPlayingTimer() {
        // When now-playing data is disabled, a timer that is still running is not cancelled here.
        if (!Application.instance.appData.hasRadioNowPlaying) return

        // Limpa os dados do timer de NowPlaying.
        if (Application.instance.playerData.radioNowPlayingTimer != null) {
            Application.instance.playerData.radioNowPlayingTimer?.cancel()
            Application.instance.playerData.radioNowPlayingTimer = null
        }

        Logger.i("[PlayerBackgroundService : cancelNowPlayingTimer] Timer de NowPlaying cancelado")
    }

    private fun startNowPlayingTimer() {
        if (!Application.instance.appData.hasRadioNowPlaying) {
            Logger.i("[PlayerBackgroundService : startNowPlayingTimer] Radio NowPlaying data is disabled")
            return
        }

        getInfoNowPlaying()

        // This reschedules itself: each timer fetches once and, after 5 seconds, calls this method
        // again, which fetches and starts a new timer. The loop stops only through
        // cancelNowPlayingTimer or when hasRadioNowPlaying becomes false. Each call replaces the
        // stored timer, so only the latest one can be cancelled.
        Application.instance.playerData.radioNowPlayingTimer = object : CountDownTimer(5000, 1000) {

            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() = startNowPlayingTimer()

        }.start()
    }

    /**
     * Obtém a lista de programas tocados no (radioChannelItem) player.
     */
    private fun getInfoNowPlaying() {
        if (!Application.instance.appData.hasRadioNowPlaying) return

        val radio = Application.instance.playerData.radioChannel

        if (radio != null) {
            // The channel is read once before launching, so the fetch uses that radio even if the
            // channel changes before the fetch runs.
            launch(Dispatchers.IO) { fetchNowPlayingInfo(radio) }
        }
    }

    /**
     * Realiza a liberação dos recursos
     */
    private fun terminatePlayer() {
        Logger.d("[PlayerBackgroundService : terminatePlayer] Player destruído")

        // Cancela timers
        cancelSleepTimer()

        // Para a reprodução
        playerStop()

        // Destrói serviço de áudio
        removeAudioFocus()
        // The TERMINATED state is published after audio focus is released, but before the session,
        // player and notification are destroyed.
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
            // This runs last, after the player is destroyed. Any exception from unsubscribing is
            // ignored so that teardown still completes.
            playbackSubscription?.unsubscribe()
        } catch (e: Exception) {
        }
    }

    /**
     * Marca que uma reprodução foi iniciada para o atual produto.
     */
    private fun setFirstPlayForCurrentProduct() {
        // The flag is set only when starting from a non-playing state. It is never cleared here,
        // so a later reset has to happen elsewhere.
        if (!playerIsPlaying()) Application.instance.playerData.firstPlayForCurrentProduct = true
    }

    /**
     * Seta a nova origem da reprodução do player.
     * O parâmetro actionPlaySource deve corresponder a um índice do ActionPlaySourceEnum,
     * caso contrário o valor padrão será PLAYER_FRAGMENT.
     */
    private fun setNewActionPlaySource(actionPlaySourceToPlay: Int) {
        // The value is an ordinal of ActionPlaySourceEnum. Values outside 0 to size-1, including
        // negatives, fall back to PLAYER_FRAGMENT instead of throwing an index error.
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
        Logger.d("[PlayerBackgroundService : loadRemoteBookmarkList]")

        // Se o produto for item de catálogo faz a validação
        if (Application.instance.playerData.isCatalogItem) {
            // Only catalog items have remote bookmarks, so news and radio return without logging.
            // Any other kind of item passes through without validation and still fetches.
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

        // The fetch runs on the IO dispatcher, so this method returns before the bookmarks arrive.
        launch(Dispatchers.IO) { fetchRemoteBookmarks() }
    }
}
