package app.bridge.channel;

/**
 * Groups the channels of one engine. Calling destroy should end all use of the returned channels.
 */
public interface ReadingEngine {
    TtsChannel getNavigator();
    SyncMediaChannel getSearcher();
    ResourceProviderChannel getSelector();
    ContentPositionTimelineChannel getRenderer();
    void destroy();
}
