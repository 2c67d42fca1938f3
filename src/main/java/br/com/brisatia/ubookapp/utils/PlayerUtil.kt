/*
 * Routes player commands from the app to the background playback service as intents, gating each
 * command on what kind of media the shared player state says is current. Most command methods read
 * Application.instance.playerData and check its catalog, news or radio flag in that order. They
 * confirm with the matching has...Loaded check that the media is loaded, and only then build an
 * intent with a PlayerBackgroundService factory and pass it to startServiceOrForegroundService.
 * The start methods instead dispatch a stop intent without any check, store the new media in
 * playerData where needed, and then dispatch the start intent, so playerData is filled before the
 * service can act on it. load and updateProductAndChaptersData also write playerData directly
 * instead of only sending intents.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Intent

import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService.Companion.hasNewsItemLoaded
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService.Companion.hasProductLoaded
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService.Companion.hasRadioLoaded
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService.Companion.newIntentToCancelSleepTimer
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService.Companion.newIntentToChangePlaybackSpeed
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService.Companion.newIntentToContinueStarting
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService.Companion.newIntentToContinueStartingFromPause
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService.Companion.newIntentToForward
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService.Companion.newIntentToGoToChapterIdAndTime
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService.Companion.newIntentToGoToChapterIndexAndTime
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService.Companion.newIntentToGoToPosition
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService.Companion.newIntentToGoToProgress
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService.Companion.newIntentToLoad
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService.Companion.newIntentToMediaSessionHandleIntent
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService.Companion.newIntentToMySpinConnected
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService.Companion.newIntentToMySpinDisconnected
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService.Companion.newIntentToNext
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService.Companion.newIntentToOnAppIsInBackground
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService.Companion.newIntentToPause
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService.Companion.newIntentToPlay
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService.Companion.newIntentToPlayerData
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService.Companion.newIntentToPrevious
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService.Companion.newIntentToReloadCoverImage
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService.Companion.newIntentToReset
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService.Companion.newIntentToRewind
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService.Companion.newIntentToSave
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService.Companion.newIntentToShowSeekTime
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService.Companion.newIntentToStart
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService.Companion.newIntentToStartForNewsFullShelf
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService.Companion.newIntentToStartForNewsItemList
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService.Companion.newIntentToStartRadio
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService.Companion.newIntentToStartSleepTimer
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService.Companion.newIntentToStatus
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService.Companion.newIntentToStop
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService.Companion.newIntentToTerminate
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService.Companion.newIntentToToggle
import br.com.brisatia.ubookapp.enums.ActionPlaySourceEnum
import br.com.brisatia.ubookapp.enums.PauseSourceEnum

import com.brisatia.domain.NewsItem
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.RadioChannel
import com.brisatia.util.Logger

import java.util.ArrayList

/**
 * Holds no fields of its own, so all state lives in Application.instance.playerData and in the
 * service's loaded checks. Because the catalog flag is tested first, a playerData with
 * isCatalogItem and another flag both true is always handled as catalog. If that catalog product
 * is not loaded, nothing is sent, because the loaded check is nested inside the catalog branch and
 * the else-if arms are never reached.
 */
object PlayerUtil {

