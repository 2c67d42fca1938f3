/*
 * Checks that the handler serves a registered source from a path of id, start and end, and answers
 * 404 for any path it cannot map to a live source.
 */
package app.webresource

import app.reader.ResourceRegistry
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import zipresource.ByteArrayDataSource

@RunWith(RobolectricTestRunner::class)
class ChunkPathHandlerTest {
    private val data = ByteArray(64) { (it * 3).toByte() }

    @Test
    fun registeredSourceIsServedByIdStartAndEnd() {
        val registry = ResourceRegistry()
        val id = registry.addDataSource(ByteArrayDataSource(data))
        // The path 10/20 yields bytes 10 to 19, the end being exclusive.
        val response = ChunkPathHandler(registry).handle("$id/10/20")!!
        assertEquals(200, response.statusCode)
        assertArrayEquals(data.copyOfRange(10, 20), response.data.readBytes())
    }

    @Test
    fun malformedPathUnknownOrRemovedSourceAnswer404() {
        val registry = ResourceRegistry()
        val id = registry.addDataSource(ByteArrayDataSource(data))
        val handler = ChunkPathHandler(registry)
        // A second source is added and removed at once, so a removed id is part of the setup.
        registry.removeDataSource(registry.addDataSource(ByteArrayDataSource(data)))
        // Covers two segments, a trailing slash, a non-numeric id and ids with no registered
        // source; the path doubles as the failure message.
        for (path in listOf("$id/0", "$id/0/4/", "x/0/4", "${id + 1}/0/4", "99/0/4")) {
            assertEquals(path, 404, handler.handle(path)!!.statusCode)
        }
    }
}
