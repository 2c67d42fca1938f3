/*
 * Subclasses supply all four values; the id, code and message may each be null.
 */
package io.audioengine.mobile

/**
 * Base of the download and playback events: an id, an error flag, a numeric code and a message.
 */
abstract class AudioEngineEvent {
    abstract val id: String?
    abstract val isError: Boolean
    abstract val code: Int?
    abstract val message: String?
}
