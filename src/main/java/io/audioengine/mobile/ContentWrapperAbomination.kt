package io.audioengine.mobile

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The service wraps a book in an "audiobook" object.
 */
@JsonClass(generateAdapter = true)
data class ContentWrapperAbomination(@Json(name = "audiobook") val content: Content)
