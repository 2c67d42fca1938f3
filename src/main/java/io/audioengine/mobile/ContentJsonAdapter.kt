/*
 * Converts between JSON objects and Content in both directions, handing each property to a child
 * adapter that is resolved once from Moshi. fromJson matches each key against options and reads
 * its value into a local. For a property with a default, it also clears that property's bit in
 * mask0. It then builds Content directly when every optional key was seen, or otherwise through
 * Content's defaults constructor, which reads the mask to fill in the absent ones. toJson writes
 * all 25 properties under their JSON names, in the same order as options. The only state kept
 * between calls is the cached constructor reference.
 */
package io.audioengine.mobile

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

/**
 * Moshi is used only while the adapter is being built, to resolve the child adapters below; the
 * adapter keeps no reference to it.
 */
public class ContentJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Content>() {
  /**
   * Names are matched by position, so each index here must equal its branch number in fromJson and
   * its bit in mask0. Inserting or reordering a name shifts every later case.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "sub_title",
      "chapters", "description", "abridgement", "authors", "narrators", "publisher", "actual_size",
      "cover_url", "sample_url", "runtime", "copyright", "series", "grade_level", "street_date",
      "language", "awards", "times_bestseller_date", "common_core", "chapterized",
      "title_acquisition_status", "bisac_codes", "metadata_sig")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * One adapter serves every nullable String property, not only title, so the trailing name
   * argument just labels the lookup.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "title")

  private val listOfChapterAdapter: JsonAdapter<List<Chapter>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      Chapter::class.java), emptySet(), "chapters")

  private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      String::class.java), emptySet(), "authors")

  /**
   * The primitive long type is requested to match the long parameter named in the
   * defaults-constructor lookup in fromJson.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "size")

  private val nullableDateAdapter: JsonAdapter<Date?> =
      moshi.adapter(Date::class.java, emptySet(), "streetDate")

  /**
   * Both common_core and chapterized use this adapter. Like longAdapter, it uses the primitive
   * type that the constructor lookup expects.
   */
  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "commonCore")

  /**
   * Of the list properties, only bisac_codes may hold JSON null; the others go through
   * listOfStringAdapter and reject null in fromJson.
   */
  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
      String::class.java), emptySet(), "bisacCodes")

  /**
   * Holds the reflective constructor after the first lookup so later calls skip
   * getDeclaredConstructor. Two threads reading at once may each look it up, and the last write is
   * the one kept.
   */
  @Volatile
  private var constructorRef: Constructor<Content>? = null

  /**
   * The capacity of 29 is the exact length of the resulting text, since "GeneratedJsonAdapter(" is
   * 21 characters, "Content" is 7 and ")" is 1.
   */
  public override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Content").append(')') }

  public override fun fromJson(reader: JsonReader): Content {
    // Starts with all bits set, and each optional key that is read clears the bit at its options
    // index. For example, reading title clears bit 1: -1 and 0xfffffffd leaves every bit set
    // except bit 1. Any bit still set at the end tells the defaults constructor to use Content's
    // default for that parameter.
    var mask0 = -1
    var id: String? = null
    var title: String? = null
    var subTitle: String? = null
    var chapters: List<Chapter>? = null
    var description: String? = null
    var abridgement: String? = null
    var authors: List<String>? = null
    var narrators: List<String>? = null
    var publisher: String? = null
    // The primitives start as non-null placeholders because the reflective call unboxes them into
    // long and boolean parameters, which cannot take null. When their bits stay set, the
    // constructor ignores these values.
    var size: Long? = 0L
    var coverUrl: String? = null
    var sampleUrl: String? = null
    var runtime: String? = null
    var copyright: String? = null
    var series: List<String>? = null
    var gradeLevel: String? = null
    var streetDate: Date? = null
    var language: String? = null
    var awards: List<String>? = null
    var timesBestsellerDate: Date? = null
    var commonCore: Boolean? = false
    var chapterized: Boolean? = false
    var titleAcquisitionStatus: String? = null
    var bisacCodes: List<String>? = null
    var metadataSig: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A key that appears twice is read twice: the later value wins, and its bit, already
      // cleared, stays cleared.
      when (reader.selectName(options)) {
        // id has no mask bit because it has no default. A JSON null fails at once, and an absent
        // id is caught after the object closes.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> {
          title = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          subTitle = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // A JSON null is an error for a non-nullable property, but an absent key is not: the
          // local stays null, the bit stays set and Content's default is used.
          chapters = listOfChapterAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("chapters", "chapters", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          description = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          abridgement = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          authors = listOfStringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("authors", "authors", reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          narrators = listOfStringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("narrators", "narrators", reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          publisher = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          // Both the Kotlin name and the JSON key are passed, since they differ here, and the
          // error reports both.
          size = longAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("size", "actual_size", reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          coverUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          sampleUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          runtime = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          copyright = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          series = listOfStringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("series", "series", reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          gradeLevel = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          streetDate = nullableDateAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        17 -> {
          language = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        18 -> {
          awards = listOfStringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("awards", "awards", reader)
          mask0 = mask0 and 0xfffbffff.toInt()
        }
        19 -> {
          timesBestsellerDate = nullableDateAdapter.fromJson(reader)
          mask0 = mask0 and 0xfff7ffff.toInt()
        }
        20 -> {
          commonCore = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("commonCore", "common_core", reader)
          mask0 = mask0 and 0xffefffff.toInt()
        }
        21 -> {
          chapterized = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("chapterized", "chapterized", reader)
          mask0 = mask0 and 0xffdfffff.toInt()
        }
        22 -> {
          titleAcquisitionStatus = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffbfffff.toInt()
        }
        23 -> {
          // This branch accepts JSON null, so an explicit null still clears the bit and overrides
          // any default with null.
          bisacCodes = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xff7fffff.toInt()
        }
        24 -> {
          metadataSig = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfeffffff.toInt()
        }
        -1 -> {
          // Unknown name, skip.
          reader.skipName()
          // The name and value of an unrecognised key are both consumed so that the next hasNext
          // sees the following entry; mask0 is left untouched.
          reader.skipValue()
        }
      }
    }
    // The object must be closed before construction so the reader is positioned after it,
    // including when missingProperty reports the reader's location.
    reader.endObject()
    // Every optional property was present, so the primary constructor can be used
    if (mask0 == 0xfe000001.toInt()) {
      // With every optional bit (1 through 24) cleared, what remains is bit 0 for id and bits 25
      // to 31, which no property uses; that gives 0xfe000001. Every non-null property has then
      // been read and null-checked, so each !! below holds.
      return Content(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        title = title,
        subTitle = subTitle,
        chapters = chapters!!,
        description = description,
        abridgement = abridgement,
        authors = authors!!,
        narrators = narrators!!,
        publisher = publisher,
        size = size!!,
        coverUrl = coverUrl,
        sampleUrl = sampleUrl,
        runtime = runtime,
        copyright = copyright,
        series = series!!,
        gradeLevel = gradeLevel,
        streetDate = streetDate,
        language = language,
        awards = awards!!,
        timesBestsellerDate = timesBestsellerDate,
        commonCore = commonCore!!,
        chapterized = chapterized!!,
        titleAcquisitionStatus = titleAcquisitionStatus,
        bisacCodes = bisacCodes,
        metadataSig = metadataSig
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    val constructorRef: Constructor<Content> = this.constructorRef ?: Content::class.java.getDeclaredConstructor(
        String::class.java, String::class.java, String::class.java, List::class.java,
        String::class.java, String::class.java, List::class.java, List::class.java, String::class.java,
        Long::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java,
        String::class.java, List::class.java, String::class.java, Date::class.java, String::class.java,
        List::class.java, Date::class.java, Boolean::class.javaPrimitiveType,
        Boolean::class.javaPrimitiveType, String::class.java, List::class.java, String::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            // Stored for later calls; the constructor's parameters are the 25 property types in
            // declaration order, then the int mask, then the marker type.
            this.constructorRef = it
        }
    // The mask goes in as the int argument, and null goes in for the marker parameter. Locals
    // whose bits are still set are replaced inside the constructor by Content's defaults.
    return constructorRef.newInstance(
        id ?: throw Util.missingProperty("id", "id", reader),
        title,
        subTitle,
        chapters,
        description,
        abridgement,
        authors,
        narrators,
        publisher,
        size,
        coverUrl,
        sampleUrl,
        runtime,
        copyright,
        series,
        gradeLevel,
        streetDate,
        language,
        awards,
        timesBestsellerDate,
        commonCore,
        chapterized,
        titleAcquisitionStatus,
        bisacCodes,
        metadataSig,
        mask0,
        null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: Content?) {
    // A null Content is refused outright rather than written as JSON null; as the message says,
    // callers must wrap the adapter with nullSafe to allow it.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Keys are written in options order. Nullable properties go through adapters that accept null,
    // and the rest go through adapters typed non-null.
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("sub_title")
    nullableStringAdapter.toJson(writer, value_.subTitle)
    writer.name("chapters")
    listOfChapterAdapter.toJson(writer, value_.chapters)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("abridgement")
    nullableStringAdapter.toJson(writer, value_.abridgement)
    writer.name("authors")
    listOfStringAdapter.toJson(writer, value_.authors)
    writer.name("narrators")
    listOfStringAdapter.toJson(writer, value_.narrators)
    writer.name("publisher")
    nullableStringAdapter.toJson(writer, value_.publisher)
    writer.name("actual_size")
    longAdapter.toJson(writer, value_.size)
    writer.name("cover_url")
    nullableStringAdapter.toJson(writer, value_.coverUrl)
    writer.name("sample_url")
    nullableStringAdapter.toJson(writer, value_.sampleUrl)
    writer.name("runtime")
    nullableStringAdapter.toJson(writer, value_.runtime)
    writer.name("copyright")
    nullableStringAdapter.toJson(writer, value_.copyright)
    writer.name("series")
    listOfStringAdapter.toJson(writer, value_.series)
    writer.name("grade_level")
    nullableStringAdapter.toJson(writer, value_.gradeLevel)
    writer.name("street_date")
    nullableDateAdapter.toJson(writer, value_.streetDate)
    writer.name("language")
    nullableStringAdapter.toJson(writer, value_.language)
    writer.name("awards")
    listOfStringAdapter.toJson(writer, value_.awards)
    writer.name("times_bestseller_date")
    nullableDateAdapter.toJson(writer, value_.timesBestsellerDate)
    writer.name("common_core")
    booleanAdapter.toJson(writer, value_.commonCore)
    writer.name("chapterized")
    booleanAdapter.toJson(writer, value_.chapterized)
    writer.name("title_acquisition_status")
    nullableStringAdapter.toJson(writer, value_.titleAcquisitionStatus)
    writer.name("bisac_codes")
    nullableListOfStringAdapter.toJson(writer, value_.bisacCodes)
    writer.name("metadata_sig")
    nullableStringAdapter.toJson(writer, value_.metadataSig)
    writer.endObject()
  }
}
