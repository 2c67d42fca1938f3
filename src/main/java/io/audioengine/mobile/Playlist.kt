package io.audioengine.mobile

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

/**
 * A book's playlist.
 */
@Parcelize
@JsonClass(generateAdapter = true)
data class Playlist(
    /**
     * Ordered list of chapters in the playlist, may be empty.
     */
    @Json(name = "playlist")
    val chapters: List<Chapter> = emptyList(),

    /**
     * The expiration date/time of this playlist, or `null` if no expiration is set.
     */
    @Json(name = "expires")
    val expirationDate: String? = null,

    /**
     * The token the API passes in the playlist.
     */
    @Json(name = "playlist_token")
    val token: String? = null
) : Parcelable {

    /**
     * Gets the first chapter in this playlist.
     *
     * @return First chapter or `null` if the playlist is empty.
     */
    val firstChapter: Chapter?
        get() = if (chapters.isNotEmpty()) chapters[0] else null

    /**
     * Gets the specified chapter, if it's in this playlist.
     *
     * @param part   Part number.
     * @param chapter Chapter number.
     * @return Chapter.
     * @throws AudioEngineException if the specified chapter is not in the playlist.
     */
    @Throws(AudioEngineException::class)
    fun getChapter(
        part: Int?,
        chapter: Int?
    ): Chapter {
        // Both numbers are checked before the search, so a null never reaches the comparison below
        // and fails with its own message instead of "no chapter found".
        if (part == null) {
            throw AudioEngineException("Part number cannot be null.")
        } else if (chapter == null) {
            throw AudioEngineException("Chapter number cannot be null.")
        }

        // Linear scan in playlist order; the first chapter matching both part and chapter wins, so
        // a duplicate pair later in the list is never returned.
        for (c in chapters) {
            if (part == c.part && chapter == c.chapter) {
                return c
            }
        }

        throw AudioEngineException("No chapter found for Part $part, Chapter $chapter")
    }

    /**
     * Gets the chapter immediately after the specified chapter.
     *
     * @param chapter Current chapter.
     * @return Next chapter.
     * @throws AudioEngineException if there is no next chapter after the specified one.
     */
    @Throws(AudioEngineException::class)
    fun getNextChapter(chapter: Chapter): Chapter {
        try {
            // If the chapter is not in the list, indexOf gives -1 and this returns index 0, the
            // first chapter, rather than throwing. Past the last chapter the index equals size and
            // is caught below.
            return chapters[chapters.indexOf(chapter) + 1]
        } catch (e: IndexOutOfBoundsException) {
            throw AudioEngineException(
                "No next chapter found for Part ${chapter.part}, Chapter ${chapter.chapter}"
            )
        }
    }

    /**
     * Gets the chapter immediately after the specified chapter.
     *
     * @param part   Current part number.
     * @param chapter Current chapter number.
     * @return The next chapter.
     * @throws AudioEngineException if there is no next chapter after the specified one.
     */
    @Throws(AudioEngineException::class)
    fun getNextChapter(part: Int?, chapter: Int?): Chapter {
        if (part == null) {
            throw AudioEngineException("Part number cannot be null.")
        } else if (chapter == null) {
            throw AudioEngineException("Chapter number cannot be null.")
        }

        try {
            // indexOf relies on Chapter equality (content id, part and chapter number).
            return getNextChapter(Chapter(part = part, chapter = chapter))
        } catch (e: IndexOutOfBoundsException) {
            throw AudioEngineException("No next chapter found for Part $part, Chapter $chapter")
        }
    }

    /**
     * Gets the chapter immediately before the specified chapter.
     *
     * @param chapter Current chapter.
     * @return Previous chapter.
     * @throws AudioEngineException if there is no previous chapter before the specified one.
     */
    @Throws(AudioEngineException::class)
    fun getPreviousChapter(
        chapter: Chapter
    ): Chapter {
        try {
            // If the chapter is missing, indexOf gives -1 and the index becomes -2, which throws
            // like the first-chapter case (index -1).
            return chapters[chapters.indexOf(chapter) - 1]
        } catch (e: IndexOutOfBoundsException) {
            throw AudioEngineException(
                "No previous chapter found for Part ${chapter.part}, Chapter ${chapter.chapter}"
            )
        }
    }

    /**
     * Gets the chapter immediately before the specified chapter.
     *
     * @param part   Current part number.
     * @param chapter Current chapter number.
     * @return The previous chapter.
     * @throws AudioEngineException if there is no previous chapter before the specified one.
     */
    @Throws(AudioEngineException::class)
    fun getPreviousChapter(
        part: Int?,
        chapter: Int?
    ): Chapter {
        if (part == null) {
            throw AudioEngineException("Part number cannot be null.")
        } else if (chapter == null) {
            throw AudioEngineException("Chapter number cannot be null.")
        }

        try {
            return getPreviousChapter(Chapter(part = part, chapter = chapter))
        } catch (e: IndexOutOfBoundsException) {
            throw AudioEngineException("No previous chapter found for Part $part, Chapter $chapter")
        }
    }

    /**
     * Checks if the specified chapter is the last one in the playlist.
     *
     * @param chapter Chapter.
     * @return `true` if it's the last chapter. `false` otherwise.
     */
    fun isLastChapter(chapter: Chapter): Boolean {
        // On an empty list this compares -1 with -1, so a chapter that is absent counts as the
        // last one.
        return chapters.indexOf(chapter) == chapters.size - 1
    }

    @Deprecated(
        message = "With the move to Kotlin you should use constructor with named arguments.",
        replaceWith = ReplaceWith("Playlist()"),
        level = DeprecationLevel.WARNING
    )
    /**
     * Produces the same result as the constructor; any field never set keeps the constructor's
     * default (empty list or null).
     */
    class Builder {
        private var chapters: List<Chapter> = emptyList()
        private var expirationDate: String? = null
        private var token: String? = null

        fun chapters(chapters: List<Chapter>): Builder {
            this.chapters = chapters
            return this
        }

        fun expirationDate(expirationDate: String?): Builder {
            this.expirationDate = expirationDate
            return this
        }

        fun token(token: String?): Builder {
            this.token = token
            return this
        }

        fun build(): Playlist {
            return Playlist(chapters, expirationDate, token)
        }
    }

    @Deprecated(
        message = "With the move to Kotlin you should use the generated accessor method.",
        replaceWith = ReplaceWith("chapters")
    )
    /**
     * Kept for callers that still use method-style accessors; it returns the same list as the
     * property.
     */
    fun chapters(): List<Chapter> = chapters

    @Deprecated(
        message = "With the move to Kotlin you should use the generated accessor method.",
        replaceWith = ReplaceWith("expirationDate")
    )
    fun expirationDate(): String? = expirationDate

    @Deprecated(
        message = "With the move to Kotlin you should use the generated accessor method.",
        replaceWith = ReplaceWith("token")
    )
    fun token(): String? = token
}
