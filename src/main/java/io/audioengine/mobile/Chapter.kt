/*
 * Holds one audiobook chapter's identity, download state and access fields as an immutable value
 * that can pass through an Android Parcel and through JSON. Instances come from the constructor or
 * the deprecated Builder. writeToParcel and CREATOR move them through a Parcel in one fixed field
 * order, and JSON uses the snake_case keys kept in the companion for part and chapter. Equality
 * and hashing look only at content id, part and chapter, so copies that differ in download status
 * or size compare equal.
 */
package io.audioengine.mobile

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A part of an audiobook that can be downloaded and played.
 */
@JsonClass(generateAdapter = true)
open class Chapter(
    val contentId: String? = null,
    @Json(name = PART_NUMBER) val part: Int = 0,
    @Json(name = CHAPTER_NUMBER) val chapter: Int = 0,
    val duration: Long = 0,
    val downloadStatus: DownloadStatus = DownloadStatus.NOT_DOWNLOADED,
    val size: Long = 0,
    val key: String? = null,
    val url: String? = null,
    val playlistToken: String? = null
) : Parcelable {

    companion object {
        /**
         * These two names are the JSON keys for part and chapter, and the JSON adapter repeats the
         * same literals, so renaming only one side breaks round trips.
         */
        const val PART_NUMBER = "part_number"
        const val CHAPTER_NUMBER = "chapter_number"

        /**
         * Creates a new [Builder] used to build a [Chapter].
         */
        @Deprecated(level = DeprecationLevel.WARNING, message = "With the move to Kotlin you should use constructor with named arguments.", replaceWith = ReplaceWith("Chapter()"))
        @JvmStatic fun builder() = Builder()

        @JvmField @Suppress("unused")
        val CREATOR = object : Parcelable.Creator<Chapter> {
            // Reads must follow writeToParcel's order and types exactly. downloadStatus comes back
            // through its enum name, so a null or unknown name throws here.
            override fun createFromParcel(parcel: Parcel) = Chapter(
                contentId = parcel.readString(),
                part = parcel.readInt(),
                chapter = parcel.readInt(),
                duration = parcel.readLong(),
                downloadStatus = DownloadStatus.valueOf(parcel.readString()!!),
                size = parcel.readLong(),
                key = parcel.readString(),
                url = parcel.readString(),
                playlistToken = parcel.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<Chapter>(size)
        }
    }

    /**
     * Part 0 means no part. Part 0, chapter 0 gives "Introduction", part 0, chapter 3 gives
     * "Chapter 3", and part 2, chapter 0 gives "Part 2, Chapter 0".
     */
    fun friendlyName(): String = when {
        (part == 0 && chapter == 0) -> "Introduction"
        (part == 0) -> "Chapter $chapter"
        else -> "Part $part, Chapter $chapter"
    }

    /**
     * Each of these accessors only returns its property unchanged, for callers still using
     * method-style access.
     */
    @Deprecated(level = DeprecationLevel.WARNING, message = "With the move to Kotlin you should use the generated accessor method.", replaceWith = ReplaceWith("contentId"))
    fun contentId() = contentId
    @Deprecated(level = DeprecationLevel.WARNING, message = "With the move to Kotlin you should use the generated accessor method.", replaceWith = ReplaceWith("part"))
    fun part() = part
    @Deprecated(level = DeprecationLevel.WARNING, message = "With the move to Kotlin you should use the generated accessor method.", replaceWith = ReplaceWith("chapter"))
    fun chapter() = chapter
    @Deprecated(level = DeprecationLevel.WARNING, message = "With the move to Kotlin you should use the generated accessor method.", replaceWith = ReplaceWith("duration"))
    fun duration() = duration
    @Deprecated(level = DeprecationLevel.WARNING, message = "With the move to Kotlin you should use the generated accessor method.", replaceWith = ReplaceWith("downloadStatus"))
    fun downloadStatus() = downloadStatus
    @Deprecated(level = DeprecationLevel.WARNING, message = "With the move to Kotlin you should use the generated accessor method.", replaceWith = ReplaceWith("size"))
    fun size() = size
    @Deprecated(level = DeprecationLevel.WARNING, message = "With the move to Kotlin you should use the generated accessor method.", replaceWith = ReplaceWith("key"))
    fun key() = key
    @Deprecated(level = DeprecationLevel.WARNING, message = "With the move to Kotlin you should use the generated accessor method.", replaceWith = ReplaceWith("url"))
    fun url() = url
    @Deprecated(level = DeprecationLevel.WARNING, message = "With the move to Kotlin you should use the generated accessor method.", replaceWith = ReplaceWith("playlistToken"))
    fun playlistToken() = playlistToken

    // Identity is defined by content id, part and chapter only.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Because runtime classes are compared, an instance of a subclass of this open class never
        // equals a plain Chapter, even when the fields match.
        if (javaClass != other?.javaClass) return false

        other as Chapter

        // Duration, status, size, key, url and token are ignored, so a downloaded and a
        // not-downloaded copy are equal; hashCode must use these same three fields.
        if (contentId != other.contentId) return false
        if (part != other.part) return false
        return chapter == other.chapter
    }

    override fun hashCode(): Int {
        // Uses 0 for a null contentId and multiplier 31; for example, null contentId, part 1,
        // chapter 2 gives (0*31+1)*31+2 = 33.
        var result = contentId?.hashCode() ?: 0
        result = 31 * result + part
        result = 31 * result + chapter
        return result
    }

    override fun toString(): String =
        "Chapter(contentId=$contentId, part=$part, chapter=$chapter, duration=$duration, downloadStatus=$downloadStatus, size=$size, key=$key, url=$url, playlistToken=$playlistToken)"

    /**
     * Creates a [Builder] initialized with the values of this [Chapter].
     */
    @Deprecated(level = DeprecationLevel.WARNING, message = "With the move to Kotlin you should use constructor with named arguments.", replaceWith = ReplaceWith("Chapter()"))
    fun toBuilder() = Builder()
        .contentId(contentId)
        .part(part)
        .chapter(chapter)
        .duration(duration)
        .downloadStatus(downloadStatus)
        .size(size)
        .key(key)
        .url(url)
        .playlistToken(playlistToken)

    override fun describeContents() = 0

    /**
     * This write order is the contract with createFromParcel, so any added, removed or reordered
     * field needs the same change there. The status is written by enum name.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(contentId)
        parcel.writeInt(part)
        parcel.writeInt(chapter)
        parcel.writeLong(duration)
        parcel.writeString(downloadStatus.name)
        parcel.writeLong(size)
        parcel.writeString(key)
        parcel.writeString(url)
        parcel.writeString(playlistToken)
    }

    /**
     * Builder used to build a [Chapter].
     */
    @Deprecated(level = DeprecationLevel.WARNING, message = "With the move to Kotlin you should use constructor with named arguments.", replaceWith = ReplaceWith("Chapter()"))
    class Builder {
        /**
         * These starting values match the constructor defaults, so a field never set ends up as if
         * its named argument were omitted.
         */
        private var contentId: String? = null
        private var part: Int = 0
        private var chapter: Int = 0
        private var duration: Long = 0
        private var downloadStatus: DownloadStatus = DownloadStatus.NOT_DOWNLOADED
        private var size: Long = 0
        private var key: String? = null
        private var url: String? = null
        private var playlistToken: String? = null

        /**
         * Each setter stores its value unchecked and returns the same builder so that calls can
         * chain.
         */
        fun contentId(contentId: String?): Builder {
            this.contentId = contentId
            return this
        }

        fun part(part: Int): Builder {
            this.part = part
            return this
        }

        fun chapter(chapter: Int): Builder {
            this.chapter = chapter
            return this
        }

        fun duration(duration: Long): Builder {
            this.duration = duration
            return this
        }

        fun downloadStatus(downloadStatus: DownloadStatus): Builder {
            this.downloadStatus = downloadStatus
            return this
        }

        fun size(size: Long): Builder {
            this.size = size
            return this
        }

        fun key(key: String?): Builder {
            this.key = key
            return this
        }

        fun url(url: String?): Builder {
            this.url = url
            return this
        }

        fun playlistToken(playlistToken: String?): Builder {
            this.playlistToken = playlistToken
            return this
        }

        /**
         * Passes the fields by position in constructor order, so a change to the constructor's
         * parameter order must be made here as well.
         */
        fun build() = Chapter(contentId,
            part,
            chapter,
            duration,
            downloadStatus,
            size,
            key,
            url,
            playlistToken)
    }

}
