package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Start-up options for the Sync Media Player. The defaults written here are repeated in parse and
 * must be kept in step with it.
 */
data class SyncMediaPlayerInitOptions(
  /** If set to false, the [Sync Media Player][SyncMediaPlayer] will NOT add the default media objects
   * renderers for video and audio. Default: true.
   */
  val addDefaultMediaObjectRenderers: Boolean = true,

  /** Configures how far ahead in time the media player should preload audio/video. Default: 20000ms (20
   * seconds).
   */
  val preloadAheadMs: Int = 20000,

  /** Configures how far back in time the media player should keep preloaded already played audio/video data.
   * Default: 5000ms (5 seconds.)
   */
  val preloadBehindMs: Int = 5000,
) {

  /**
   * Writes only field name/value pairs; the caller opens and closes the surrounding JSON object.
   */
  fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("addDefaultMediaObjectRenderers")
    generator.writeBoolean(addDefaultMediaObjectRenderers)
    generator.writeFieldName("preloadAheadMs")
    generator.writeNumber(preloadAheadMs)
    generator.writeFieldName("preloadBehindMs")
    generator.writeNumber(preloadBehindMs)
  }

  companion object {
    /**
     * A missing field takes its default, for example 20000 for preloadAheadMs. A non-numeric value
     * read through asInt becomes 0 instead of raising an error.
     */
    fun parse(node: ObjectNode): SyncMediaPlayerInitOptions {
      return SyncMediaPlayerInitOptions(
        addDefaultMediaObjectRenderers = node["addDefaultMediaObjectRenderers"]?.asBoolean() ?: true,
        preloadAheadMs = node["preloadAheadMs"]?.asInt() ?: 20000,
        preloadBehindMs = node["preloadBehindMs"]?.asInt() ?: 5000
      )
    }
  }
}
