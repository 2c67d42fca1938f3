package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Options for a playback range set on the Sync Media Player. The defaults here must match the
 * fallbacks used by parse, so an empty JSON object yields the same values as the no-argument
 * constructor.
 */
data class SyncMediaPlaybackRangeOptions(
  /** If set to `true`, the initial seek in the media to the start of the range will always be performed.
   * If set to `false`, the initial seek will only be performed if the current position in the media is
   * outside of the range.
   **/
  val alwaysInitiallySeekToRangeStart: Boolean = true,

  /** If set to `true`, the [Sync Media Player][SyncMediaPlayer] will pause when the playback range
   * is removed.
   *
   * If set to `false`, the [Sync Media Player][SyncMediaPlayer] will continue playback after the
   * playback range is removed.
   */
  val pauseOnRangeRemoved: Boolean = false,

  /** If set to `true`, the range will be automatically removed when the timeline position reaches the end
   * of the range. Note that if the end of the playlist is reached and there are no more segments, the
   * playback range option pauseOnRangeRemoved will take over and pause if set to true.
   *
   * If set to `false`, the range will not be automatically removed when the end of the timeline range has been
   * reached. However, when the end of the range has been reached, the playback will not be paused. Instead
   * the [OnSyncMediaRangeEventListener.onRangeEndReached] event will be emitted.
  **/
  val removeRangeOnEndReached: Boolean = true,

  /** Controls how the [Sync Media Player][SyncMediaPlayer] should act when seeking occurs while
   * a playback range is active.
   *
   * @see [SyncMediaRangeSeekBehavior]
   **/
  val seekBehaviour: SyncMediaRangeSeekBehavior = SyncMediaRangeSeekBehavior.ALWAYS_REMOVE_RANGE,
) {

  /**
   * Writes field name/value pairs only, with no start or end object; the caller must open and
   * close the enclosing JSON object around this call.
   */
  fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("alwaysInitiallySeekToRangeStart")
    generator.writeBoolean(alwaysInitiallySeekToRangeStart)
    generator.writeFieldName("pauseOnRangeRemoved")
    generator.writeBoolean(pauseOnRangeRemoved)
    generator.writeFieldName("removeRangeOnEndReached")
    generator.writeBoolean(removeRangeOnEndReached)
    generator.writeFieldName("seekBehaviour")
    seekBehaviour.serialize(generator)
  }

  companion object {
    /**
     * Each missing field falls back to its constructor default. A present but non-boolean value is
     * read by asBoolean, which gives false rather than failing.
     */
    fun parse(node: ObjectNode): SyncMediaPlaybackRangeOptions {
      return SyncMediaPlaybackRangeOptions(
        alwaysInitiallySeekToRangeStart = node["alwaysInitiallySeekToRangeStart"]?.asBoolean() ?: true,
        pauseOnRangeRemoved = node["pauseOnRangeRemoved"]?.asBoolean() ?: false,
        removeRangeOnEndReached = node["removeRangeOnEndReached"]?.asBoolean() ?: true,
        seekBehaviour = if (node["seekBehaviour"] != null) {
          // Throws IOException if the text is not a known SyncMediaRangeSeekBehavior value, so an
          // unrecognised string fails the whole parse instead of falling back to the default.
          SyncMediaRangeSeekBehavior.parse(node["seekBehaviour"])
        } else {
          SyncMediaRangeSeekBehavior.ALWAYS_REMOVE_RANGE
        }
      )
    }
  }
}
