/*
 * Receives player requests as an Rx observer and turns each one into a call on the injected media
 * player, while a subscription made at construction keeps the loaded content's playlist in step
 * with download, delete and move events. A play request first publishes a preparing event and
 * state, then builds the chapter list. When the content's status is downloaded, that list comes
 * from the download engine alone; otherwise stored chapters are zipped with the playlist fetched
 * from the service, preferring stored copies that are already downloaded. A failed playlist fetch
 * emits an error event and yields an empty list, which the zip replaces with the stored chapters.
 */
package io.audioengine.mobile

import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import rx.Observable
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

/**
 * PlaybackRequestManager is an internal component that accepts player requests and sends them to the player.
 * [PlayRequest]'s are handled here. This component injects the [AudioEngineService] to get the playlist
 * as well as the [DownloadEngine] to check if the content is downloaded.
 */
class PlaybackRequestManager(private val audioEngineConfig: AudioEngineConfig) : AEKoinComponent(), Observer<Any> {

    /**
     * Koin's inject resolves lazily on first use, and both the service and the player are resolved
     * with this manager's config as a parameter.
     */
    private val audioEngineService: AudioEngineService by inject { parametersOf(audioEngineConfig) }
    private val persistenceEngine: PersistenceEngine by inject()
    private val downloadEngine: DownloadEngine by inject()
    internal val findawayMediaPlayer : FindawayMediaPlayer by inject { parametersOf(audioEngineConfig) }

    init {
        // Keeps the playlist of the current content in sync with download progress
        downloadEngine.allEvents().filter { downloadEvent ->
            downloadEvent.code in listOf(DownloadEvent.CHAPTER_DOWNLOAD_COMPLETED, DownloadEvent.DELETE_COMPLETE, DownloadEvent.DELETE_ALL_CONTENT_COMPLETE, DownloadEvent.CHAPTER_MOVE_COMPLETE)
        }.subscribe(object : rx.Observer<DownloadEvent> {
            override fun onCompleted() {}
            override fun onError(e: Throwable) {}
            override fun onNext(downloadEvent: DownloadEvent) {
                // An event that arrives while no content is loaded in the player is ignored.
                val playerContent = findawayMediaPlayer.content
                // Events for any other content are dropped, so a download or delete of one title
                // never changes the playlist of the title being played.
                if(playerContent != null && playerContent.id == downloadEvent.content?.id) {
                    // Deleting all content touches every chapter, so the full chapter list is
                    // reloaded and each chapter is pushed into the playlist; the other codes carry
                    // the single affected chapter.
                    if(downloadEvent.code == DownloadEvent.DELETE_ALL_CONTENT_COMPLETE) {
                        // toBlocking().first() blocks the thread delivering the download event
                        // until the download engine emits its first chapter list.
                        val chapters = downloadEngine.getChapters(downloadEvent.content!!.id).toBlocking().first()
                        for (chapter in chapters) {
                            findawayMediaPlayer.updatePlaylist(chapter)
                        }
                    } else {
                        findawayMediaPlayer.updatePlaylist(downloadEvent.chapter)
                    }
                }
            }
        })
    }

    /**
     * Errors on the request stream are only logged; no event is sent to the player's listeners.
     */
    override fun onError(e: Throwable) {
        Timber.e(e, "Error handling request: %s", e.message)
    }

    /**
     * A request of any type not matched below, including null, falls through the when and is
     * ignored.
     */
    override fun onNext(request: Any?) {
        when (request) {
            is PlayRequest           -> loadAndPlay(request)
            is PausePlaybackRequest  -> {
                Timber.d("Got pause request. Calling pause...")
                findawayMediaPlayer.pause()
            }

            is StopRequest           -> {
                Timber.d("Got stop request. Calling stop...")
                findawayMediaPlayer.stop()
            }

            is ResumeRequest         -> findawayMediaPlayer.resume()
            is SeekRequest           -> findawayMediaPlayer.seekTo(request.position)
            is PlayNextRequest       -> {
                Timber.d("Calling next on FindawayMediaPlayer")
                findawayMediaPlayer.next()
            }

            is PlayPreviousRequest   -> findawayMediaPlayer.previous()
        }
    }

    fun getSpeed() : Float {
       return findawayMediaPlayer.getSpeed()
    }