    /**
     * Sends a continue-starting intent carrying actionPlaySource, for catalog and news media only;
     * with radio current nothing is sent, since there is no radio arm. Both arms build the
     * identical intent, so the split only decides which loaded check applies.
     */
    fun continueStarting(actionPlaySource: ActionPlaySourceEnum) {
        if (Application.instance.playerData.isCatalogItem) {
            if (hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToContinueStarting(
                                Application.instance,
                                actionPlaySource
                        )
                )
            }
        } else if (Application.instance.playerData.isNewsItem &&
                hasNewsItemLoaded()) {
            // Reached only when isCatalogItem is false, isNewsItem is true and hasNewsItemLoaded()
            // returns true; a news item that is not loaded leaves the method with nothing sent.
            Application.instance.startServiceOrForegroundService(
                    newIntentToContinueStarting(
                            Application.instance,
                            actionPlaySource
                    )
            )
        }
    }

    /**
     * Same gating as continueStarting, catalog then news with no radio arm, but the intent carries
     * pauseSource together with actionPlaySource.
     */
    fun continueStartingFromPause(pauseSource: PauseSourceEnum, actionPlaySource: ActionPlaySourceEnum) {
        if (Application.instance.playerData.isCatalogItem) {
            if (hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToContinueStartingFromPause(
                                Application.instance,
                                pauseSource,
                                actionPlaySource
                        )
                )
            }
        } else if (Application.instance.playerData.isNewsItem &&
                hasNewsItemLoaded()) {
            Application.instance.startServiceOrForegroundService(
                    newIntentToContinueStartingFromPause(
                            Application.instance,
                            pauseSource,
                            actionPlaySource
                    )
            )
        }
    }

    /**
     * Requests the service status for any of the three media kinds. Example: with isCatalogItem
     * false, isNewsItem false, isRadio true and hasRadioLoaded() true, control passes both earlier
     * arms and the radio arm sends the status intent. With hasRadioLoaded() false, nothing is sent
     * and no error is raised.
     */
    fun status() {
        if (Application.instance.playerData.isCatalogItem) {
            if (hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToStatus(
                                Application.instance
                        )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToStatus(
                                Application.instance
                        )
                )
            }
        } else if (Application.instance.playerData.isRadio &&
                hasRadioLoaded()){
            Application.instance.startServiceOrForegroundService(
                    newIntentToStatus(
                            Application.instance
                    )
            )
        }
    }

    /**
     * Sends a play intent tagged with actionPlaySource for catalog, news or radio media. The
     * caller gets no feedback: if the current media kind is not loaded, or no flag is set, the
     * call returns silently.
     */
    fun play(actionPlaySource: ActionPlaySourceEnum) {
        if (Application.instance.playerData.isCatalogItem) {
            if (hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToPlay(
                                Application.instance,
                                actionPlaySource
                        )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToPlay(
                                Application.instance,
                                actionPlaySource
                        )
                )
            }
        } else if (Application.instance.playerData.isRadio &&
                hasRadioLoaded()) {
            Application.instance.startServiceOrForegroundService(
                    newIntentToPlay(
                            Application.instance,
                            actionPlaySource
                    )
            )
        }
    }

    /**
     * Sends a toggle intent for any of the three media kinds, gated exactly like play. The intent
     * carries only the action source and no target state, so the choice between playing and
     * pausing is left to the service.
     */
    fun toggle(actionPlaySource: ActionPlaySourceEnum) {
        if (Application.instance.playerData.isCatalogItem) {
            if (hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToToggle(
                                Application.instance,
                                actionPlaySource
                        )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToToggle(
                                Application.instance,
                                actionPlaySource
                        )
                )
            }
        } else if (Application.instance.playerData.isRadio &&
                hasRadioLoaded()) {
            Application.instance.startServiceOrForegroundService(
                    newIntentToToggle(
                            Application.instance,
                            actionPlaySource
                    )
            )
        }
    }

    /**
     * Sends a parameterless pause intent, gated the same way for catalog, news and radio media.
     */
    fun pause() {
        if (Application.instance.playerData.isCatalogItem) {
            if (hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToPause(
                                Application.instance
                        )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToPause(
                                Application.instance
                        )
                )
            }
        } else if (Application.instance.playerData.isRadio &&
                hasRadioLoaded()) {
            Application.instance.startServiceOrForegroundService(
                    newIntentToPause(
                            Application.instance
                    )
            )
        }
    }

    /**
     * Gated stop for catalog and news media only; radio is not covered here. The start methods
     * below send their own stop intent without these checks, so it reaches the service whatever is
     * loaded.
     */
    fun stop() {
        if (Application.instance.playerData.isCatalogItem) {
            if (hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToStop(
                                Application.instance
                        )
                )
            }
        } else if (Application.instance.playerData.isNewsItem &&
                hasNewsItemLoaded()){
            Application.instance.startServiceOrForegroundService(
                    newIntentToStop(
                            Application.instance
                    )
            )
        }
    }

    /**
     * Moves to the previous item through the service, for catalog and news media only. No count or
     * position is passed, so the target comes from the service's own current position.
     */
    fun previous() {
        if (Application.instance.playerData.isCatalogItem) {
            if (hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToPrevious(
                                Application.instance
                        )
                )
            }
        } else if (Application.instance.playerData.isNewsItem &&
                hasNewsItemLoaded()) {
            Application.instance.startServiceOrForegroundService(
                    newIntentToPrevious(
                            Application.instance
                    )
            )
        }
    }

    /**
     * Passes rewindValue to the service unchanged. No range check happens here, so zero or
     * negative values go straight into the intent.
     */
    fun rewind(rewindValue: Int) {
        if (Application.instance.playerData.isCatalogItem) {
            if (hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToRewind(
                                Application.instance,
                                rewindValue
                        )
                )
            }
        } else if (Application.instance.playerData.isNewsItem &&
                hasNewsItemLoaded()) {
            Application.instance.startServiceOrForegroundService(
                    newIntentToRewind(
                            Application.instance,
                            rewindValue
                    )
            )
        }
    }

    /**
     * Counterpart of previous: catalog and news media only, with no parameters.
     */
    fun next() {
        if (Application.instance.playerData.isCatalogItem) {
            if (hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToNext(
                                Application.instance
                        )
                )
            }
        } else if (Application.instance.playerData.isNewsItem &&
                hasNewsItemLoaded()) {
            Application.instance.startServiceOrForegroundService(
                    newIntentToNext(
                            Application.instance
                    )
            )
        }
    }

    /**
     * Counterpart of rewind: forwardValue is passed through unchecked, for catalog and news media.
     */
    fun forward(forwardValue: Int) {
        if (Application.instance.playerData.isCatalogItem) {
            if (hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToForward(
                                Application.instance,
                                forwardValue
                        )
                )
            }
        } else if (Application.instance.playerData.isNewsItem &&
                hasNewsItemLoaded()) {
            Application.instance.startServiceOrForegroundService(
                    newIntentToForward(
                            Application.instance,
                            forwardValue
                    )
            )
        }
    }

    /**
     * Jumps to a chapter by its position in the list together with a time, for catalog and news
     * media. Neither chapterIndex nor time is bounds-checked here, so an index past the end of
     * playerData.chapters reaches the service as it is.
     */
    fun goToChapterIndexAndTime(chapterIndex: Int, time: Int) {
        if (Application.instance.playerData.isCatalogItem) {
            if (hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToGoToChapterIndexAndTime(
                                Application.instance,
                                chapterIndex,
                                time
                        )
                )
            }
        } else if (Application.instance.playerData.isNewsItem &&
                hasNewsItemLoaded()) {
            Application.instance.startServiceOrForegroundService(
                    newIntentToGoToChapterIndexAndTime(
                            Application.instance,
                            chapterIndex,
                            time
                    )
            )
        }
    }

    /**
     * Jumps by chapter id instead of index, and only for catalog media. The single combined
     * condition sends the intent when the current item is a catalog item whose product is loaded;
     * for news or radio it does nothing.
     */
    fun goToChapterIdAndTime(chapterId: Long, time: Int) {
        if (Application.instance.playerData.isCatalogItem &&
                hasProductLoaded()) {
            Application.instance.startServiceOrForegroundService(
                    newIntentToGoToChapterIdAndTime(
                            Application.instance,
                            chapterId,
                            time
                    )
            )
        }
    }

    /**
     * Seeks by a progress value for catalog and news media; the int is passed unchanged.
     */
    fun goToProgress(progress: Int) {
        if (Application.instance.playerData.isCatalogItem) {
            if (hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToGoToProgress(
                                Application.instance,
                                progress
                        )
                )
            }
        } else if (Application.instance.playerData.isNewsItem &&
                hasNewsItemLoaded()) {
            Application.instance.startServiceOrForegroundService(
                    newIntentToGoToProgress(
                            Application.instance,
                            progress
                    )
            )
        }
    }

    /**
     * Same gating as goToProgress but builds the go-to-position intent. The parameter is named
     * progress, yet it is handed to newIntentToGoToPosition as its value argument.
     */
    fun goToPosition(progress: Int) {
        if (Application.instance.playerData.isCatalogItem) {
           if (hasProductLoaded()) {
               Application.instance.startServiceOrForegroundService(
                       newIntentToGoToPosition(
                               Application.instance,
                               progress
                       )
               )
           }
        } else if (Application.instance.playerData.isNewsItem &&
                hasNewsItemLoaded()) {
            Application.instance.startServiceOrForegroundService(
                    newIntentToGoToPosition(
                            Application.instance,
                            progress
                    )
            )
        }
    }

    /**
     * Sends the value to the show-seek-time intent instead of a seek intent, for catalog and news
     * media, and passes progress unchanged.
     */
    fun goToShowSeekTime(progress: Int) {
        if (Application.instance.playerData.isCatalogItem) {
            if (hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToShowSeekTime(
                                Application.instance,
                                progress
                        )
                )
            }
        } else if (Application.instance.playerData.isNewsItem &&
                hasNewsItemLoaded()) {
            Application.instance.startServiceOrForegroundService(
                    newIntentToShowSeekTime(
                            Application.instance,
                            progress
                    )
            )
        }
    }

    /**
     * Requests player data from the service for any of the three media kinds, passing tag through
     * unchanged inside the intent.
     */
    fun data(tag: String) {
        if (Application.instance.playerData.isCatalogItem) {
            if (hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToPlayerData(
                                Application.instance,
                                tag
                        )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToPlayerData(
                                Application.instance,
                                tag
                        )
                )
            }
        } else if (Application.instance.playerData.isRadio &&
                hasRadioLoaded()) {
            Application.instance.startServiceOrForegroundService(
                    newIntentToPlayerData(
                            Application.instance,
                            tag
                    )
            )
        }
    }

    /**
     * Replaces the product and chapters held in playerData, without sending any intent, but only
     * when the update belongs to the catalog item currently in the player.
     */
    fun updateProductAndChaptersData(product: Product?, chapters: ArrayList<ProductChapter>?) {
        if (Application.instance.playerData.isCatalogItem) {
            // Both arguments must be non-null. A null in either one logs and leaves playerData
            // untouched, so a partial update never happens.
            if (product != null && chapters != null) {
                // Identity is the pair catalogType and catalogId. Example: a playerData with type
                // A and id 10 accepts a product of type A and id 10, but a product of type A and
                // id 11, or type B and id 10, is rejected with the log below and the old data is
                // kept.
                if (product.catalogType == Application.instance.playerData.catalogType &&
                        product.catalogId == Application.instance.playerData.catalogId) {
                    // Product is assigned before chapters, both on the calling thread; no intent
                    // is sent, so the service sees the new values only through playerData.
                    Application.instance.playerData.product = product
                    Application.instance.playerData.chapters = chapters
                } else {
                    // Debug log stating that the given product differs from the player's current
                    // product and was not applied.
                    Logger.d("[PlayerBackgroundService : " +
                            "onActionUpdateProductAndChaptersData] O produto a ser atualizado " +
                            "é diferente do produto atual do player e não foi atualizado")
                }
            } else {
                // Debug log for the null-argument case, stating that the update data is invalid.
                Logger.d("[PlayerBackgroundService : " +
                        "onActionUpdateProductAndChaptersData] Os dados para a atualização dos " +
                        "dados do produto são inválidos")
            }
        } else if (Application.instance.playerData.isNewsItem) {
        }
    }

    /**
     * Sends a terminate intent for any of the three media kinds under the usual gating.
     */
    fun terminate() {
        if (Application.instance.playerData.isCatalogItem) {
            if (hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToTerminate(
                                Application.instance
                        )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToTerminate(
                                Application.instance
                        )
                )
            }
        } else if (Application.instance.playerData.isRadio &&
                hasRadioLoaded()) {
            Application.instance.startServiceOrForegroundService(
                    newIntentToTerminate(
                            Application.instance
                    )
            )
        }
    }

    /**
     * Swaps a new product into an already active catalog session. Nothing happens unless the
     * current item is a catalog item and hasProductLoaded() is true, so this method cannot open
     * the first product.
     */
    fun load(product: Product, chapters: ArrayList<ProductChapter>, chapterIndex: Int,
             previewMode: Boolean) {
        if (Application.instance.playerData.isCatalogItem) {
            if (hasProductLoaded()){
                // reset() is dispatched first, while playerData still describes the old product,
                // so it passes the same catalog gate. Only after that are the product and chapters
                // overwritten and the load intent sent.
                reset()
                Application.instance.playerData.product = product
                Application.instance.playerData.chapters = chapters
                // The load intent carries only chapterIndex and previewMode. The product itself
                // travels through playerData, which is why the two assignments above must come
                // before this call.
                Application.instance.startServiceOrForegroundService(
                        newIntentToLoad(
                                Application.instance,
                                chapterIndex,
                                previewMode
                        )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
        }
    }

    /**
     * Wraps an incoming media-session intent, which may be null, inside a new service intent for
     * any of the three media kinds; the wrapped intent is not inspected here.
     */
    fun mediaSessionHandleIntent(intent: Intent?) {
        if (Application.instance.playerData.isCatalogItem) {
            if (hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToMediaSessionHandleIntent(
                                Application.instance,
                                intent
                        )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToMediaSessionHandleIntent(
                                Application.instance,
                                intent
                        )
                )
            }
        } else if (Application.instance.playerData.isRadio &&
                hasRadioLoaded()) {
            Application.instance.startServiceOrForegroundService(
                    newIntentToMediaSessionHandleIntent(
                            Application.instance,
                            intent
                    )
            )
        }
    }

    /**
     * Starts a sleep timer in the service for catalog, news and radio media, passing timeToSleep
     * and sleepEndChapter unchanged. Neither value is validated, so a zero or negative timeToSleep
     * goes through as it is.
     */
    fun startSleepTimer(timeToSleep: Long, sleepEndChapter: Boolean) {
        if (Application.instance.playerData.isCatalogItem) {
            if (hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToStartSleepTimer(
                                Application.instance,
                                timeToSleep,
                                sleepEndChapter
                        )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToStartSleepTimer(
                                Application.instance,
                                timeToSleep,
                                sleepEndChapter
                        )
                )
            }
        } else if (Application.instance.playerData.isRadio &&
                hasRadioLoaded()) {
            Application.instance.startServiceOrForegroundService(
                    newIntentToStartSleepTimer(
                            Application.instance,
                            timeToSleep,
                            sleepEndChapter
                    )
            )
        }
    }

    /**
     * Cancels the sleep timer for any media kind. The intent is sent whenever the gate passes,
     * even if no timer was started.
     */
    fun cancelSleepTimer() {
        if (Application.instance.playerData.isCatalogItem) {
            if (hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToCancelSleepTimer(
                                Application.instance
                        )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToCancelSleepTimer(
                                Application.instance
                        )
                )
            }
        } else if (Application.instance.playerData.isRadio &&
                hasRadioLoaded()) {
            Application.instance.startServiceOrForegroundService(
                    newIntentToCancelSleepTimer(
                            Application.instance
                    )
            )
        }
    }

    /**
     * Sends a reset intent for any of the three media kinds; load calls this before storing a new
     * product.
     */
    fun reset() {
        if (Application.instance.playerData.isCatalogItem) {
            if (hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToReset(
                                Application.instance
                        )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToReset(
                                Application.instance
                        )
                )
            }
        } else if (Application.instance.playerData.isRadio &&
                hasRadioLoaded()) {
            Application.instance.startServiceOrForegroundService(
                    newIntentToReset(
                            Application.instance
                    )
            )
        }
    }

    /**
     * Asks the service to save, for any of the three media kinds under the usual gating; this
     * method itself stores nothing.
     */
    fun save() {
        if (Application.instance.playerData.isCatalogItem) {
            if (hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToSave(
                                Application.instance
                        )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToSave(
                                Application.instance
                        )
                )
            }
        } else if (Application.instance.playerData.isRadio &&
                hasRadioLoaded()) {
            Application.instance.startServiceOrForegroundService(
                    newIntentToSave(
                            Application.instance
                    )
            )
        }
    }

    /**
     * Notifies the service of a mySpin connection, for catalog and news media only; with radio
     * current the notification is not sent.
     */
    fun mySpinConnected() {
        if (Application.instance.playerData.isCatalogItem) {
            if (hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToMySpinConnected(
                                Application.instance
                        )
                )
            }
        } else if (Application.instance.playerData.isNewsItem &&
                hasNewsItemLoaded()) {
            Application.instance.startServiceOrForegroundService(
                    newIntentToMySpinConnected(
                            Application.instance
                    )
            )
        }
    }

    /**
     * Disconnect counterpart of mySpinConnected, with the same catalog and news gating.
     */
    fun mySpinDisconnected() {
        if (Application.instance.playerData.isCatalogItem) {
            if (hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToMySpinDisconnected(
                                Application.instance
                        )
                )
            }
        } else if (Application.instance.playerData.isNewsItem &&
                hasNewsItemLoaded()) {
            Application.instance.startServiceOrForegroundService(
                    newIntentToMySpinDisconnected(
                            Application.instance
                    )
            )
        }
    }

    /**
     * Passes playbackSpeed unchanged for catalog, news and radio media. No range is enforced here,
     * so values such as 0 or negatives reach the service.
     */
    fun changePlaybackSpeed(playbackSpeed: Float) {
        if (Application.instance.playerData.isCatalogItem) {
            if (hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToChangePlaybackSpeed(
                                Application.instance,
                                playbackSpeed
                        )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToChangePlaybackSpeed(
                                Application.instance,
                                playbackSpeed
                        )
                )
            }
        } else if (Application.instance.playerData.isRadio &&
                hasRadioLoaded()) {
            Application.instance.startServiceOrForegroundService(
                    newIntentToChangePlaybackSpeed(
                            Application.instance,
                            playbackSpeed
                    )
            )
        }
    }

    /**
     * Tells the service the app went to the background, for any of the three media kinds. When
     * nothing matching is loaded, the event is dropped, not kept for later.
     */
    fun onAppIsInBackground() {
        if (Application.instance.playerData.isCatalogItem) {
            if (hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToOnAppIsInBackground(
                                Application.instance
                        )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToOnAppIsInBackground(
                                Application.instance
                        )
                )
            }
        } else if (Application.instance.playerData.isRadio &&
                hasRadioLoaded()) {
            Application.instance.startServiceOrForegroundService(
                    newIntentToOnAppIsInBackground(
                            Application.instance
                    )
            )
        }
    }

    /**
     * Requests a cover image reload for any of the three media kinds under the usual gating.
     */
    fun reloadCoverImage() {
        if (Application.instance.playerData.isCatalogItem) {
            if (hasProductLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToReloadCoverImage(
                                Application.instance
                        )
                )
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (hasNewsItemLoaded()) {
                Application.instance.startServiceOrForegroundService(
                        newIntentToReloadCoverImage(
                                Application.instance
                        )
                )
            }
        } else if (Application.instance.playerData.isRadio &&
                hasRadioLoaded()) {
            Application.instance.startServiceOrForegroundService(
                    newIntentToReloadCoverImage(
                            Application.instance
                    )
            )
        }
    }

    /**
     * Starts a product from scratch, so, unlike the gated methods, it checks neither the media
     * flags nor any loaded state.
     */
    fun start(product: Product, chapters: ArrayList<ProductChapter>, chapterIndex: Int,
              previewMode: Boolean, listId: Long) {
        // The stop intent is sent without checks, before playerData changes, so it goes out even
        // where the gated stop() would send nothing, such as with radio current.
        Application.instance.startServiceOrForegroundService(
                newIntentToStop(
                        Application.instance
                )
        )
        // Product and chapters go into playerData, not into the intent, so they must be set before
        // the start intent below is dispatched; newsItemList and radioChannel are left as they
        // were.
        Application.instance.playerData.product = product
        Application.instance.playerData.chapters = chapters
        // The start intent carries chapterIndex, previewMode and listId, and always tags the
        // action source as PLAYER_FRAGMENT, whoever the caller is.
        Application.instance.startServiceOrForegroundService(
                newIntentToStart(
                        Application.instance,
                        chapterIndex,
                        previewMode,
                        listId,
                        ActionPlaySourceEnum.PLAYER_FRAGMENT
                )
        )
    }

    /**
     * Starts playback of a list of news items at newsItemIndex, following the same order as start:
     * stop, then store in playerData, then send the start intent.
     */
    fun startForNewsList(newsItemList: ArrayList<NewsItem>, newsItemIndex: Int, listId: Long) {
        Application.instance.startServiceOrForegroundService(
                newIntentToStop(
                        Application.instance
                )
        )
        Application.instance.playerData.newsItemList = newsItemList
        // radioChannel is cleared so that playerData no longer holds a radio channel alongside the
        // news list; startForMusic does the mirror step.
        Application.instance.playerData.radioChannel = null
        Application.instance.startServiceOrForegroundService(
                newIntentToStartForNewsItemList(
                        Application.instance,
                        newsItemIndex,
                        listId,
                        ActionPlaySourceEnum.PLAYER_FRAGMENT
                )
        )
    }

    /**
     * Stops the current media and starts a news shelf identified only by listId. Unlike the other
     * start methods, it writes nothing into playerData, so newsItemList and radioChannel keep
     * their previous values.
     */
    fun startForNewsFullShelf(listId: Long) {
        Application.instance.startServiceOrForegroundService(
                newIntentToStop(
                        Application.instance
                )
        )
        Application.instance.startServiceOrForegroundService(
                newIntentToStartForNewsFullShelf(
                        Application.instance,
                        listId,
                        ActionPlaySourceEnum.PLAYER_FRAGMENT
                )
        )
    }

    /**
     * Starts a radio channel: stops the current media, stores the channel in playerData with
     * newsItemList cleared, then sends the start intent.
     */
    fun startForMusic(radioChannel: RadioChannel, listId: Long) {
        Application.instance.startServiceOrForegroundService(
                newIntentToStop(
                        Application.instance
                )
        )
        Application.instance.playerData.radioChannel = radioChannel
        Application.instance.playerData.newsItemList = null
        // Unlike the other start intents, this one also carries the channel's id and streamUrl,
        // while the channel is held in playerData as well.
        Application.instance.startServiceOrForegroundService(
                newIntentToStartRadio(
                        Application.instance,
                        radioChannel.id,
                        radioChannel.streamUrl,
                        listId,
                        ActionPlaySourceEnum.PLAYER_FRAGMENT
                )
        )
    }
}
