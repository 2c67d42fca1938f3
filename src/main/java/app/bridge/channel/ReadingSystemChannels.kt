package app.bridge.channel

import app.webresource.NativeBridgeDispatcher

class ReadingSystemChannels: ReadingEngine {

    private val sessionHandler = ViewChannel()
    private val interactorHandler = ReaderPublicationBridge()
    private val randomAccessDataSourceHandler = RandomAccessDataSourceHandler()
    private val annotationLayerChannel = AnnotationLayerChannel()
    private val publicationLoader = PublicationLoader()
    private val resourceProviderChannel = ResourceProviderChannel()
    private val syncMediaChannel = SyncMediaChannel()
    private val ttsChannel = TtsChannel()
    private val contentPositionTimelineChannel = ContentPositionTimelineChannel()
    private val searchHandler = SearchChannel()
    /**
     * Only channels in this list receive bridgeInput and onReset, so a channel left out gets
     * neither.
     */
    private val handlers = listOf(
        sessionHandler, randomAccessDataSourceHandler,
        interactorHandler, publicationLoader, annotationLayerChannel, syncMediaChannel,
        resourceProviderChannel, ttsChannel, contentPositionTimelineChannel, searchHandler)

    override fun getNavigator() = ttsChannel
    override fun getSearcher() = syncMediaChannel
    override fun getSelector() = resourceProviderChannel
    override fun getRenderer() = contentPositionTimelineChannel

    /**
     * Resets each channel in list order, while the same instances stay and the getters keep
     * returning them.
     */
    override fun destroy() {
        for (handler in handlers) {
            handler.onReset()
        }
    }

    /**
     * Gives every channel the same dispatcher, so call it before any channel sends or answers a
     * message.
     */
    fun setContext(input: NativeBridgeDispatcher) {
        for (handler in handlers) {
            handler.bridgeInput = input
        }
    }

    fun getAnnotationLayerChannel() = annotationLayerChannel
    fun getInteractorHandler() = interactorHandler
    fun getPublicationLoader() = publicationLoader
    fun getRandomAccessDataSourceHandler() = randomAccessDataSourceHandler
    fun getSearchHandler() = searchHandler
    fun getSessionHandler() = sessionHandler
}
