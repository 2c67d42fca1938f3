package br.com.brisatia.ubookapp.backgroundservice

import android.app.PendingIntent
import android.app.Service
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.os.Build

import androidx.core.app.NotificationCompat

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ActionPlaySourceEnum
import br.com.brisatia.ubookapp.enums.ChannelEnum
import br.com.brisatia.ubookapp.enums.CustomConsumptionSourceEnum
import br.com.brisatia.ubookapp.enums.NotificationEnum
import br.com.brisatia.ubookapp.ui.activity.PlayerActivity
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite
import com.google.android.exoplayer2.Player
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EventHelper
import com.brisatia.repository.EventRepository
import com.brisatia.time.DateTime
import com.brisatia.util.Logger
import io.audioengine.mobile.PlaybackEvent
import java.util.HashMap
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import rx.Observer

class PlayerBackgroundService : Service(),
    CoroutineScope,
    Player.Listener,
    AudioManager.OnAudioFocusChangeListener,
    Observer<PlaybackEvent?> {

    /**
     * Builds the media notification from the current playerData and promotes the service to
     * foreground with it. Returns early without building or calling startForeground when the item
     * for the active mode is null or there is no media session, so the !! uses below rely on these
     * checks.
     */
    private fun showPlayerNotification() {
        val pendingIntentFlag = Utils.pendingIntentFlag
        // When none of the three mode flags is set, no item check applies and only the media
        // session check below guards the build.
        if (Application.instance.playerData.isCatalogItem) {
            if (Application.instance.playerData.product == null) {
                return
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (Application.instance.playerData.newsItem == null) {
                return
            }
        } else if (Application.instance.playerData.isRadio) {
            if (Application.instance.playerData.radioChannel == null) {
                return
            }
        }
        if (Application.instance.playerData.mediaSession == null) {
            return
        }
        val now = System.currentTimeMillis()
        // A fresh builder is stored on every call, so actions never accumulate across updates.
        Application.instance.playerData.notification = NotificationCompat.Builder(this, ChannelEnum.PLAYER_SERVICE.toString())
        if (Application.instance.playerData.notification != null) {
            val notification = Application.instance.playerData.notification
            // Only alert once so that the repeated rebuilds on each playback change do not sound
            // or vibrate again.
            notification!!.setOnlyAlertOnce(true)
            notification.setSmallIcon(R.drawable.ic_notification)
            if (Application.instance.playerData.isCatalogItem) {
                notification.setTicker(Application.instance.playerData.product!!.title)
            } else if (Application.instance.playerData.isNewsItem) {
                notification.setTicker(Application.instance.playerData.newsItem!!.title)
            } else if (Application.instance.playerData.isRadio) {
                notification.setTicker(Application.instance.playerData.radioChannel!!.title)
            }
            notification.setWhen(now)
            notification.setShowWhen(false)
            notification.setAutoCancel(false)
            notification.setColor(Kite.color[Application.instance.appData.getCurrentTheme().notificationBackgroundColor])
            // Ongoing only while playing, so the user can swipe the notification away once
            // playback is paused.
            if (playerIsPlaying()) {
                notification.setOngoing(true)
            } else {
                notification.setOngoing(false)
            }
            if (Application.instance.playerData.isCatalogItem) {
                notification.setContentTitle(Application.instance.playerData.product!!.title)
            } else if (Application.instance.playerData.isNewsItem) {
                notification.setContentTitle(Application.instance.playerData.newsItem!!.title)
            } else if (Application.instance.playerData.isRadio) {
                if (Application.instance.appData.hasRadioNowPlaying) {
                    notification.setContentTitle(Application.instance.playerData.radioSongTitle)
                } else {
                    notification.setContentTitle(Application.instance.playerData.radioChannel!!.categoryTitle)
                }
            }
            notification.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            val options = BitmapFactory.Options()
            // The placeholder is set first and replaced further down when a cover bitmap is
            // available.
            val smallIconBitmap = BitmapFactory.decodeResource(this.resources, R.drawable.ic_product_placeholder, options)
            notification.setLargeIcon(smallIconBitmap)
            if (Application.instance.playerData.isCatalogItem) {
                if (Application.instance.playerData.isPreviewMode) {
                    notification.setContentText(Kite.string[R.string.preview])
                } else if (Application.instance.playerData.currentChapter != null) {
                    notification.setContentText(Application.instance.playerData.currentChapter!!.title)
                } else {
                    notification.setContentText("")
                }
            } else if (Application.instance.playerData.isNewsItem) {
                notification.setContentText(Application.instance.playerData.newsItem!!.title)
            } else if (Application.instance.playerData.isRadio) {
                if (Application.instance.appData.hasRadioNowPlaying) {
                    notification.setContentText(Application.instance.playerData.radioSongArtist)
                } else {
                    notification.setContentText(Application.instance.playerData.radioChannel!!.title)
                }
            }
            // Radio streams hide the rewind, previous and next icons
            val playerIsRadio = Application.instance.playerData.isRadio
            val rewindIntent = Companion.newIntentToRewind(this.applicationContext, 30)
            var rewindIcon = R.drawable.ic_player_notification_rewind
            if (playerIsRadio) {
                // An icon id of 0 keeps the action in place so the compact-view indices stay
                // aligned; only the icon is dropped for radio.
                rewindIcon = 0
            }
            // The action must be set before getService, since it is part of what tells the five
            // pending intents apart.
            rewindIntent.action = Action.REWIND.toString()
            // Every service PendingIntent here uses request code 1; they stay distinct only
            // because each intent carries a different action string set just before.
            val rewindAction = PendingIntent.getService(this.applicationContext, 1, rewindIntent, pendingIntentFlag)
            notification.addAction(
                NotificationCompat.Action.Builder(
                    rewindIcon,
                    Kite.string[R.string.accessibility_player_button_jump_back],
                    rewindAction
                ).build()
            )
            val previousIntent = Companion.newIntentToPrevious(this.applicationContext)
            var previousIcon = R.drawable.ic_player_notification_previous
            if (playerIsRadio) {
                previousIcon = 0
            }
            previousIntent.action = Action.PREVIOUS.toString()
            val previousAction = PendingIntent.getService(this.applicationContext, 1, previousIntent, pendingIntentFlag)
            notification.addAction(
                NotificationCompat.Action.Builder(
                    previousIcon,
                    Kite.string[R.string.accessibility_player_button_skip_previous],
                    previousAction
                ).build()
            )
            // Only one of play or pause is added, keeping exactly five actions in both states.
            if (playerIsPlaying()) {
                val pauseIntent = Companion.newIntentToPause(this.applicationContext)
                pauseIntent.action = Action.PAUSE.toString()
                val pauseAction = PendingIntent.getService(this.applicationContext, 1, pauseIntent, pendingIntentFlag)
                notification.addAction(
                    NotificationCompat.Action.Builder(
                        R.drawable.ic_player_notification_pause,
                        Kite.string[R.string.player_notification_action_pause],
                        pauseAction
                    ).build()
                )
            } else {
                val playIntent = Companion.newIntentToPlay(this.applicationContext, ActionPlaySourceEnum.PLAYER_FRAGMENT)
                playIntent.action = Action.PLAY.toString()
                val playAction = PendingIntent.getService(this.applicationContext, 1, playIntent, pendingIntentFlag)
                notification.addAction(
                    NotificationCompat.Action.Builder(
                        R.drawable.ic_player_notification_play,
                        Kite.string[R.string.player_notification_action_play],
                        playAction
                    ).build()
                )
            }
            val nextIntent = Companion.newIntentToNext(this.applicationContext)
            var nextIcon = R.drawable.ic_player_notification_next
            if (playerIsRadio) {
                nextIcon = 0
            }
            nextIntent.action = Action.NEXT.toString()
            val nextAction = PendingIntent.getService(this.applicationContext, 1, nextIntent, pendingIntentFlag)
            notification.addAction(
                NotificationCompat.Action.Builder(
                    nextIcon,
                    Kite.string[R.string.accessibility_player_button_skip_next],
                    nextAction
                ).build()
            )
            val terminateIntent = Companion.newIntentToTerminate(this.applicationContext)
            terminateIntent.action = Action.TERMINATE.toString()
            val terminateAction = PendingIntent.getService(this.applicationContext, 1, terminateIntent, pendingIntentFlag)
            notification.addAction(
                NotificationCompat.Action.Builder(
                    R.drawable.ic_player_notification_close,
                    Kite.string[R.string.player_notification_action_stop],
                    terminateAction
                ).build()
            )
            if (Application.instance.playerData.coverImageBitmap != null) {
                notification.setLargeIcon(Application.instance.playerData.coverImageBitmap)
            }
            val mediaStyle = androidx.media.app.NotificationCompat.MediaStyle()
            mediaStyle.setMediaSession(Application.instance.playerData.mediaSession!!.sessionToken)
            // Indices refer to the order of addAction calls above: rewind(0), previous(1),
            // play/pause(2), next(3), terminate(4). Adding, removing or reordering actions shifts
            // which buttons appear in the compact view, so this list must change with them.
            mediaStyle.setShowActionsInCompactView(0, 2, 4)
            notification.setStyle(mediaStyle)
            val launchActivityIntent = PlayerActivity.newIntent(Application.instance, Application.instance.playerData.listId)
            // Uses the fixed request code 51789 for the activity intent, separate from the service
            // intents.
            val launchActivityPendingIntent = PendingIntent.getActivity(Application.instance, 51789, launchActivityIntent, Utils.pendingIntentFlag)
            notification.setContentIntent(launchActivityPendingIntent)
            Application.instance.playerData.playerNotification = notification.build()
        }
        // startForeground can throw, for example when the app is not allowed to start a foreground
        // service at that moment; the failure is logged and the notification is not shown.
        try {
            startForeground(NotificationEnum.PLAYER_MEDIA_CONTROLS.id, Application.instance.playerData.playerNotification)
        } catch (e: Exception) {
            Logger.e("[PlayerBackgroundService : showPlayerNotification] Failed to start service (startForeground)")
            e.printStackTrace()
        }
    }

    /**
     * Rebuilds only when a notification has already been built, so an update never brings up a
     * notification that was not shown before.
     */
    fun updatePlayerNotification() {
        if (Application.instance.playerData.playerNotification != null) {
            showPlayerNotification()
        }
    }

    /**
     * STOP_FOREGROUND_REMOVE exists from API 24; older versions use the boolean overload, where
     * true also removes the notification.
     */
    private fun removePlayerNotification() {
        Logger.d("[PlayerBackgroundService : removePlayerNotification]")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            stopForeground(true)
        }
    }

    /**
     * Queues playback events for the current catalog or news item, then clears the counters. Each
     * early return also calls resetElapsedTime, so data that cannot be reported never carries over
     * into the next item. Radio is neither branch, and nothing is saved or reset for it.
     */
    private fun savePlayerElapsedTime() {
        if (Application.instance.playerData.isCatalogItem) {
            if (!hasValidProductData()) {
                Logger.e("[PlayerBackgroundService : savePlayerElapsedTime] Product informations is invalid.")
                resetElapsedTime()
                return
            }
            if (!CustomerHelper.isLogged()) {
                Logger.e("[PlayerBackgroundService : savePlayerElapsedTime] Customer informations is invalid.")
                resetElapsedTime()
                return
            }
            // Preview sessions are never reported. As a result, the is-preview value set further
            // down is always "no".
            if (Application.instance.playerData.isPreviewMode) {
                Logger.e("[PlayerBackgroundService : savePlayerElapsedTime] Cannot save consumption on preview mode.")
                resetElapsedTime()
                return
            }
            // A catalog item produces an "elapsed" event with the listening duration every time,
            // plus a "consumption" event when there is an end position.
            val eventData: MutableMap<String, String> = HashMap()
            eventData["catalog-id"] = Application.instance.playerData.product!!.catalogId.toString()
            eventData["chapter-id"] = Application.instance.playerData.chapterId.toString()
            eventData["event-at"] = DateTime.getCurrentTimestampInSecondsAsString()
            eventData["progress"] = Application.instance.playerData.playerMediaCurrentProgress.toString()
            eventData["token"] = CustomerHelper.getToken()
            eventData["source"] = "android"
            eventData["duration"] = Application.instance.playerData.elapsedTime.toString()
            val elapsedEvent = EventHelper.createWithData("elapsed", eventData)
            EventRepository.insert(elapsedEvent)
            val elapsedTimeStartPosition = Application.instance.playerData.playerElapsedTimeStartPosition
            val elapsedTimeEndPosition = Application.instance.playerData.playerElapsedTimeEndPosition
            // An end position of 0 means no position range was recorded, so only the consumption
            // event is skipped; the elapsed event has already been inserted.
            if (elapsedTimeEndPosition > 0) {
                val data: MutableMap<String, String?> = HashMap()
                data["token"] = CustomerHelper.getToken()
                data["active-subscription-id"] = CustomerHelper.getSubscriptionId().toString()
                data["content-consumption-source-id"] = CustomConsumptionSourceEnum.CATALOG.get().toString()
                data["source-id"] = Application.instance.playerData.product!!.catalogId.toString()
                data["source-chapter-id"] = Application.instance.playerData.chapterId.toString()
                // A new random unique-id is made for each event, so saving twice gives two
                // separate consumption records.
                data["unique-id"] = UUID.randomUUID().toString()
                data["event-at"] = DateTime.getCurrentTimestampInMillisecondsAsString()
                data["start-position"] = elapsedTimeStartPosition.toString()
                data["end-position"] = elapsedTimeEndPosition.toString()
                data["total-size"] = Application.instance.playerData.playerMediaDurationInSeconds.toString()
                data["chapter-file"] = ""
                // With no current chapter the safe call gives null, and toString turns that into
                // the text "null".
                data["chapter-revision"] = Application.instance.playerData.currentChapter?.revision.toString()
                if (Application.instance.playerData.isPreviewMode) {
                    data["is-preview"] = "yes"
                } else {
                    data["is-preview"] = "no"
                }
                val consumptionEvent = EventHelper.createWithData("consumption", data)
                EventRepository.insert(consumptionEvent)
                Logger.i("[PlayerBackgroundService : savePlayerElapsedTime] Consumption event: $consumptionEvent")
            } else {
                Logger.w("[PlayerBackgroundService : savePlayerElapsedTime] Consumption event ignored because consumption end is zero")
            }
            // The reset runs whether or not the consumption event was written.
            resetElapsedTime()
        } else if (Application.instance.playerData.isNewsItem) {
            if (!hasValidNewsItemData()) {
                Logger.e("[PlayerBackgroundService : savePlayerElapsedTime] News informations is invalid.")
                resetElapsedTime()
                return
            }
            if (!CustomerHelper.isLogged()) {
                Logger.e("[PlayerBackgroundService : savePlayerElapsedTime] Customer informations is invalid.")
                resetElapsedTime()
                return
            }
            if (Application.instance.playerData.isPreviewMode) {
                Logger.e("[PlayerBackgroundService : savePlayerElapsedTime] Cannot save consumption on preview mode.")
                resetElapsedTime()
                return
            }
            val elapsedTimeStartPosition = Application.instance.playerData.playerElapsedTimeStartPosition
            val elapsedTimeEndPosition = Application.instance.playerData.playerElapsedTimeEndPosition
            // The news branch writes no "elapsed" event. Only the consumption event is written,
            // and only when there is an end position.
            if (elapsedTimeEndPosition > 0) {
                val data: MutableMap<String, String?> = HashMap()
                data["token"] = CustomerHelper.getToken()
                data["active-subscription-id"] = CustomerHelper.getSubscriptionId().toString()
                data["content-consumption-source-id"] = CustomConsumptionSourceEnum.NEWS.get().toString()
                data["source-id"] = Application.instance.playerData.newsItemId.toString()
                // News items have no chapters, so the chapter id and revision are sent as "0".
                data["source-chapter-id"] = "0"
                data["unique-id"] = UUID.randomUUID().toString()
                data["event-at"] = DateTime.getCurrentTimestampInMillisecondsAsString()
                data["start-position"] = elapsedTimeStartPosition.toString()
                data["end-position"] = elapsedTimeEndPosition.toString()
                data["total-size"] = Application.instance.playerData.playerMediaDurationInSeconds.toString()
                data["chapter-file"] = ""
                data["chapter-revision"] = "0"
                if (Application.instance.playerData.isPreviewMode) {
                    data["is-preview"] = "yes"
                } else {
                    data["is-preview"] = "no"
                }
                val consumptionEvent = EventHelper.createWithData("consumption", data)
                EventRepository.insert(consumptionEvent)
                Logger.i("[PlayerBackgroundService : savePlayerElapsedTime] Consumption event: $consumptionEvent")
            } else {
                Logger.w("[PlayerBackgroundService : savePlayerElapsedTime] Consumption event ignored because consumption end is zero")
            }
            resetElapsedTime()
        }
    }

}
