/*
 * Defines the SDK's SQLite schema and converts between its rows and the model types. The nested
 * builders turn model fields into ContentValues for inserts and updates. The companion's Func1
 * mappers turn cursor rows back into AudioRoot, Chapter and Content objects for Rx query mapping.
 * One helper is shared per application context through getInstance, and the schema is created once
 * at version 1. Dates are stored as epoch milliseconds, and series lists as a JSON array string.
 */
package io.audioengine.mobile

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import org.json.JSONArray
import rx.functions.Func1
import java.util.Date

/**
 * The SDK's database: books (content), their chapters, where their audio is (audio) and the
 * listening events waiting for upload (listenedEventsv4).
 */
class DatabaseHelper private constructor(private val context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        // contentId is UNIQUE, so there is at most one row per book. Booleans are stored as 0 or
        // 1, and the two dates as epoch milliseconds.
        db.execSQL("CREATE TABLE content (_id INTEGER PRIMARY KEY AUTOINCREMENT, contentId TEXT NOT NULL UNIQUE, " +
                "title TEXT, subTitle TEXT, description TEXT, coverUrl TEXT, abridgement TEXT, publisher TEXT, " +
                "language TEXT, size INTEGER NOT NULL DEFAULT 0, runtime TEXT, copyright TEXT, " +
                "commonCore INTEGER NOT NULL DEFAULT 0, chapterized INTEGER NOT NULL DEFAULT 0, gradeLevel TEXT, " +
                "sampleUrl TEXT, series TEXT, titleAcquisitionStatus TEXT, streetDate INTEGER, " +
                "timesBestSellerDate INTEGER, metadataSig TEXT)")
        // A chapter is keyed by (contentId, partNumber, chapterNumber). downloadStatus holds a
        // DownloadStatus name and defaults to NOT_DOWNLOADED. It must stay a valid name, because
        // CHAPTER_MAPPER reads it back with valueOf.
        db.execSQL("CREATE TABLE chapters (_id INTEGER PRIMARY KEY AUTOINCREMENT, contentId TEXT NOT NULL, " +
                "partNumber INTEGER NOT NULL, chapterNumber INTEGER NOT NULL, duration INTEGER NOT NULL DEFAULT 0, " +
                "size INTEGER NOT NULL DEFAULT 0, path TEXT, key TEXT, playlistToken TEXT, " +
                "downloadStatus TEXT NOT NULL DEFAULT 'NOT_DOWNLOADED', UNIQUE (contentId, partNumber, chapterNumber))")
        // One row per book. AUDIO_ROOT_MAPPER reads both root columns as nullable strings.
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, contentId TEXT NOT NULL UNIQUE, " +
                "downloadRoot TEXT, newDownloadRoot TEXT)")
        // ID is text and holds the random UUID string that ListenedEventV4 generates. speedControl
        // is REAL and nullable, so an unknown speed stays NULL.
        db.execSQL("CREATE TABLE listenedEventsv4 (ID TEXT PRIMARY KEY, playlistToken TEXT, partNumber INTEGER, " +
                "chapterNumber INTEGER, startPosition INTEGER, endPosition INTEGER, timestamp TEXT, pathToEar TEXT, " +
                "screenState TEXT, speedControl REAL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /**
     * Values for a chapters row; only the fields set are written.
     */
    class ChapterBuilder {
        /**
         * Every setter writes into this one map, so calling a setter twice keeps the last value.
         * Columns never set are left out of the values: they take their table defaults on insert
         * and stay unchanged on update.
         */
        private val values = ContentValues()

        fun contentId(contentId: String) = apply { values.put("contentId", contentId) }
        fun partNumber(part: Int) = apply { values.put("partNumber", part) }
        fun chapterNumber(chapter: Int) = apply { values.put("chapterNumber", chapter) }
        /**
         * The URL goes into the path column, which CHAPTER_MAPPER reads back into Chapter.url.
         */
        fun url(url: String?) = apply { values.put("path", url) }
        fun duration(duration: Long) = apply { values.put("duration", duration) }
        fun size(size: Long) = apply { values.put("size", size) }
        fun key(key: String?) = apply { values.put("key", key) }
        fun playlistToken(playlistToken: String?) = apply { values.put("playlistToken", playlistToken) }
        /**
         * Stored by enum name, matching the TEXT column and the valueOf calls in the mappers.
         */
        fun downloadStatus(status: DownloadStatus) = apply { values.put("downloadStatus", status.name) }

        /**
         * Returns a new ContentValues made from the current map, so later setter calls do not
         * change values already built.
         */
        fun build(): ContentValues = ContentValues(values)
    }

    /**
     * Values for a content row.
     */
    class ContentBuilder {
        /**
         * Works like ChapterBuilder: setters fill one map, and unset columns are left out.
         */
        private val values = ContentValues()

        fun contentId(contentId: String) = apply { values.put("contentId", contentId) }
        fun title(title: String?) = apply { values.put("title", title) }
        fun subTitle(subTitle: String?) = apply { values.put("subTitle", subTitle) }
        fun description(description: String?) = apply { values.put("description", description) }
        fun coverUrl(coverUrl: String?) = apply { values.put("coverUrl", coverUrl) }
        fun abridgement(abridgement: String?) = apply { values.put("abridgement", abridgement) }
        fun publisher(publisher: String?) = apply { values.put("publisher", publisher) }
        fun language(language: String?) = apply { values.put("language", language) }
        fun size(size: Long) = apply { values.put("size", size) }
        fun runtime(runtime: String?) = apply { values.put("runtime", runtime) }
        fun copyright(copyright: String?) = apply { values.put("copyright", copyright) }
        /**
         * Booleans are written as 1 or 0; CONTENT_MAPPER treats any non-zero value as true.
         */
        fun commonCore(commonCore: Boolean) = apply { values.put("commonCore", if (commonCore) 1 else 0) }
        fun chapterized(chapterized: Boolean) = apply { values.put("chapterized", if (chapterized) 1 else 0) }
        fun gradeLevel(gradeLevel: String?) = apply { values.put("gradeLevel", gradeLevel) }
        fun sampleUrl(sampleUrl: String?) = apply { values.put("sampleUrl", sampleUrl) }
        /**
         * The list is written as a JSON array string, for example listOf("A", "B") becomes
         * ["A","B"]. CONTENT_MAPPER parses it back with JSONArray.
         */
        fun series(series: List<String>) = apply { values.put("series", JSONArray(series).toString()) }
        fun aquisitionStatus(status: String?) = apply { values.put("titleAcquisitionStatus", status) }
        /**
         * Stored as epoch milliseconds from Date.time, or as SQL NULL when the date is null.
         * Cursor.date turns the value back into a Date.
         */
        fun streetDate(date: Date?) = apply { values.put("streetDate", date?.time) }
        fun timesBestSellerDate(date: Date?) = apply { values.put("timesBestSellerDate", date?.time) }
        fun metadataSignature(signature: String?) = apply { values.put("metadataSig", signature) }

        fun build(): ContentValues = ContentValues(values)
    }

    companion object {
        const val DATABASE_NAME = "audioengine.db"
        const val DATABASE_VERSION = 1

        /**
         * The cached helper. It is replaced when getInstance is called with a different
         * application context.
         */
        private var instance: DatabaseHelper? = null

        /**
         * One helper per application context.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): DatabaseHelper {
            // Falls back to the given context when applicationContext is null, so the helper is
            // keyed by whichever of the two is present.
            val appContext = context.applicationContext ?: context
            val current = instance
            // An identity comparison: the same application context reuses the cached helper and
            // its database. Any other context builds and caches a new helper. @Synchronized keeps
            // two threads from building helpers at once.
            if (current != null && current.context === appContext) return current
            return DatabaseHelper(appContext).also { instance = it }
        }

        /**
         * Reads column 0 of the current row, so the query must select the wanted string first. It
         * returns null for a NULL value.
         */
        @JvmField
        val STRING_MAPPER = Func1<Cursor, String?> { cursor -> cursor.getString(0) }

        /**
         * Throws if the query did not select a contentId column.
         */
        @JvmField
        val CONTENT_ID_MAPPER = Func1<Cursor, String> { cursor -> cursor.getString(cursor.getColumnIndexOrThrow("contentId")) }

        @JvmField
        val AUDIO_ROOT_MAPPER = Func1<Cursor, AudioRoot> { cursor ->
            AudioRoot(
                cursor.getString(cursor.getColumnIndexOrThrow("contentId")),
                cursor.string("downloadRoot"),
                cursor.string("newDownloadRoot")
            )
        }

        /**
         * valueOf throws IllegalArgumentException if downloadStatus holds a name that is not in
         * DownloadStatus. The nullable text columns go through Cursor.string, while the numeric
         * columns are read directly.
         */
        @JvmField
        val CHAPTER_MAPPER = Func1<Cursor, Chapter> { cursor ->
            Chapter(
                contentId = cursor.string("contentId"),
                part = cursor.getInt(cursor.getColumnIndexOrThrow("partNumber")),
                chapter = cursor.getInt(cursor.getColumnIndexOrThrow("chapterNumber")),
                duration = cursor.getLong(cursor.getColumnIndexOrThrow("duration")),
                downloadStatus = DownloadStatus.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("downloadStatus"))),
                size = cursor.getLong(cursor.getColumnIndexOrThrow("size")),
                key = cursor.string("key"),
                url = cursor.string("path"),
                playlistToken = cursor.string("playlistToken")
            )
        }

        /**
         * A NULL series gives an empty list. Both dates go through Cursor.date, so a NULL column
         * stays null instead of becoming epoch zero.
         */
        @JvmField
        val CONTENT_MAPPER = Func1<Cursor, Content> { cursor ->
            Content(
                id = cursor.getString(cursor.getColumnIndexOrThrow("contentId")),
                title = cursor.string("title"),
                subTitle = cursor.string("subTitle"),
                description = cursor.string("description"),
                abridgement = cursor.string("abridgement"),
                publisher = cursor.string("publisher"),
                size = cursor.getLong(cursor.getColumnIndexOrThrow("size")),
                coverUrl = cursor.string("coverUrl"),
                sampleUrl = cursor.string("sampleUrl"),
                runtime = cursor.string("runtime"),
                copyright = cursor.string("copyright"),
                series = cursor.string("series")?.let { json ->
                    JSONArray(json).let { array -> List(array.length()) { array.getString(it) } }
                } ?: emptyList(),
                gradeLevel = cursor.string("gradeLevel"),
                streetDate = cursor.date("streetDate"),
                language = cursor.string("language"),
                timesBestsellerDate = cursor.date("timesBestSellerDate"),
                commonCore = cursor.getInt(cursor.getColumnIndexOrThrow("commonCore")) != 0,
                chapterized = cursor.getInt(cursor.getColumnIndexOrThrow("chapterized")) != 0,
                titleAcquisitionStatus = cursor.string("titleAcquisitionStatus"),
                metadataSig = cursor.string("metadataSig")
            )
        }

        /**
         * Checks isNull first, so a NULL column maps to Kotlin null. getColumnIndexOrThrow throws
         * for a column missing from the projection.
         */
        private fun Cursor.string(column: String): String? =
            getColumnIndexOrThrow(column).let { if (isNull(it)) null else getString(it) }

        /**
         * NULL gives null; any other value is read as epoch milliseconds.
         */
        private fun Cursor.date(column: String): Date? =
            getColumnIndexOrThrow(column).let { if (isNull(it)) null else Date(getLong(it)) }
    }
}
