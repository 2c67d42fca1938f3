package io.audioengine.mobile

import com.squareup.moshi.JsonClass

/**
 * An audio key and its date, as the service sends them ("audio_key", "audio_date").
 */
@JsonClass(generateAdapter = true)
data class AudioKey(
    val audioKey: String? = null,
    val audioDate: String? = null
)
