/*
 * Models a book's metadata and its ordered chapter list, read from JSON by Moshi using the key
 * constants in the companion object and passed between Android components as a Parcelable. A
 * Content can come from the primary constructor, the generated Moshi adapter, the deprecated
 * Builder, or a Parcel through Creator. toBuilder and Builder.build carry every field across in
 * both directions. The chapter lookup methods scan the chapters list by part and chapter number,
 * or step one position forward or back in list order, and throw AudioEngineException when there is
 * no match or no neighbour. Equality and hashing depend on id alone. writeToParcel and the private
 * Parcel constructor must handle the fields in the same order.
 */
package io.audioengine.mobile

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * Model representing a book.
 */
@JsonClass(generateAdapter = true)
open class Content(@param:Json(name = ID) val id: String, @param:Json(name = TITLE) val title: String? = null,
              @param:Json(name = SUB_TITLE) val subTitle: String? = null,
              @param:Json(name = CHAPTERS) val chapters: List<Chapter> = emptyList(),
              @param:Json(name = DESCRIPTION) val description: String? = null,
              @param:Json(name = ABRIDGEMENT) val abridgement: String? = null,
              @param:Json(name = AUTHORS) val authors: List<String> = emptyList(),
              @param:Json(name = NARRATORS) val narrators: List<String> = emptyList(),
              @param:Json(name = PUBLISHER) val publisher: String? = null, @param:Json(name = SIZE) val size: Long = 0,
              @param:Json(name = COVER_URL) val coverUrl: String? = null,
              @param:Json(name = SAMPLE_URL) val sampleUrl: String? = null,
              @param:Json(name = RUNTIME) val runtime: String? = null, @param:Json(name = COPYRIGHT) val copyright: String? = null,
              @param:Json(name = SERIES) val series: List<String> = emptyList(),
              @param:Json(name = GRADE_LEVEL) val gradeLevel: String? = null,
              @param:Json(name = STREET_DATE) val streetDate: Date? = null,
              @param:Json(name = LANGUAGE) val language: String? = null,
              @param:Json(name = AWARDS) val awards: List<String> = emptyList(),
              @param:Json(name = TIMES_BEST_SELLER) val timesBestsellerDate: Date? = null,
              @param:Json(name = COMMON_CORE) val commonCore: Boolean = false,
              @param:Json(name = CHAPTERIZED) val chapterized: Boolean = false,
              @param:Json(name = TITLE_ACQUISITION_STASTUS) val titleAcquisitionStatus: String? = null,
              @param:Json(name = BISAC_CODES) val bisacCodes: List<String>? = emptyList(),
              @param:Json(name = METADATA_SIG) val metadataSig: String? = null) : Parcelable {

    // Each deprecated no-argument function below returns its matching constructor property
    // unchanged, so content.title() and content.title always give the same value. Removing one of
    // these functions breaks only callers that use the function-call form.
    @Deprecated(message = "With the move to Kotlin you should use the generated accessor method.", replaceWith = ReplaceWith("id"), level = DeprecationLevel.WARNING)
    fun id(): String {
        return id
    }

    @Deprecated(message = "With the move to Kotlin you should use the generated accessor method.", replaceWith = ReplaceWith("title"), level = DeprecationLevel.WARNING)
    fun title(): String? {
        return title
    }

    @Deprecated(message = "With the move to Kotlin you should use the generated accessor method.", replaceWith = ReplaceWith("subTitle"), level = DeprecationLevel.WARNING)
    fun subTitle(): String? {
        return subTitle
    }

    @Deprecated(message = "With the move to Kotlin you should use the generated accessor method.", replaceWith = ReplaceWith("chapters"), level = DeprecationLevel.WARNING)
    fun chapters(): List<Chapter> {
        return chapters
    }

    @Deprecated(message = "With the move to Kotlin you should use the generated accessor method.", replaceWith = ReplaceWith("description"), level = DeprecationLevel.WARNING)
    fun description(): String? {
        return description
    }

    @Deprecated(message = "With the move to Kotlin you should use the generated accessor method.", replaceWith = ReplaceWith("abridgement"), level = DeprecationLevel.WARNING)
    fun abridgement(): String? {
        return abridgement
    }

    @Deprecated(message = "With the move to Kotlin you should use the generated accessor method.", replaceWith = ReplaceWith("authors"), level = DeprecationLevel.WARNING)
    fun authors(): List<String> {
        return authors
    }

    @Deprecated(message = "With the move to Kotlin you should use the generated accessor method.", replaceWith = ReplaceWith("narrators"), level = DeprecationLevel.WARNING)
    fun narrators(): List<String> {
        return narrators
    }

    @Deprecated(message = "With the move to Kotlin you should use the generated accessor method.", replaceWith = ReplaceWith("publisher"), level = DeprecationLevel.WARNING)
    fun publisher(): String? {
        return publisher
    }

    @Deprecated(message = "With the move to Kotlin you should use the generated accessor method.", replaceWith = ReplaceWith("size"), level = DeprecationLevel.WARNING)
    fun size(): Long {
        return size
    }

    @Deprecated(message = "With the move to Kotlin you should use the generated accessor method.", replaceWith = ReplaceWith("coverUrl"), level = DeprecationLevel.WARNING)
    fun coverUrl(): String? {
        return coverUrl
    }

    @Deprecated(message = "With the move to Kotlin you should use the generated accessor method.", replaceWith = ReplaceWith("sampleUrl"), level = DeprecationLevel.WARNING)
    fun sampleUrl(): String? {
        return sampleUrl
    }

    @Deprecated(message = "With the move to Kotlin you should use the generated accessor method.", replaceWith = ReplaceWith("runtime"), level = DeprecationLevel.WARNING)
    fun runtime(): String? {
        return runtime
    }

    @Deprecated(message = "With the move to Kotlin you should use the generated accessor method.", replaceWith = ReplaceWith("copyright"), level = DeprecationLevel.WARNING)
    fun copyright(): String? {
        return copyright
    }

    @Deprecated(message = "With the move to Kotlin you should use the generated accessor method.", replaceWith = ReplaceWith("series"), level = DeprecationLevel.WARNING)
    fun series(): List<String> {
        return series
    }

    @Deprecated(message = "With the move to Kotlin you should use the generated accessor method.", replaceWith = ReplaceWith("gradeLevel"), level = DeprecationLevel.WARNING)
    fun gradeLevel(): String? {
        return gradeLevel
    }

    @Deprecated(message = "With the move to Kotlin you should use the generated accessor method.", replaceWith = ReplaceWith("streetDate"), level = DeprecationLevel.WARNING)
    fun streetDate(): Date? {
        return streetDate
    }

    @Deprecated(message = "With the move to Kotlin you should use the generated accessor method.", replaceWith = ReplaceWith("language"), level = DeprecationLevel.WARNING)
    fun language(): String? {
        return language
    }

    @Deprecated(message = "With the move to Kotlin you should use the generated accessor method.", replaceWith = ReplaceWith("awards"), level = DeprecationLevel.WARNING)
    fun awards(): List<String> {
        return awards
    }

    @Deprecated(message = "With the move to Kotlin you should use the generated accessor method.", replaceWith = ReplaceWith("timesBestsellerDate"), level = DeprecationLevel.WARNING)
    fun timesBestsellerDate(): Date? {
        return timesBestsellerDate
    }

    @Deprecated(message = "With the move to Kotlin you should use the generated accessor method.", replaceWith = ReplaceWith("commonCore"), level = DeprecationLevel.WARNING)
    fun commonCore(): Boolean {
        return commonCore
    }

    @Deprecated(message = "With the move to Kotlin you should use the generated accessor method.", replaceWith = ReplaceWith("chapterized"), level = DeprecationLevel.WARNING)
    fun chapterized(): Boolean {
        return chapterized
    }

    @Deprecated(message = "With the move to Kotlin you should use the generated accessor method.", replaceWith = ReplaceWith("titleAcquisitionStatus"), level = DeprecationLevel.WARNING)
    fun titleAcquisitionStatus(): String? {
        return titleAcquisitionStatus
    }

    @Deprecated(message = "With the move to Kotlin you should use the generated accessor method.", replaceWith = ReplaceWith("bisacCodes"), level = DeprecationLevel.WARNING)
    fun bisacCodes(): List<String>? {
        return bisacCodes
    }

    @Deprecated(message = "With the move to Kotlin you should use the generated accessor method.", replaceWith = ReplaceWith("metadataSig"), level = DeprecationLevel.WARNING)
    fun metadataSig(): String? {
        return metadataSig
    }

    /**
     * Method used to convert to builder.
     *
     * @return builder pattern
     */
    fun toBuilder(): Content.Builder {
        // Copies all 25 constructor properties into a fresh Builder, passing list and Date
        // references through as they are. Calling build() straight away gives a Content that
        // equals this one, because equality compares only id.
        return Content.Builder()
                .id(id)
                .title(title)
                .subTitle(subTitle)
                .chapters(chapters)
                .description(description)
                .abridgement(abridgement)
                .authors(authors)
                .narrators(narrators)
                .publisher(publisher)
                .size(size)
                .coverUrl(coverUrl)
                .sampleUrl(sampleUrl)
                .runtime(runtime)
                .copyright(copyright)
                .series(series)
                .gradeLevel(gradeLevel)
                .streetDate(streetDate)
                .language(language)
                .awards(awards)
                .timesBestsellerDate(timesBestsellerDate)
                .commonCore(commonCore)
                .chapterized(chapterized)
                .titleAcquisitionStatus(titleAcquisitionStatus)
                .bisacCodes(bisacCodes)
                .metadataSig(metadataSig)
    }

    /**
     *
     *
     * Looks up a specific chapter and part in the book.
     *
     * @param partNumber    part number
     * @param chapterNumber chapter number
     * @return chapter object
     */
    @Throws(AudioEngineException::class)
    fun getChapter(partNumber: Int?, chapterNumber: Int?): Chapter {
        // A null part or chapter number is rejected here with an AudioEngineException, before the
        // scan starts.
        if (partNumber == null) {
            throw AudioEngineException("Part number cannot be null.")
        }
        if (chapterNumber == null) {
            throw AudioEngineException("Chapter number cannot be null.")
        }
        // Scans the chapters in list order and returns the first one whose part and chapter both
        // match, so a later duplicate pair is never reached. Example: with chapters
        // [(1,1),(1,2),(2,1)], getChapter(2, 1) returns the third entry.
        for (chapter in chapters) {
            if (partNumber != null && chapter.part == partNumber) {
                if (chapterNumber != null && chapter.chapter == chapterNumber) {
                    return chapter
                }
            }
        }
        // This line is reached only when no entry matches both numbers, which includes the case of
        // an empty chapters list.
        throw AudioEngineException("No chapter found for Part $partNumber, Chapter $chapterNumber in book $id")
    }

    /**
     * Get the first chapter in the book.
     *
     * @return the first chapter in the book. Or null if empty
     */
    val firstChapter: Chapter?
        get() = if (chapters.size > 0) chapters[0] else null

    /**
     * Get the next chapter after the given part and chapter numbers.
     *
     * @param partNumber    part number
     * @param chapterNumber chapter number
     * @return next chapter object
     */
    @Throws(AudioEngineException::class)
    fun getNextChapter(partNumber: Int?, chapterNumber: Int?): Chapter {
        // These are the same null checks as in getChapter, so both methods reject bad input in the
        // same way.
        if (partNumber == null) {
            throw AudioEngineException("Part number cannot be null.")
        }
        if (chapterNumber == null) {
            throw AudioEngineException("Chapter number cannot be null.")
        }
        for (chapter in chapters) {
            if (partNumber != null && chapter.part == partNumber) {
                if (chapterNumber != null && chapter.chapter == chapterNumber) {
                    // The position comes from indexOf on the matched chapter. The method then
                    // returns the element right after it in the list, so "next" follows list order
                    // rather than numeric order and can cross into the following part.
                    val indexOfCurrent = chapters.indexOf(chapter)
                    // The last element has no successor. Example: with three chapters, a match at
                    // index 2 gives 2 >= 2 and throws, while a match at index 1 returns
                    // chapters[2].
                    if (indexOfCurrent >= chapters.size - 1) {
                        throw AudioEngineException("No next chapter found for " +
                                "Part " + partNumber + ", Chapter " + chapterNumber + " in book " + id)
                    }
                    // If the next entry in the list is part 2 chapter 1, a call for part 1's last
                    // chapter returns that entry.
                    return chapters[indexOfCurrent + 1]
                }
            }
        }
        // Unlike the throw above, this one means the requested part and chapter pair was never
        // found, not that it was the last entry.
        throw AudioEngineException("No chapter found for Part $partNumber, Chapter $chapterNumber in book $id")
    }

    /**
     * Get the previous chapter before the given part and chapter numbers.
     *
     * @param partNumber    part number
     * @param chapterNumber chapter number
     * @return previous chapter object
     */
    @Throws(AudioEngineException::class)
    fun getPreviousChapter(partNumber: Int?, chapterNumber: Int?): Chapter {
        if (partNumber == null) {
            throw AudioEngineException("Part number cannot be null.")
        }
        if (chapterNumber == null) {
            throw AudioEngineException("Chapter number cannot be null.")
        }
        for (chapter in chapters) {
            if (partNumber != null && chapter.part == partNumber) {
                if (chapterNumber != null && chapter.chapter == chapterNumber) {
                    // Steps back one place in list order. Example: a match at index 0 gives
                    // previousIndex -1, which throws below, while a match at index 2 returns
                    // chapters[1].
                    val previousIndex = chapters.indexOf(chapter) - 1
                    if (previousIndex < 0 || previousIndex >= chapters.size) {
                        throw AudioEngineException("No previous chapter found for " +
                                "Part " + partNumber + ", Chapter " + chapterNumber + " in book " + id)

                    }
                    return chapters[previousIndex]
                }
            }
        }
        // This message means the requested pair was never found. The message above means it was
        // found but has nothing before it.
        throw AudioEngineException("No chapter found for Part $partNumber, Chapter $chapterNumber in book $id")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Compares runtime classes. Because Content is open, a subclass instance never equals a
        // plain Content with the same id, which keeps equals symmetric.
        if (other == null || javaClass != other.javaClass) {
            return false
        }
        val content = other as Content
        // Only id decides equality. Two objects with different titles or chapters but the same id
        // are equal, which matters when Content is used in sets or as a map key.
        return id == content.id
    }

    override fun hashCode(): Int {
        // Hashes id alone, matching equals, so equal objects always share a hash code.
        return id.hashCode()
    }

    override fun toString(): String {
        // Includes every property. Lists and dates appear through their own toString, and chapters
        // prints each Chapter's toString.
        return "Content(id=" + id + ", title=" + title + ", subTitle=" + subTitle + ", chapters=" + chapters +
                ", description=" + description + ", abridgement=" + abridgement + ", authors=" + authors +
                ", narrators=" + narrators + ", publisher=" + publisher + ", size=" + size + ", coverUrl=" + coverUrl +
                ", sampleUrl=" + sampleUrl + ", runtime=" + runtime + ", copyright=" + copyright + ", series=" +
                series + ", gradeLevel=" + gradeLevel + ", streetDate=" + streetDate + ", language=" + language +
                ", awards=" + awards + ", timesBestsellerDate=" + timesBestsellerDate + ", commonCore=" + commonCore +
                ", chapterized=" + chapterized + ", titleAcquisitionStatus=" + titleAcquisitionStatus +
                ", bisacCodes=" + bisacCodes + ", metadataSig=" + metadataSig + ")"
    }

    override fun describeContents(): Int {
        // Returns 0 because none of the written values are file descriptors.
        return 0
    }

    // The private Parcel constructor reads values strictly in the sequence written here. Adding,
    // removing or reordering one write without the matching read shifts every later field and can
    // fail on a cast or a non-null assertion.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(subTitle)
        // Chapters are written as a count followed by that many Parcelable entries. The reader
        // maps over IntRange(1, count), so a count of 0 gives the empty range 1..0 and reads no
        // entries.
        dest.writeInt(chapters.size)
        for (chapter in chapters) {
            dest.writeParcelable(chapter, flags)
        }
        dest.writeString(description)
        dest.writeString(abridgement)
        // writeStringList writes a length prefix. The reader rebuilds authors, narrators, series
        // and awards with createStringArrayList and asserts each result is non-null, matching
        // their non-null types.
        dest.writeStringList(authors)
        dest.writeStringList(narrators)
        dest.writeString(publisher)
        // size is written as a raw Long, and the reader takes it back with readLong at the same
        // position.
        dest.writeLong(size)
        dest.writeString(coverUrl)
        dest.writeString(sampleUrl)
        dest.writeString(runtime)
        dest.writeString(copyright)
        dest.writeStringList(series)
        dest.writeString(gradeLevel)
        // Dates go through Java serialization, so a null date survives the round trip. The reader
        // casts the result back to Date?.
        dest.writeSerializable(streetDate)
        dest.writeString(language)
        dest.writeStringList(awards)
        dest.writeSerializable(timesBestsellerDate)
        // Booleans are written as 1 or 0. The reader treats any non-zero int as true.
        dest.writeInt(if (commonCore) 1 else 0)
        dest.writeInt(if (chapterized) 1 else 0)
        dest.writeString(titleAcquisitionStatus)
        // bisacCodes is the only nullable list. The reader calls createStringArrayList here
        // without a non-null assertion, so a null list written here comes back as null.
        dest.writeStringList(bisacCodes)
        // metadataSig is the last value written and the last value the constructor reads, so any
        // new field should be appended after it on both sides.
        dest.writeString(metadataSig)
    }

    // Do not change the order of insertion, must be the same as when it was read.
    private constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString(),
            parcel.readString(), IntRange(1, parcel.readInt()).map { _ ->
        parcel.readParcelable<Chapter>(Content::class.java.classLoader)!!
    }, parcel.readString(), parcel.readString(),
            parcel.createStringArrayList()!!, parcel.createStringArrayList()!!,
            parcel.readString(), parcel.readLong(), parcel.readString(), parcel.readString(),
            parcel.readString(), parcel.readString(),
            parcel.createStringArrayList()!!, parcel.readString(), parcel.readSerializable() as Date?,
            parcel.readString(),
            parcel.createStringArrayList()!!,
            parcel.readSerializable() as Date?, parcel.readInt() != 0, parcel.readInt() != 0,
            parcel.readString(), parcel.createStringArrayList(), parcel.readString())

    class Creator : Parcelable.Creator<Content> {
        // Delegates to the private Parcel constructor, which is the only path from a Parcel to a
        // Content.
        override fun createFromParcel(parcel: Parcel): Content {
            return Content(parcel)
        }

        // Returns an array of the requested size with every slot null, which the Parcelable
        // framework fills in.
        override fun newArray(size: Int): Array<Content?> {
            return arrayOfNulls(size)
        }
    }

    // The constants below are the JSON keys used in the constructor's @Json annotations. SIZE maps
    // the size property to the key "actual_size", not "size".
    companion object {

        /** JSON representing field for the book id.  */
        const val ID = "id"

        /** JSON representing field for the title.  */
        const val TITLE = "title"

        /** JSON representing field for the sub-title.  */
        const val SUB_TITLE = "sub_title"

        /** JSON representing field for the chapters.  */
        const val CHAPTERS = "chapters"

        /** JSON representing field for the book description.  */
        const val DESCRIPTION = "description"

        /** JSON representing field for the abridged content.  */
        const val ABRIDGEMENT = "abridgement"

        /** JSON representing field for the Authors.  */
        const val AUTHORS = "authors"

        /** JSON representing field for the Narrators.  */
        const val NARRATORS = "narrators"

        /** JSON representing field for the publisher.  */
        const val PUBLISHER = "publisher"

        /** JSON representing field for the book size.  */
        const val SIZE = "actual_size"

        /** JSON representing field for the cover url.  */
        const val COVER_URL = "cover_url"

        /** JSON representing field for the sample url.  */
        const val SAMPLE_URL = "sample_url"

        /** JSON representing field for the run time  */
        const val RUNTIME = "runtime"

        /** JSON representing field for the copyright.  */
        const val COPYRIGHT = "copyright"

        /** JSON representing field for the series.  */
        const val SERIES = "series"

        /** JSON representing field for the grade level  */
        const val GRADE_LEVEL = "grade_level"

        /** JSON representing field for the street date.  */
        const val STREET_DATE = "street_date"

        /** JSON representing field for the book language.  */
        const val LANGUAGE = "language"

        /** JSON representing field for the awards.  */
        const val AWARDS = "awards"

        /** JSON representing field for the bestseller date.  */
        const val TIMES_BEST_SELLER = "times_bestseller_date"

        /** JSON representing field for the Common Core.  */
        const val COMMON_CORE = "common_core"

        /** JSON representing field for Chapterized. */
        const val CHAPTERIZED = "chapterized"

        /** JSON representing field for the title acquisition status.  */
        const val TITLE_ACQUISITION_STASTUS = "title_acquisition_status"

        /** JSON representing field for the book bisac codes.  */
        const val BISAC_CODES = "bisac_codes"

        /** JSON representing field for the metadata signature.  */
        const val METADATA_SIG = "metadata_sig"

        /**
         * Method used to create a builder class for constructing a object.
         *
         * @return builder for creating and [Content.Builder.build]
         */
        @Deprecated(message = "With the move to Kotlin you should use constructor with named arguments.", replaceWith = ReplaceWith("Content()"), level = DeprecationLevel.WARNING)
        @JvmStatic
        fun builder(): Builder {
            // Each call returns a new Builder holding the defaults set in its init block. Builders
            // share no state with each other.
            return Builder()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Content> = Creator()
    }

    // A mutable builder whose setters return the same instance so calls can be chained. build()
    // can be called more than once, and each call makes a new Content from the current values.
    @Deprecated(message = "With the move to Kotlin you should use constructor with named arguments.", replaceWith = ReplaceWith("Content()"), level = DeprecationLevel.WARNING)
    class Builder constructor() {

        /**
         * Because id is lateinit, calling build() before id() throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var id: String
        private var title: String? = null
        private var subTitle: String? = null
        /**
         * This non-null list has no initializer here, so the init block below must assign it
         * before any setter or build() can read it.
         */
        private var chapters: List<Chapter>
        private var description: String? = null
        private var abridgement: String? = null
        private var authors: List<String>
        private var narrators: List<String>
        private var publisher: String? = null
        private var size: Long = 0
        private var coverUrl: String? = null
        private var sampleUrl: String? = null
        private var runtime: String? = null
        private var copyright: String? = null
        private var series: List<String>
        private var gradeLevel: String? = null
        private var streetDate: Date? = null
        private var language: String? = null
        private var awards: List<String>
        private var timesBestsellerDate: Date? = null
        private var commonCore: Boolean = false
        private var chapterized: Boolean = false
        private var titleAcquisitionStatus: String? = null
        /**
         * This list is nullable, yet init still sets it to an empty list, so it is null only if
         * bisacCodes(null) is called.
         */
        private var bisacCodes: List<String>?
        private var metadataSig: String? = null

        /**
         * These defaults match the primary constructor's: empty lists and commonCore false. As a
         * result, a Builder given only an id builds the same Content as Content(id).
         */
        init {
            this.chapters = emptyList()
            this.commonCore = false
            this.authors = emptyList()
            this.narrators = emptyList()
            this.awards = emptyList()
            this.series = emptyList()
            this.bisacCodes = emptyList()
        }

        /**
         * The setters do not validate their input. Each one overwrites the stored value, so the
         * last call for a field wins.
         */
        fun id(id: String): Builder {
            this.id = id
            return this
        }

        fun title(title: String?): Builder {
            this.title = title
            return this
        }

        fun subTitle(subTitle: String?): Builder {
            this.subTitle = subTitle
            return this
        }

        /**
         * Stores the caller's list reference, and build() passes that same reference to the new
         * Content.
         */
        fun chapters(chapters: List<Chapter>): Builder {
            this.chapters = chapters
            return this
        }

        fun description(description: String?): Builder {
            this.description = description
            return this
        }

        fun abridgement(abridgement: String?): Builder {
            this.abridgement = abridgement
            return this
        }

        fun authors(authors: List<String>): Builder {
            this.authors = authors
            return this
        }

        fun narrators(narrators: List<String>): Builder {
            this.narrators = narrators
            return this
        }

        fun publisher(publisher: String?): Builder {
            this.publisher = publisher
            return this
        }

        /**
         * Accepts any Long, including negative values. The value reaches Content and the parcel
         * unchanged.
         */
        fun size(size: Long): Builder {
            this.size = size
            return this
        }

        fun coverUrl(coverUrl: String?): Builder {
            this.coverUrl = coverUrl
            return this
        }

        fun sampleUrl(sampleUrl: String?): Builder {
            this.sampleUrl = sampleUrl
            return this
        }

        fun runtime(runtime: String?): Builder {
            this.runtime = runtime
            return this
        }

        fun copyright(copyright: String?): Builder {
            this.copyright = copyright
            return this
        }

        fun series(series: List<String>): Builder {
            this.series = series
            return this
        }

        fun gradeLevel(gradeLevel: String?): Builder {
            this.gradeLevel = gradeLevel
            return this
        }

        fun streetDate(streetDate: Date?): Builder {
            this.streetDate = streetDate
            return this
        }

        fun language(language: String?): Builder {
            this.language = language
            return this
        }

        fun awards(awards: List<String>): Builder {
            this.awards = awards
            return this
        }

        fun timesBestsellerDate(timesBestsellerDate: Date?): Builder {
            this.timesBestsellerDate = timesBestsellerDate
            return this
        }

        /**
         * Overrides the false default from init, and the last value set is the one build() uses.
         */
        fun commonCore(commonCore: Boolean): Builder {
            this.commonCore = commonCore
            return this
        }

        fun chapterized(chapterized: Boolean): Builder {
            this.chapterized = chapterized
            return this
        }

        fun titleAcquisitionStatus(titleAcquisitionStatus: String?): Builder {
            this.titleAcquisitionStatus = titleAcquisitionStatus
            return this
        }

        /**
         * Accepts null, which build() passes through unchanged to the nullable bisacCodes
         * property.
         */
        fun bisacCodes(bisacCodes: List<String>?): Builder {
            this.bisacCodes = bisacCodes
            return this
        }

        fun metadataSig(metadataSig: String?): Builder {
            this.metadataSig = metadataSig
            return this
        }

        /**
         * Arguments are passed by position in primary constructor order. Swapping two adjacent
         * String? arguments here would still compile but would put the values into the wrong
         * properties.
         */
        fun build(): Content {
            return Content(
                    id, title, subTitle, chapters, description, abridgement, authors,
                    narrators, publisher, size, coverUrl,
                    sampleUrl, runtime, copyright,
                    series, gradeLevel, streetDate,
                    language, awards, timesBestsellerDate,
                    commonCore, chapterized, titleAcquisitionStatus,
                    bisacCodes, metadataSig
            )
        }
    }
}
