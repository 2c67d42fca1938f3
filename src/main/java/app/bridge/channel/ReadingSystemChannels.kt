/*
 * Owns one instance of each bridge channel and hands them out through getters, which return the
 * same object on every call. setContext and destroy both walk the shared channels list, so that
 * list decides which channels get a dispatcher and which are reset.
 */
package app.bridge.channel

import app.webresource.NativeBridgeDispatcher

class ReadingSystemChannels: EngineChannels {

    private val viewChannel = ViewChannel()
    private val readerPublicationChannel = ReaderPublicationBridge()
    private val randomAccessDataSourceHandler = RandomAccessDataSourceHandler()
    private val annotationLayerChannel = AnnotationLayerChannel()
    private val publicationLoader = PublicationLoader()
    private val resourceProviderChannel = ResourceProviderChannel()
    private val syncMediaChannel = SyncMediaChannel()
    private val ttsChannel = TtsChannel()
    private val contentPositionTimelineChannel = ContentPositionTimelineChannel()
    private val searchChannel = SearchChannel()
    /**
     * Each channel field must also appear here, or setContext and destroy will skip it. A channel
     * that setContext skips has no bridgeInput to send requests with.
     */
    private val channels = listOf(
        viewChannel, randomAccessDataSourceHandler,
        readerPublicationChannel, publicationLoader, annotationLayerChannel, syncMediaChannel,
        resourceProviderChannel, ttsChannel, contentPositionTimelineChannel, searchChannel)

    override fun getTtsChannel() = ttsChannel
    override fun getSyncMediaChannel() = syncMediaChannel
    override fun getResourceProviderChannel() = resourceProviderChannel
    override fun getContentPositionTimelineChannel() = contentPositionTimelineChannel

    /**
     * This only calls onReset on each channel. The channel objects are kept, and the getters still
     * return them afterwards.
     */
    override fun destroy() {
        for (handler in channels) {
            handler.onReset()
        }
    }

    fun setContext(input: NativeBridgeDispatcher) {
        for (handler in channels) {
            handler.bridgeInput = input
        }
    }

    fun getAnnotationLayerChannel() = annotationLayerChannel
    fun getReaderPublicationChannel() = readerPublicationChannel
    fun getPublicationLoader() = publicationLoader
    fun getRandomAccessDataSourceHandler() = randomAccessDataSourceHandler
    fun getSearchChannel() = searchChannel
    fun getViewChannel() = viewChannel
}
