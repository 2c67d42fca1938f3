package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException
import java.util.HashMap

/**
 * Error kinds reported by the Sync Media Player. Each constant carries the exact string used in
 * JSON, so renaming a constant is safe but changing its value string breaks parsing.
 */
enum class SyncMediaPlayerErrorType constructor(
  val value: String,
) {
  /**
   * The sync media file or stream does not appear to be supported in the current user agent/browser. For example
   * trying to play an AAC (.aac) audio track in a environment that does not support AAC audio.
   */
  MEDIA_NOT_SUPPORTED("MEDIA_NOT_SUPPORTED"),
  /**
   * The user agent/browser does not allow playing sync media without interaction from the user, for example by clicking
   * a button to start the playback.
   */
  PLAYBACK_NOT_ALLOWED("PLAYBACK_NOT_ALLOWED"),
  /**
   * This error is similar to 'media not supported', in cases when the user agent/browser is reporting some other error
   * that causes the media file or stream to be unusable.
   */
  MEDIA_LOAD_ERROR("MEDIA_LOAD_ERROR"),
  /** Unknown error */
  UNKNOWN_ERROR("UNKNOWN_ERROR"),
  ;

  fun serialize(generator: JsonGenerator) {
    generator.writeString(this.value)
  }

  companion object {
    /**
     * Built once, on first parse, mapping each JSON string back to its constant.
     */
    private val valueMapper: Map<String, SyncMediaPlayerErrorType> by lazy { values().associateByTo(HashMap<String, SyncMediaPlayerErrorType>(), SyncMediaPlayerErrorType::value) }

    /**
     * Lookup is case-sensitive and exact. Any unknown string, including an empty one, throws
     * IOException rather than mapping to UNKNOWN_ERROR.
     */
    fun parse(node: JsonNode): SyncMediaPlayerErrorType {
      return valueMapper[node.asText()] ?:
        throw IOException("JsonParser: Unexpected enum value for SyncMediaPlayerErrorType: '${node}'")
    }
  }
}
