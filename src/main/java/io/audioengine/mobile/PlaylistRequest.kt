package io.audioengine.mobile

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Body of a playlist request: the licence and the encryption chunk size.
 */
@JsonClass(generateAdapter = true)
data class PlaylistRequest(
    @SerializedName("license_id") @Json(name = "license_id") val license: String? = null,
    @SerializedName("encryption_chunk_size") @Json(name = "encryption_chunk_size") val chunkSize: Int? = null
)
