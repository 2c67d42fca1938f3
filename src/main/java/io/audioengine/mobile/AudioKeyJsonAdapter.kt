/*
 * Converts AudioKey to and from a JSON object with "audio_key" and "audio_date", both nullable
 * strings handled by one shared string adapter. While reading, a bitmask records which fields
 * appeared. Writing always emits both names.
 */
package io.audioengine.mobile

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class AudioKeyJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AudioKey>() {
  private val options: JsonReader.Options = JsonReader.Options.of("audio_key", "audio_date")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "audioKey")

  @Volatile
  private var constructorRef: Constructor<AudioKey>? = null

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("AudioKey").append(')') }

  override fun fromJson(reader: JsonReader): AudioKey {
    var audioKey: String? = null
    var audioDate: String? = null
    // Starts as all ones; reading audio_key clears bit 0 and reading audio_date clears bit 1.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          audioKey = nullableStringAdapter.fromJson(reader)
          mask = mask and 1.inv()
        }
        1 -> {
          audioDate = nullableStringAdapter.fromJson(reader)
          mask = mask and 2.inv()
        }
        -1 -> {
          // Unknown names are skipped along with their values.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc is -1 with both low bits cleared, so both fields were present. If only audio_key
    // was seen, mask is -2 and the reflective path runs.
    if (mask == 0xfffffffc.toInt()) {
      return AudioKey(
        audioKey = audioKey,
        audioDate = audioDate
      )
    }
    // Kotlin's default-argument constructor takes the mask and fills in defaults for absent
    // fields; it is cached after the first lookup.
    val localConstructor: Constructor<AudioKey> = constructorRef ?:
        AudioKey::class.java.getDeclaredConstructor(String::class.java, String::class.java,  Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
    return localConstructor.newInstance(
      audioKey,
      audioDate,
      mask,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: AudioKey?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("audio_key")
    nullableStringAdapter.toJson(writer, value_.audioKey)
    writer.name("audio_date")
    nullableStringAdapter.toJson(writer, value_.audioDate)
    writer.endObject()
  }
}
