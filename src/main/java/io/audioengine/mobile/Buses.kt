/*
 * Four event channels that separate the senders from the receivers. Each wraps an Rx subject in a
 * SerializedSubject so that send may be called from several threads, and each hands the subject
 * out typed only as an Observable. The three publish buses deliver only what is sent after a
 * subscription begins. The state bus replays the latest state to each new subscriber.
 */
package io.audioengine.mobile

import rx.Observable
import rx.subjects.BehaviorSubject
import rx.subjects.PublishSubject
import rx.subjects.SerializedSubject

/**
 * Download events, shared by the request manager, the downloads and the storage manager.
 */
class DownloadEventBus {
    /**
     * A publish subject, so an event sent while no one is subscribed is lost.
     */
    private val bus = SerializedSubject(PublishSubject.create<DownloadEvent>())

    fun send(event: DownloadEvent) = bus.onNext(event)

    fun toObserverable(): Observable<DownloadEvent> = bus
}

/**
 * Playback events from the player.
 */
class PlayerEventBus {
    private val bus = SerializedSubject(PublishSubject.create<PlaybackEvent>())

    fun send(event: PlaybackEvent) = bus.onNext(event)

    fun toObserverable(): Observable<PlaybackEvent> = bus
}

/**
 * Player requests ([PlayRequest], [PausePlaybackRequest], [SeekRequest], ...) on their way to the
 * [PlaybackRequestManager].
 */
class RequestBus {
    private val bus = SerializedSubject(PublishSubject.create<Any>())

    fun send(request: Any) = bus.onNext(request)

    fun toObserverable(): Observable<Any> = bus
}

/**
 * Player states. A new subscriber gets the latest state first, so the blocking reads of
 * [PlaybackEngine.isPlaying] and its siblings return at once.
 */
class PlayerStateBus {
    private val bus = SerializedSubject(BehaviorSubject.create<PlayerState>())

    fun send(state: PlayerState) = bus.onNext(state)

    fun toObserverable(): Observable<PlayerState> = bus
}
