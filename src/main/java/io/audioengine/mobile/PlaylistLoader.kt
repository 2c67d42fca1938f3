/*
 * Builds the Rx observer that links a chapter-list query to the media player for one play request.
 * onNext finds the requested chapter and starts playback with the whole list. On both failure
 * paths, the player state is reset to IDLE first, and then an error event is sent carrying the
 * content and the requested chapter.
 */
package io.audioengine.mobile

import rx.Observer
import timber.log.Timber

/**
 * Receives the chapters of a play request and hands them to the player, starting at the requested
 * chapter as found in the list (with its stored status, URL and key). A list without that chapter
 * gives a NO_CURRENT_CHAPTER error event, a failure to load the list ERROR_PREPARING_PLAYER.
 */
internal fun loader(
    content: Content,
    chapter: Chapter,
    playRequest: PlayRequest,
    requestManager: PlaybackRequestManager
): Observer<List<Chapter>> = object : Observer<List<Chapter>> {

    // Completion needs no action; all the work happens per emitted list.
    override fun onCompleted() {}

    override fun onError(e: Throwable) {
        Timber.e(e, "Error loading chapters: %s", e.message)
        requestManager.findawayMediaPlayer.stateBus.send(PlayerState.IDLE)
        requestManager.sendEvent(PlaybackEvent(isError = true, code = PlaybackEvent.ERROR_PREPARING_PLAYER,
                message = e.message, content = content, chapter = chapter))
    }

    override fun onNext(chapters: List<Chapter>) {
        // Matches on part and chapter numbers only; if the list holds duplicates, the first match
        // wins.
        val requested = chapters.firstOrNull { it.part == chapter.part && it.chapter == chapter.chapter }
        if (requested == null) {
            Timber.w("No %s in %d chapters of %s", chapter.friendlyName(), chapters.size, content.id)
            requestManager.findawayMediaPlayer.stateBus.send(PlayerState.IDLE)
            requestManager.sendEvent(PlaybackEvent(isError = true, code = PlaybackEvent.NO_CURRENT_CHAPTER,
                    message = "No chapter found for Part ${chapter.part}, Chapter ${chapter.chapter} in book ${content.id}",
                    content = content, chapter = chapter))
            return
        }
        // Called on every emitted list, so each new list starts playback again.
        requestManager.findawayMediaPlayer.loadAndPlay(content, chapters, requested, playRequest)
    }
}
