package br.com.brisatia.ubookapp.backgroundservice

import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ActionPlaySourceEnum
import br.com.brisatia.ubookapp.enums.PauseSourceEnum
import com.google.android.exoplayer2.Player
import com.brisatia.util.Logger
import io.audioengine.mobile.PlaybackEvent
import kotlinx.coroutines.CoroutineScope
import rx.Observer

// The companion object builds the intents that start, control and query the player service.
class PlayerBackgroundService : Service(), CoroutineScope, Player.Listener, AudioManager.OnAudioFocusChangeListener, Observer<PlaybackEvent> {

    /**
     * Every factory builds an explicit intent aimed at this service and returns a new Intent on
     * each call. The "action" extra selects the command, and the other keys are plain string
     * literals that must match what the service reads. Renaming a key on one side only silently
     * drops that value.
     */
    companion object {
        /**
         * The chapter index, preview flag, list id and play source all travel together. listId is
         * stored as a Long, so it has to be read back as a Long.
         */
        fun newIntentToStart(context: Context, chapterIndex: Int, previewMode: Boolean, listId: Long, actionPlaySource: ActionPlaySourceEnum): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToStart]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.START)
                putExtra("chapterIndex", chapterIndex)
                putExtra("previewMode", previewMode)
                // The play source travels as its ordinal, not as the enum, so reordering or
                // inserting ActionPlaySourceEnum constants changes what already-built intents
                // mean. The reader must turn this Int back into the enum by index.
                putExtra("actionPlaySource", actionPlaySource.ordinal)
                putExtra("listId", listId)
            }
        }

        /**
         * This start path sends a news item index in place of a chapter index and has no preview
         * flag.
         */
        fun newIntentToStartForNewsItemList(context: Context, newsItemIndex: Int, listId: Long, actionPlaySource: ActionPlaySourceEnum): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToStartForNewsItemList]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.START_FOR_NEWS_ITEM_LIST)
                putExtra("newsItemIndex", newsItemIndex)
                putExtra("actionPlaySource", actionPlaySource.ordinal)
                putExtra("listId", listId)
            }
        }

        /**
         * The stream location goes as a String next to the channel id. This path has no chapter or
         * preview data.
         */
        fun newIntentToStartRadio(context: Context, radioChannelId: Long, streaming: String, listId: Long, actionPlaySource: ActionPlaySourceEnum): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToStartRadio]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.START_FOR_RADIO)
                putExtra("radioChannelId", radioChannelId)
                putExtra("streaming", streaming)
                putExtra("actionPlaySource", actionPlaySource.ordinal)
                putExtra("listId", listId)
            }
        }

        /**
         * Only the list id and play source are sent. Which item plays is left to the service.
         */
        fun newIntentToStartForNewsFullShelf(context: Context, listId: Long, actionPlaySource: ActionPlaySourceEnum): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToStartForNewsFullShelf]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.START_FOR_NEWS_FULL_SHELF)
                putExtra("actionPlaySource", actionPlaySource.ordinal)
                putExtra("listId", listId)
            }
        }

        fun newIntentToSave(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToSave]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.SAVE)
            }
        }

        fun newIntentToPlay(context: Context, actionPlaySource: ActionPlaySourceEnum): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToPlay]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.PLAY)
                putExtra("actionPlaySource", actionPlaySource.ordinal)
            }
        }

        fun newIntentToPause(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToPause]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.PAUSE)
            }
        }

        fun newIntentToStop(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToPause]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.STOP)
            }
        }

        fun newIntentToNext(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToNext]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.NEXT)
            }
        }

        fun newIntentToPrevious(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToPrevious]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.PREVIOUS)
            }
        }

        /**
         * forwardValue is an Int amount passed through unchanged. No sign or range is enforced
         * here.
         */
        fun newIntentToForward(context: Context, forwardValue: Int): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToForward]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.FORWARD)
                putExtra("forwardValue", forwardValue)
            }
        }

        /**
         * rewindValue is sent as given, with no sign or range check, just like forwardValue.
         */
        fun newIntentToRewind(context: Context, rewindValue: Int): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToRewind]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.REWIND)
                putExtra("rewindValue", rewindValue)
            }
        }

        fun newIntentToStatus(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToStatus]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.STATUS)
            }
        }

        fun newIntentToOnAppIsInBackground(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToOnAppIsInBackground]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.ON_APP_IS_IN_BACKGROUND)
            }
        }

        fun newIntentToContinueStarting(context: Context, actionPlaySource: ActionPlaySourceEnum): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToContinue]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.CONTINUE_STARTING)
                putExtra("actionPlaySource", actionPlaySource.ordinal)
            }
        }

        /**
         * Both sources are sent: why playback was paused, and what is resuming it.
         */
        fun newIntentToContinueStartingFromPause(context: Context, pauseSource: PauseSourceEnum, actionPlaySource: ActionPlaySourceEnum): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToContinue]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.CONTINUE_STARTING_FROM_PAUSE)
                // Unlike actionPlaySource, the pause source is put as the enum itself, which
                // Kotlin enums carry as Serializable. The receiver must read it as a Serializable
                // extra, not as an Int.
                putExtra("pauseSource", pauseSource)
                putExtra("actionPlaySource", actionPlaySource.ordinal)
            }
        }

        fun newIntentToToggle(context: Context, actionPlaySource: ActionPlaySourceEnum): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToToggle]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.TOGGLE)
                putExtra("actionPlaySource", actionPlaySource.ordinal)
            }
        }

        /**
         * The tag is a caller-chosen String sent back with the request so the reply can be matched
         * to its caller.
         */
        fun newIntentToPlayerData(context: Context, tag: String): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToPlayerData]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.PLAYER_DATA)
                putExtra("tag", tag)
            }
        }

        /**
         * This seek names the chapter by its Int position in the list. The next factory names it
         * by its Long id instead.
         */
        fun newIntentToGoToChapterIndexAndTime(context: Context, chapterIndex: Int, time: Int): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToGoToChapterIndexAndTime]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.GO_TO_CHAPTER_AND_TIME)
                putExtra("chapterIndex", chapterIndex)
                // time is an Int, so its unit and range are decided by the receiver.
                putExtra("time", time)
            }
        }

        fun newIntentToGoToChapterIdAndTime(context: Context, chapterId: Long, time: Int): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToGoToChapterIdAndTime]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.GO_TO_CHAPTER_ID_AND_TIME)
                putExtra("chapterId", chapterId)
                putExtra("time", time)
            }
        }

        fun newIntentToGoToProgress(context: Context, progress: Int): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToGoToProgress]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.GO_TO_PROGRESS)
                putExtra("progress", progress)
            }
        }

        fun newIntentToGoToPosition(context: Context, progress: Int): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToGoToPosition]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.GO_TO_POSITION)
                // The position is stored under the "progress" key, the same key that
                // GO_TO_PROGRESS and SHOW_SEEK_TIME use. Only the action extra tells these three
                // requests apart.
                putExtra("progress", progress)
            }
        }

        fun newIntentToShowSeekTime(context: Context, progress: Int): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToShowSeekTime]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.SHOW_SEEK_TIME)
                putExtra("progress", progress)
            }
        }

        fun newIntentToTerminate(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToTerminate]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.TERMINATE)
            }
        }

        /**
         * LOAD carries the chapter index and preview flag but no play source or list id, unlike
         * START.
         */
        fun newIntentToLoad(context: Context, chapterIndex: Int, previewMode: Boolean): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToLoad]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.LOAD)
                putExtra("chapterIndex", chapterIndex)
                putExtra("previewMode", previewMode)
            }
        }

        fun newIntentToMediaSessionHandleIntent(context: Context, intent: Intent?): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToMediaSessionHandleIntent]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.MEDIA_SESSION_HANDLE_INTENT)
                // The wrapped intent is nested as a Parcelable extra and may be null. A null value
                // is still stored under the key, so the receiver has to handle a missing inner
                // intent.
                putExtra("intent", intent)
            }
        }

        fun newIntentToReset(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToReset]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.RESET)
            }
        }

        fun newIntentToMySpinConnected(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToMySpinConnected]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.MY_SPIN_CONNECTED)
            }
        }

        fun newIntentToMySpinDisconnected(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToMySpinDisconnected]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.MY_SPIN_DISCONNECTED)
            }
        }

        /**
         * timeToSleep is a Long and sleepEndChapter is a separate flag. Both are always sent, and
         * the receiver decides how they combine.
         */
        fun newIntentToStartSleepTimer(context: Context, timeToSleep: Long, sleepEndChapter: Boolean): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToStartSleepTimer]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.START_SLEEP_TIMER)
                putExtra("timeToSleep", timeToSleep)
                putExtra("sleepEndChapter", sleepEndChapter)
            }
        }

        fun newIntentToCancelSleepTimer(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToCancelSleepTimer]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.CANCEL_SLEEP_TIMER)
            }
        }

        fun newIntentToChangePlaybackSpeed(context: Context, playbackSpeed: Float): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToChangePlaybackSpeed]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.CHANGE_PLAYBACK_SPEED)
                // The speed is sent as a Float with no bounds check here.
                putExtra("playbackSpeed", playbackSpeed)
            }
        }

        fun newIntentToReloadCoverImage(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToReloadCoverImage]")
            return Intent(context, PlayerBackgroundService::class.java).apply {
                putExtra("action", Action.RELOAD_COVER_IMAGE)
            }
        }

        fun hasProductLoaded(): Boolean {
            // A product counts as loaded only when catalogId is strictly positive. A value of 0 or
            // any negative id both read as "nothing loaded".
            return Application.instance.playerData.catalogId > 0L
        }

        fun hasNewsItemLoaded(): Boolean {
            // The same positive-id rule applies to news items: newsItemId must be above 0L.
            return Application.instance.playerData.newsItemId > 0L
        }

        fun hasRadioLoaded(): Boolean {
            // Radio uses presence rather than an id. Any non-null channel counts as loaded,
            // whatever its contents.
            return Application.instance.playerData.radioChannel != null
        }
    }
}
