/*
 * Acts as a thin front end over a PlaybackRequestManager. Play, pause, stop, resume, seek and
 * chapter skips are wrapped in request objects and pushed onto a RequestBus, which the manager
 * consumes asynchronously. State, position, content, chapter and speed are read from the manager
 * directly. The two preference setters only store flags in SharedPreferences.
 */
package io.audioengine.mobile

import android.content.SharedPreferences
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import rx.Observable
import rx.schedulers.Schedulers
import timber.log.Timber
import java.util.concurrent.TimeUnit

class PlaybackEngine(private val audioEngineConfig: AudioEngineConfig) : AEKoinComponent() {

    companion object {
        private const val PREFIX = "com.findaway.audioengine.playback."
        const val MANAGE_AUDIO_FOCUS = "${PREFIX}MANAGE_AUDIO_FOCUS"
        const val MANAGE_BECOMING_NOISY = "${PREFIX}MANAGE_BECOMING_NOISY"
    }

    private val sharedPreferences: SharedPreferences by inject()

    private val requestManager: PlaybackRequestManager by inject { parametersOf(audioEngineConfig) }

    private val requestBus: RequestBus by inject()

    /**
     * This subscription is set up once per engine. Each request posted to the bus reaches the
     * manager on a new thread about 300 ms later, so a position or state read right after sending
     * a command can still show the earlier situation.
     */
    init {
        requestBus.toObserverable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.newThread())
                .delay(300, TimeUnit.MILLISECONDS)
                .subscribe(requestManager)
    }

    /**
     * The request is only queued here. The returned stream comes from the same manager call that
     * events() uses, so it is not tied to this particular request.
     */
    fun play(playRequest: PlayRequest): Observable<PlaybackEvent> {
        requestBus.send(playRequest)

        return requestManager.events()
    }

    fun events(): Observable<PlaybackEvent> {
        return requestManager.events()
    }

    fun pause() {
        val request = PausePlaybackRequest()

        Timber.d("Sending pause request to manager.")
        requestBus.send(request)
    }

    fun stop() {
        val request = StopRequest()
        requestBus.send(request)
    }

    val state: Observable<PlayerState>
        get() = requestManager.state

    fun resume() {
        val request = ResumeRequest()
        requestBus.send(request)
    }

    val position: Long
        get() = requestManager.getPosition()

    fun seekTo(position: Long) {
        val request = SeekRequest(position)
        requestBus.send(request)
    }

    fun nextChapter() {
        val request = PlayNextRequest()
        requestBus.send(request)
    }

    fun previousChapter() {
        val request = PlayPreviousRequest()
        requestBus.send(request)
    }

    /**
     * Blocks the calling thread until the state stream yields its first value.
     */
    val isPlaying: Boolean
        get() = state.toBlocking().first() === PlayerState.PLAYING

    val isBuffering: Boolean
        get() = state.toBlocking().first() === PlayerState.BUFFERING

    val isPaused: Boolean
        get() = state.toBlocking().first() === PlayerState.PAUSED

    val content: Content?
        get() = requestManager.getContent()

    val chapter: Chapter?
        get() = requestManager.getChapter()

    fun manageAudioFocus(manage: Boolean) {
        sharedPreferences.edit().putBoolean(MANAGE_AUDIO_FOCUS, manage).apply()
    }

    fun manageBecomingNoisy(manage: Boolean) {
        sharedPreferences.edit().putBoolean(MANAGE_BECOMING_NOISY, manage).apply()
    }

    fun getSpeed(): Float = requestManager.getSpeed()

    /**
     * Speed skips the bus, so the change reaches the manager at once and without the 300 ms delay
     * that the other commands have.
     */
    fun setSpeed(speed: Float) {
        requestManager.setSpeed(speed)
    }
}
