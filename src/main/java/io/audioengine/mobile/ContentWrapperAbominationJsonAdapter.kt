/*
 * Reads and writes ContentWrapperAbomination as a JSON object whose key audiobook holds a Content,
 * passing that value to the Content adapter resolved from Moshi.
 */
package io.audioengine.mobile

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ContentWrapperAbominationJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ContentWrapperAbomination>() {
  private val options: JsonReader.Options = JsonReader.Options.of("audiobook")

  private val contentAdapter: JsonAdapter<Content> = moshi.adapter(Content::class.java, emptySet(),
      "content")

  /**
   * The capacity of 47 equals the length of the resulting text: 21 characters of prefix, 25 of the
   * type name and 1 closing parenthesis.
   */
  public override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("ContentWrapperAbomination").append(')') }

  public override fun fromJson(reader: JsonReader): ContentWrapperAbomination {
    reader.beginObject()
    var content: Content? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null under audiobook fails at once. If the key never appears, the missingProperty
        // check after the object closes fails instead, and other keys are skipped.
        0 -> content = contentAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content",
                "audiobook", reader)
        -1 -> {
          // Unknown name, skip.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ContentWrapperAbomination(
        content = content ?: throw Util.missingProperty("content", "audiobook", reader)
        )
  }

  /**
   * Writes only the audiobook key, holding the nested Content. A null wrapper is refused unless
   * the adapter is wrapped with nullSafe.
   */
  public override fun toJson(writer: JsonWriter, value_: ContentWrapperAbomination?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("audiobook")
    contentAdapter.toJson(writer, value_.content)
    writer.endObject()
  }
}
