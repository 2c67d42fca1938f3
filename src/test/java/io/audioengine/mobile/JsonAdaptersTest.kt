/*
 * Checks that Moshi, set up with an RFC 3339 adapter for Date, reads and writes the engine's JSON
 * models: a playlist with its chapter navigation, content nested under an "audiobook" key, a
 * playlist request and an audio key. Every test takes its adapters from the one shared Moshi
 * instance and parses inline JSON strings. Bad input is expected to fail with Moshi's
 * JsonDataException rather than produce nulls or defaults. The round trip in the first test needs
 * the models to compare by value.
 */
package io.audioengine.mobile

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class JsonAdaptersTest {

    // Built as the engine's common module builds it.
    private val moshi = Moshi.Builder().add(Date::class.java, Rfc3339DateJsonAdapter()).build()

    /**
     * Three chapters, in parts 1, 1 and 2. The second has no url or key but has a download status.
     * The third has an unknown "extra" object, which parsing is expected to skip without failing.
     */
    private val playlistJson = """{"playlist":[
        {"part_number":1,"chapter_number":1,"duration":1000,"url":"https://cdn.test/1-1","key":"k1"},
        {"part_number":1,"chapter_number":2,"duration":2000,"downloadStatus":"DOWNLOADED"},
        {"part_number":2,"chapter_number":1,"duration":3000,"extra":{"a":1}}],
        "expires":"2030-01-01","playlist_token":"tok"}"""

    @Test
    fun parsesAPlaylistWithTheGeneratedAdapter() {
        val playlist = moshi.adapter(Playlist::class.java).fromJson(playlistJson)!!

        assertEquals("tok", playlist.token)
        assertEquals("2030-01-01", playlist.expirationDate)
        // Chapters keep their JSON order, with part and chapter taken from part_number and
        // chapter_number.
        assertEquals(listOf(1 to 1, 1 to 2, 2 to 1), playlist.chapters.map { it.part to it.chapter })
        // The first chapter has no downloadStatus key, so it is expected to default to
        // NOT_DOWNLOADED.
        assertEquals(DownloadStatus.NOT_DOWNLOADED, playlist.chapters[0].downloadStatus)
        assertEquals(DownloadStatus.DOWNLOADED, playlist.chapters[1].downloadStatus)
        assertEquals("https://cdn.test/1-1", playlist.chapters[0].url)
        // Writes the playlist and reads it back; the result must be equal, which holds only if
        // Playlist compares by value.
        assertEquals(playlist, moshi.adapter(Playlist::class.java).fromJson(moshi.adapter(Playlist::class.java).toJson(playlist)))
    }

    @Test
    fun playlistNeighboursFollowPartsAndChapters() {
        val playlist = moshi.adapter(Playlist::class.java).fromJson(playlistJson)!!

        // Next of (1,2) crosses into part 2, chapter 1, and previous of (2,1) steps back to the
        // last chapter of part 1. Past either end, or for a part that does not exist,
        // AudioEngineException is thrown rather than null returned.
        assertEquals(2 to 1, playlist.getNextChapter(1, 2).let { it.part to it.chapter })
        assertEquals(1 to 2, playlist.getPreviousChapter(2, 1).let { it.part to it.chapter })
        assertThrows(AudioEngineException::class.java) { playlist.getNextChapter(2, 1) }
        assertThrows(AudioEngineException::class.java) { playlist.getPreviousChapter(1, 1) }
        assertThrows(AudioEngineException::class.java) { playlist.getChapter(3, 1) }
    }

    @Test
    fun parsesContentInsideItsAudiobookWrapper() {
        val json = """{"audiobook":{"id":"book","title":"T","actual_size":4096,"authors":["A","B"],
            "street_date":"2020-05-01T00:00:00Z","common_core":true,"bisac_codes":null,
            "chapters":[{"part_number":0,"chapter_number":0}]}}"""

        // The wrapper's content property holds the object found under "audiobook".
        val content = moshi.adapter(ContentWrapperAbomination::class.java).fromJson(json)!!.content

        assertEquals("book", content.id)
        // actual_size is read into size as a Long.
        assertEquals(4096L, content.size)
        assertEquals(listOf("A", "B"), content.authors)
        assertEquals(Date(1588291200000L), content.streetDate)
        assertEquals(true, content.commonCore)
        // An explicit JSON null for bisac_codes stays null, but the absent narrators key defaults
        // to an empty list.
        assertNull(content.bisacCodes)
        assertEquals(emptyList<String>(), content.narrators)
        // Part 0, chapter 0 is expected to get the friendly name "Introduction".
        assertEquals("Introduction", content.firstChapter!!.friendlyName())
    }

    @Test
    fun rejectsMissingIdsNullListsAndAMissingWrapper() {
        // A content without an id, a null playlist list and a wrapper whose key is not "audiobook"
        // are each expected to throw.
        assertThrows(JsonDataException::class.java) { moshi.adapter(Content::class.java).fromJson("""{"title":"T"}""") }
        assertThrows(JsonDataException::class.java) { moshi.adapter(Playlist::class.java).fromJson("""{"playlist":null}""") }
        assertThrows(JsonDataException::class.java) { moshi.adapter(ContentWrapperAbomination::class.java).fromJson("""{"book":{}}""") }
    }

    @Test
    fun writesAPlaylistRequestUnderTheServiceNames() {
        // Properties are written under the service's snake_case names, in constructor order; 20480
        // is 20 × 1024.
        val json = moshi.adapter(PlaylistRequest::class.java).toJson(PlaylistRequest("lic", 20480))

        assertEquals("""{"license_id":"lic","encryption_chunk_size":20480}""", json)
        // An absent second field reads as null.
        assertEquals(AudioKey("k", null), moshi.adapter(AudioKey::class.java).fromJson("""{"audio_key":"k"}"""))
    }
}
