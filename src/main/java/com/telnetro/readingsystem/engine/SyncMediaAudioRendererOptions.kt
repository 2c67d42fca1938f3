package com.telnetro.readingsystem.engine

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Options for the sync media audio renderer, written to and read from JSON field by field. Each
 * field's default here matches the fallback used in parse, so a missing field gives the same value
 * as the constructor default.
 */
public data class SyncMediaAudioRendererOptions(
    /**
     *  For the browser renderer only.
     *
     *  If the position is moved in less than the value of this parameter, currently active
     *  audio clips will be treated like the segment has not changed.
     */
    public val alignedSegmentSeekThresholdMs: Int = 500,

    /**
     *  For the browser renderer only.
     *
     *  For each audio file referenced by the current section, a number of HTML elements
     *  keeps that audio cached, taking up above 1MB of memory per element and two extra audio
     *  elements for loading the previous and next sections at the end of the section.
     *  You can configure this value so you can reduce the memory consumption if this value is
     *  too high. Setting it to 0 will disable the caching functionality, but that might also
     *  induce a delay in playback when navigating between different audio files.
     */
    public val audioElementPoolSize: Int = 10,

    /**
     *  For the browser renderer only.
     *
     *  There are two methods of allowing the browser render audio contained in the portable format:
     *    1. Pass a blob URL to the &lt;audio&gt; element (the blob URL references a blob managed by the Reading System SDK).
     *    2. Allow the &lt;audio&gt; element to stream the audio from the local web server running in the SDK.
     *
     *  The problem with the normal blob URL is that audio elements cannot "seek" and retrieve the range of data it's interested in.
     *  For example in the case of a long audio clip, if the user seeks a two hours media clip with ~100mb of data to position 1:30,
     *  without streaming support the entire 100mb will be loaded into memory in the audio element even though it is only played for
     *  about 2 seconds.
     *
     *  By setting this flag the SDK will instead provide audio elements with an URL to the local web server running inside the SDK.
     *  This means that each audio element will assume it is loading media with a normal web server.
     *  By using this method, the audio element will create requests to the local web server with the Range header. The SDK will handle
     *  the media streaming and provide the requested partial audio data (only what the audio element requested).
     *
     *  A good rule of thumb is to only enable media streaming if the audio clips for each sync media segment in your content
     *  is considered 'long'.
     *
     *  If set to null (the **default**), the SDK needs to perform some chores to determine if audio seeking support is needed.
     *  At the start of each section, enabling audio seeking might be forced if the audio elements have to load large amounts of
     *  data from disk or memory to discard most of it when the user wants to play specific parts of the audio.
     *
     */
    public val enableBlobUrls: Boolean? = null,

    /**
     *  Controls whether media streaming is enabled.
     *
     *  Default is `false`.
     */
    public val enableMediaStreaming: Boolean = false,

    ) {

    /**
     * Writes only the fields, with no start or end object, so the caller must open and close the
     * enclosing JSON object around this call.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {

        // alignedSegmentSeekThresholdMs: Int
        generator.writeFieldName("alignedSegmentSeekThresholdMs")
        generator.writeNumber(alignedSegmentSeekThresholdMs)
        // audioElementPoolSize: Int
        generator.writeFieldName("audioElementPoolSize")
        generator.writeNumber(audioElementPoolSize)
        // enableBlobUrls: Boolean?
        if (enableBlobUrls != null) {
            generator.writeFieldName("enableBlobUrls")
            generator.writeBoolean(enableBlobUrls)
        } else {
            // A null enableBlobUrls is written as an explicit JSON null rather than skipped, so
            // the reader sees the field as present and unset.
            generator.writeNullField("enableBlobUrls")
        }
        // enableMediaStreaming: Boolean
        generator.writeFieldName("enableMediaStreaming")
        generator.writeBoolean(enableMediaStreaming)

    }

    public companion object {

        /**
         * Missing fields fall back to the constructor defaults. Values are read with asInt and
         * asBoolean, which do not reject a field of the wrong type but convert it or return their
         * own default, so a bad value never throws here.
         */
        fun parse(node: ObjectNode): SyncMediaAudioRendererOptions {
            // alignedSegmentSeekThresholdMs: Int
            val alignedSegmentSeekThresholdMsField = node.get("alignedSegmentSeekThresholdMs")
            val alignedSegmentSeekThresholdMsVar = if (alignedSegmentSeekThresholdMsField == null) {
            500
            } else {
            // A non-numeric value gives 0 rather than an error; for audioElementPoolSize that same
            // 0 turns the caching off.
            alignedSegmentSeekThresholdMsField.asInt()
            }
            // audioElementPoolSize: Int
            val audioElementPoolSizeField = node.get("audioElementPoolSize")
            val audioElementPoolSizeVar = if (audioElementPoolSizeField == null) {
            10
            } else {
            audioElementPoolSizeField.asInt()
            }
            // enableBlobUrls: Boolean?
            val enableBlobUrlsField = node.get("enableBlobUrls")
            // Both an absent field and an explicit JSON null map to null, matching the null
            // written by serialize.
            val enableBlobUrlsVar = if ((enableBlobUrlsField == null) || enableBlobUrlsField.isNull) {
            null
            } else {
            enableBlobUrlsField.asBoolean()
            }
            // enableMediaStreaming: Boolean
            val enableMediaStreamingField = node.get("enableMediaStreaming")
            val enableMediaStreamingVar = if (enableMediaStreamingField == null) {
            false
            } else {
            enableMediaStreamingField.asBoolean()
            }
        
            // Named arguments keep the mapping right even if the constructor parameters are
            // reordered.
            return SyncMediaAudioRendererOptions(
                alignedSegmentSeekThresholdMs = alignedSegmentSeekThresholdMsVar,
                audioElementPoolSize = audioElementPoolSizeVar,
                enableBlobUrls = enableBlobUrlsVar,
                enableMediaStreaming = enableMediaStreamingVar,
            )

        }
    }

}
