/*
 * Converts PlaylistRequest to and from JSON with Moshi, mapping license_id and
 * encryption_chunk_size onto license and chunkSize. Both fields are nullable with null defaults,
 * so reading needs no presence mask: a key that is missing or null simply leaves null, and the
 * named constructor is called directly.
 */
package io.audioengine.mobile

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * ```
 * internal data class PlaylistRequest(
 *    @SerializedName("license_id") @Json(name = "license_id") val license: String? = null,
 *    @SerializedName("encryption_chunk_size") @Json(name = "encryption_chunk_size") val
 *        chunkSize: Int? = null
 * )
 * ```
 */
class PlaylistRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PlaylistRequest>() {
  /**
   * The order sets the indices selectName returns: 0 is license_id and 1 is encryption_chunk_size.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("license_id",
      "encryption_chunk_size")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "license")

  /**
   * Asks for the boxed Integer type so a JSON null maps to a null chunkSize.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "chunkSize")

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("PlaylistRequest").append(')') }

  /**
   * If a key repeats, the last value read is kept.
   */
  override fun fromJson(reader: JsonReader): PlaylistRequest {
    var license: String? = null
    var chunkSize: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> license = nullableStringAdapter.fromJson(reader)
        1 -> chunkSize = nullableIntAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return PlaylistRequest(
        license = license,
        chunkSize = chunkSize
    )
  }

  override fun toJson(writer: JsonWriter, value_: PlaylistRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("license_id")
    nullableStringAdapter.toJson(writer, value_.license)
    writer.name("encryption_chunk_size")
    nullableIntAdapter.toJson(writer, value_.chunkSize)
    writer.endObject()
  }
}
