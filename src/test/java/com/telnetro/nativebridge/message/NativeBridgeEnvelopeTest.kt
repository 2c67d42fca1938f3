/*
 * Checks that bridge envelopes parsed from JSON keep their fields and write back to equal JSON.
 * parse turns an ObjectNode into an envelope. write wraps serialize in an object of its own,
 * because serialize writes only the fields. Trees are compared through the mapper, so key order
 * does not matter. Bad input must fail with an IOException whose message names the problem.
 */
package com.telnetro.nativebridge.message

import app.json.BridgeJson
import app.webresource.JsBridge
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.randomaccessdatasource.RandomAccessDataSourceIncomingRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.io.StringWriter

@RunWith(RobolectricTestRunner::class)
class NativeBridgeEnvelopeTest {
    private val mapper = ObjectMapper()

    private fun parse(json: String) = NativeBridgeEnvelope.parse(mapper.readTree(json) as ObjectNode)

    private fun write(envelope: NativeBridgeEnvelope): String {
        val writer = StringWriter()
        BridgeJson.createJsonGenerator(writer).use { g ->
            g.writeStartObject()
            envelope.serialize(g)
            g.writeEndObject()
        }
        return writer.toString()
    }

    @Test
    fun fetchRequestEnvelopeParsesAndWritesBack() {
        // start and end exceed Int range (4294967296 is 2^32), so they must survive as longs both
        // ways.
        val json = """{"id":7,"type":"REQUEST","data":{"type":"IRandomAccessDataSourceFetchRequest","sourceId":3,"start":4294967296,"end":4294967396},"channel":"RANDOM_ACCESS_DATA_SOURCE"}"""
        // the page hands envelopes to the JavaScript interface
        var received: NativeBridgeEnvelope? = null
        // JsBridge parses the string and hands the envelope to the callback it was given.
        JsBridge { received = it }.handleMessage(json)
        val envelope = received!!
        assertEquals(NativeBridgeChannelId.RANDOM_ACCESS_DATA_SOURCE, envelope.channel)
        val fetch = envelope.data as RandomAccessDataSourceIncomingRequest.Fetch
        assertEquals(3, fetch.sourceId)
        assertEquals(4294967396L, fetch.end)
        // The round trip must reproduce every field, including the channel and the nested data
        // type tag.
        assertEquals(mapper.readTree(json), mapper.readTree(write(envelope)))
    }

    @Test
    fun channelIsOptionalAndRequiredFieldsAreChecked() {
        // A notification without a channel parses with a null channel.
        val envelope = parse("""{"id":1,"type":"NOTIFICATION","data":{"type":"IChannelReadyNotification"}}""")
        assertNull(envelope.channel)
        // When writing, the channel key is left out rather than written as null.
        assertTrue(!write(envelope).contains("channel"))
        // Each bad input is paired with text its error message must contain: a missing id, missing
        // data, an unknown data type, and a fetch without start.
        for ((json, message) in listOf(
            """{"type":"REQUEST","data":{"type":"IChannelReadyNotification"}}""" to "'id'",
            """{"id":1,"type":"REQUEST"}""" to "'data'",
            """{"id":1,"type":"REQUEST","data":{"type":"INoSuchMessage"}}""" to "Unknown subtype",
            """{"id":1,"type":"REQUEST","data":{"type":"IRandomAccessDataSourceFetchRequest","sourceId":3,"end":9}}""" to "'start'"
        )) {
            try {
                parse(json)
                // Reaching this line means parse accepted bad input. AssertionError is not an
                // IOException, so it escapes the catch and fails the test.
                throw AssertionError("parsed $json")
            } catch (e: IOException) {
                assertTrue(e.message, e.message!!.contains(message))
            }
        }
    }
}
