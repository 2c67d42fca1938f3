/*
 * Converts Chapter to and from JSON with Moshi, using snake_case keys for part and chapter and the
 * property names for the other fields. fromJson accepts fields in any order and skips unknown
 * keys. It records in a bitmask which of the nine fields appeared. When all nine appeared it calls
 * the constructor directly; otherwise it calls Chapter's defaults-taking constructor by
 * reflection, so that absent fields get their declared defaults. toJson writes the fields in one
 * fixed order.
 */
package io.audioengine.mobile

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChapterJsonAdapter(moshi: Moshi) : JsonAdapter<Chapter>() {
  /**
   * Option indices 0 to 8 are also the when branches and the bit positions in mask, so this list
   * order must stay in step with both.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("contentId", "part_number",
      "chapter_number", "duration", "downloadStatus", "size", "key", "url", "playlistToken")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "contentId")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "part")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "duration")

  private val downloadStatusAdapter: JsonAdapter<DownloadStatus> =
      moshi.adapter(DownloadStatus::class.java, emptySet(), "downloadStatus")

  /**
   * The reflective constructor is looked up on the first read that lacks a field and is then
   * cached. It is volatile so that other threads see the cached value.
   */
  @Volatile
  private var constructorRef: Constructor<Chapter>? = null

  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Chapter").append(')') }

  override fun fromJson(reader: JsonReader): Chapter {
    var contentId: String? = null
    var part: Int? = 0
    var chapter: Int? = 0
    var duration: Long? = 0L
    var downloadStatus: DownloadStatus? = null
    var size: Long? = 0L
    var key: String? = null
    var url: String? = null
    var playlistToken: String? = null
    // Every bit starts set, and each field read clears its own bit, so a bit still set marks a
    // field absent from the JSON.
    var mask = 0xffff_ffff.toInt()
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          contentId = nullableStringAdapter.fromJson(reader)
          mask = mask and (1 shl 0).inv()
        }
        1 -> {
          // An explicit JSON null for a non-nullable field throws here, unlike a missing key,
          // which falls back to the default.
          part = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("part", "part_number",
              reader)
          mask = mask and (1 shl 1).inv()
        }
        2 -> {
          chapter = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chapter",
              "chapter_number", reader)
          mask = mask and (1 shl 2).inv()
        }
        3 -> {
          duration = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration",
              "duration", reader)
          mask = mask and (1 shl 3).inv()
        }
        4 -> {
          downloadStatus = downloadStatusAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("downloadStatus", "downloadStatus", reader)
          mask = mask and (1 shl 4).inv()
        }
        5 -> {
          size = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("size", "size", reader)
          mask = mask and (1 shl 5).inv()
        }
        6 -> {
          key = nullableStringAdapter.fromJson(reader)
          mask = mask and (1 shl 6).inv()
        }
        7 -> {
          url = nullableStringAdapter.fromJson(reader)
          mask = mask and (1 shl 7).inv()
        }
        8 -> {
          playlistToken = nullableStringAdapter.fromJson(reader)
          mask = mask and (1 shl 8).inv()
        }
      }
    }
    reader.endObject()
    // Only the low nine bits track fields, so this value means all nine were present. JSON with
    // only contentId and part_number leaves 0xffff_fffc and takes the reflective path.
    if (mask == 0xffff_fe00.toInt()) {
      return Chapter(
          contentId = contentId,
          part = part!!,
          chapter = chapter!!,
          duration = duration!!,
          downloadStatus = downloadStatus!!,
          size = size!!,
          key = key,
          url = url,
          playlistToken = playlistToken
      )
    } else {
      val localConstructorRef = constructorRef
      val constructorRef: Constructor<Chapter> = localConstructorRef ?:
          Chapter::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Long::class.javaPrimitiveType, DownloadStatus::class.java, Long::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // Fields whose bit is still set get Chapter's declared defaults, so the null or zero
      // placeholders passed for them, such as downloadStatus, are ignored.
      return constructorRef.newInstance(
          contentId,
          part,
          chapter,
          duration,
          downloadStatus,
          size,
          key,
          url,
          playlistToken,
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: Chapter?) {
    if (value_ == null) {
      // A null Chapter is rejected here; wrapping this adapter with nullSafe lets Moshi handle
      // null instead.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }

    // Keys are written under the same names that fromJson selects, so output from this method
    // reads back through fromJson.
    writer.beginObject()
    writer.name("contentId")
    nullableStringAdapter.toJson(writer, value_.contentId)
    writer.name("part_number")
    intAdapter.toJson(writer, value_.part)
    writer.name("chapter_number")
    intAdapter.toJson(writer, value_.chapter)
    writer.name("duration")
    longAdapter.toJson(writer, value_.duration)
    writer.name("downloadStatus")
    downloadStatusAdapter.toJson(writer, value_.downloadStatus)
    writer.name("size")
    longAdapter.toJson(writer, value_.size)
    writer.name("key")
    nullableStringAdapter.toJson(writer, value_.key)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value_.url)
    writer.name("playlistToken")
    nullableStringAdapter.toJson(writer, value_.playlistToken)
    writer.endObject()
  }
}
