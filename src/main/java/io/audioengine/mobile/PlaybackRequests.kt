package io.audioengine.mobile

/** Pauses playback. */
class PausePlaybackRequest

/** Stops playback. */
class StopRequest

/** Resumes paused playback. */
class ResumeRequest

/** Seeks to a position (milliseconds) in the current chapter. */
class SeekRequest(val position: Long)

/** Plays the next chapter. */
class PlayNextRequest

/** Plays the previous chapter. */
class PlayPreviousRequest
