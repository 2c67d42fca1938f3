/*
 * Converts Playlist to and from JSON with Moshi, mapping the keys playlist, expires and
 * playlist_token onto chapters, expirationDate and token. Reading matches each key by index
 * against options and hands values to the list and string adapters. It also records in a bit mask
 * which keys were seen, so that absent ones take the class defaults. Writing emits the three keys
 * in a fixed order.
 */
package io.audioengine.mobile

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * ```
 * data class Playlist(
 *    @Json(name = "playlist") val chapters: List<Chapter> = emptyList(),
 *    @Json(name = "expires") val expirationDate: String? = null,
 *    @Json(name = "playlist_token") val token: String? = null
 * )
 * ```
 */
class PlaylistJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Playlist>() {
  /**
   * The position of each name is the index selectName returns in fromJson, so this order must
   * match the when branches and their mask bits.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("playlist",
      "expires", "playlist_token")

  private val listOfChapterAdapter: JsonAdapter<List<Chapter>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Chapter::class.java), emptySet(),
      "chapters")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "expirationDate")

  @Volatile
  private var constructorRef: Constructor<Playlist>? = null

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("Playlist").append(')') }

  override fun fromJson(reader: JsonReader): Playlist {
    var chapters: List<Chapter>? = null
    var expirationDate: String? = null
    var token: String? = null
    // Starts with every bit set. Each branch clears its own bit (1, 2 or 4) once its key is read,
    // even when the value read is null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for playlist throws rather than falling back to the emptyList() default.
          chapters = listOfChapterAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("chapters", "playlist", reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          expirationDate = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          token = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All three properties were present, so the full constructor can be used directly.
    return if (mask0 == 0xfffffff8.toInt()) {
      Playlist(
          @Suppress("UNCHECKED_CAST") chapters as List<Chapter>,
          expirationDate,
          token
      )
    } else {
      // Example: with only playlist present, mask0 is 0xFFFFFFFE. Bits 2 and 4 stay set, so this
      // constructor gives expirationDate and token their null defaults; a missing playlist leaves
      // bit 1 set and chapters becomes emptyList().
      val localConstructor: Constructor<Playlist> = this.constructorRef ?:
          Playlist::class.java.getDeclaredConstructor(List::class.java, String::class.java,
              String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorRef = it }
      localConstructor.newInstance(
          chapters,
          expirationDate,
          token,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: Playlist?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("playlist")
    listOfChapterAdapter.toJson(writer, value_.chapters)
    writer.name("expires")
    nullableStringAdapter.toJson(writer, value_.expirationDate)
    writer.name("playlist_token")
    nullableStringAdapter.toJson(writer, value_.token)
    writer.endObject()
  }
}
