package io.audioengine.mobile

/**
 * Represents a playback event. Includes the state of metadata.
 *
 * @property content The [Content] of the provided [PlaybackEvent]
 * @property chapter The [Chapter] of the provided [PlaybackEvent]
 * @property position The current position of the [Chapter], defaulting to 0L
 * @property duration The duration of the [Chapter], defaulting to 0L
 * @property bufferedPosition The current buffered position of the [Chapter], defaulting to 0L
 * @property bufferedPercentage The current buffered percentage, defaulting to 0
 * @property speed The current speed of the [Chapter], defaulting to 1.0f
 * @property isStreaming A value indicating whether [Chapter] was streamed or downloaded (Offline Mode), defaulting to true
 */
public data class PlaybackEvent(
    override val id: String? = null,
    override val isError: Boolean = false,
    override val code: Int? = null,
    override val message: String? = null,
    val shortMessage: String? = null,
    val content: Content? = null,
    val chapter: Chapter? = null,
    val position: Long? = 0L,
    val duration: Long? = 0L,
    val bufferedPosition: Long? = 0L,
    val bufferedPercentage: Int? = 0,
    val speed: Float? = 1.0f,
    val isStreaming: Boolean? = true,
) : AudioEngineEvent() {
    /**
     * Status codes fall into two ranges: 50000–50010 mark normal playback events and 51000 upward
     * mark playback errors, so a new code should go into the range that matches its kind. The
     * constants are not declared in numeric order; for example PLAYBACK_ENDED is 50002 and
     * CHAPTER_PLAYBACK_COMPLETED is 50001. Check for a clash across the whole block before adding
     * a value, since two constants with the same number would make their events indistinguishable
     * by code. Every field has a default, so an event built with only a code still carries
     * position, duration and buffered values of 0, speed 1.0 and isStreaming true; a zero position
     * therefore does not show whether the position is known.
     */
    public companion object {
        /**
         * Playback started
         */
        public const val PLAYBACK_STARTED: Int = 50000

        /**
         * Playback paused
         */
        public const val PLAYBACK_PAUSED: Int = 50003

        /**
         * Playback Stopped
         */
        public const val PLAYBACK_STOPPED: Int = 50004

        /**
         * Playback Progress Update
         */
        public const val PLAYBACK_PROGRESS_UPDATE: Int = 50009

        /**
         * Playback Rate Changed
         */
        public const val PLAYBACK_RATE_CHANGE: Int = 50010

        /**
         * Buffering started
         */
        public const val PLAYBACK_BUFFERING_STARTED: Int = 50006

        /**
         * Buffering ended
         */
        public const val PLAYBACK_BUFFERING_ENDED: Int = 50007

        /**
         * Seek operation completed
         */
        public const val SEEK_COMPLETE: Int = 50008

        /**
         * Content playback completed
         */
        public const val PLAYBACK_ENDED: Int = 50002

        /**
         * Nested chapter playback completed
         */
        public const val CHAPTER_PLAYBACK_COMPLETED: Int = 50001

        /**
         * Preparing content
         **/
        public const val PLAYBACK_PREPARING: Int = 50005

        /**
         * An unknown playback error occurred
         */
        public const val UNKNOWN_PLAYBACK_ERROR: Int = 51000

        /**
         * Audio format error
         */
        public const val AUDIO_FORMAT_ERROR: Int = 51001

        /**
         * Audio focus not granted
         */
        public const val UNABLE_TO_ACQUIRE_AUDIO_FOCUS: Int = 51015

        /**
         * Error preparing player
         */
        public const val ERROR_PREPARING_PLAYER: Int = 51018

        /**
         * No current content
         */
        public const val NO_CURRENT_CONTENT: Int = 51030

        /**
         * No current chapter
         */
        public const val NO_CURRENT_CHAPTER: Int = 51031

        /**
         * Audio Seek Error
         */
        public const val AUDIO_SEEK_ERROR: Int = 51032
    }
}
