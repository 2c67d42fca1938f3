/*
 * Hands out an engine's TTS, sync media, resource provider and content position timeline channels,
 * so callers hold one reference per engine.
 */
package app.bridge.channel;

/**
 * Groups the channels of one engine. Calling destroy should end all use of the returned channels.
 */
public interface EngineChannels {
    TtsChannel getTtsChannel();
    SyncMediaChannel getSyncMediaChannel();
    ResourceProviderChannel getResourceProviderChannel();
    ContentPositionTimelineChannel getContentPositionTimelineChannel();
    void destroy();
}