    /**
     * PlayRequests call into this method. We first check if the content is downloaded. If it's been downloaded,
     * its chapters are loaded from the [DownloadEngine]. Otherwise the stored chapters are merged with the
     * playlist retrieved via the [AudioEngineService].
     */
    private fun loadAndPlay(playRequest: PlayRequest) {
        Timber.d("Got play request %s", playRequest)
        // Content and chapter are built from the request ids alone, so the preparing event can be
        // labelled before any chapter data is loaded.
        val content = Content(playRequest.contentId)
        val chapter = Chapter(playRequest.contentId, playRequest.part, playRequest.chapter)
        val preparingEvent = PlaybackEvent(null, false, PlaybackEvent.PLAYBACK_PREPARING, "playback preparing", null, content, chapter, playRequest.position, 0L, 0L, 0, playRequest.speed, chapter.downloadStatus != DownloadStatus.DOWNLOADED)

        // Listeners get the preparing event and state before loading starts, because the chapter
        // load below finishes asynchronously.
        findawayMediaPlayer.eventBus.send(preparingEvent)
        findawayMediaPlayer.stateBus.send(PlayerState.PREPARING)

        // Whichever branch runs below delivers its chapter list to this same observer.
        val chaptersObserver = loader(content, chapter, playRequest, this)

        // Blocks the calling thread until the download engine reports a status; only the
        // downloaded status skips the network playlist.
        if (downloadEngine.getStatus(playRequest.contentId).toBlocking().first() == DownloadStatus.DOWNLOADED) {
                // Stored chapters are read on an io thread and delivered on the player's looper;
                // take(1) stops after the first list, so later chapter changes do not trigger
                // another load.
                downloadEngine.getChapters(playRequest.contentId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.from(findawayMediaPlayer.looper))
                        .take(1)
                        .subscribe(chaptersObserver)
        } else {
            // The first stored list is paired with the single playlist result and merged on an io
            // thread, and the result is delivered without switching to the player's looper.
            downloadEngine.getChapters(playRequest.contentId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .take(1)
                    .zipWith(playlistFromApi(playRequest), { persistedChapters, playlistChapters ->
                        if (playlistChapters.isEmpty()) return@zipWith persistedChapters

                        // For example, with a fetched playlist A, B, C and a stored list holding a
                        // downloaded B, position 1 is replaced by the stored B so its download
                        // state is kept, while A and C stay as fetched; matching relies on Chapter
                        // equality through indexOf and contains.
                        playlistChapters.indices.forEach { i ->
                            val chapterIndex = persistedChapters.indexOf(playlistChapters[i])
                            if (persistedChapters.contains(playlistChapters[i]) && persistedChapters[chapterIndex].downloadStatus == DownloadStatus.DOWNLOADED) {
                                playlistChapters[i] = persistedChapters[chapterIndex]
                            }
                        }
                        playlistChapters
                    }).subscribe(chaptersObserver)
        }
    }

    /**
     * Returns true if the [contentId] has chapters on the persistenceEngine and all of them are downloaded
     */
    private fun downloadedAndPlayable(contentId: String): Boolean {
        val chapters = persistenceEngine.getChapters(contentId).toBlocking().first()
        return chapters != null && chapters.size > 0 && chapters.find { it.downloadStatus != DownloadStatus.DOWNLOADED } == null
    }

    /**
     * Retrieves the playlist from the backend via the [AudioEngineService].
     * Emits an empty list if the request fails.
     */
    private fun playlistFromApi(request: PlayRequest): Observable<MutableList<Chapter>> {
        val playlistRequest = PlaylistRequest(request.license, null)
        // onErrorResumeNext turns any error from the call or the mappings into an empty list, so
        // the zip in loadAndPlay still gets a value and falls back to stored chapters.
        return audioEngineService.getPlaylist(request.contentId, playlistRequest)
            .map { response ->
                if (response.code() == 200) {
                    return@map response.body()
                }

                Timber.e("Error getting playlist. %s", response.message())

                // Statuses 403, 404 and 401 each map to their own code, and any other non-200
                // status gets one shared fallback code.
                val errorCode = when {
                    response.code() == 403 -> 31053
                    response.code() == 404 -> 31012
                    response.code() == 401 -> 31052
                    else -> 31051
                }

                // The error event goes out on the player's event bus, so the listeners that see
                // playback events see it too.
                sendEvent(
                    PlaybackEvent(
                        null, true, errorCode, response.message(), null,
                        Content(request.contentId),
                        Chapter(
                            request.contentId, request.part, request.chapter
                        ), 0, 0, 0, 0, 1f
                    )
                )

                Playlist(ArrayList(), null, null)
            }
            .map { playlist ->
                val chapters = playlist?.chapters ?: ArrayList()
                // A null body or null chapter list gives an empty result; otherwise each chapter
                // is rebuilt so it carries the request's content id and the playlist's token.
                val chapterList: MutableList<Chapter> = ArrayList()
                chapters.forEach { chapter ->
                    chapterList.add(
                        chapter.toBuilder().contentId(request.contentId).playlistToken(playlist?.token).build()
                    )
                }
                chapterList
            }
            .onErrorResumeNext(Observable.just(ArrayList()))
    }

    override fun onCompleted() {}

    /**
     * The getter runs on each access and returns the player's state observable rather than a
     * stored copy.
     */
    val state: Observable<PlayerState>
        get() = findawayMediaPlayer.getPlayerState()

    fun getPosition() : Long {
       return findawayMediaPlayer.getPosition()
    }

    fun events(): Observable<PlaybackEvent> {
        return findawayMediaPlayer.events()
    }

    fun getEventBus(): PlayerEventBus {
      return findawayMediaPlayer.getEventBus()
    }

    fun getContent(): Content? {
       return findawayMediaPlayer.getContent()
    }

    fun getChapter(): Chapter? {
        return findawayMediaPlayer.getChapter()
    }

    /**
     * playlistFromApi uses this to report playlist fetch failures through the player's bus.
     */
    fun sendEvent(event: PlaybackEvent) {
       findawayMediaPlayer.getEventBus().send(event)
    }

    fun setSpeed(speed: Float) {
       findawayMediaPlayer.setSpeed(speed)
    }

}
