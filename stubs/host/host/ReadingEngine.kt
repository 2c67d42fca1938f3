// Stand-in for the reading-system SDK's JavaScript engine (test class path only). The engine is a
// renderer: a page (INDEX_URL, not part of the project) running in the reader's WebView, talking to
// the SDK over its native bridge. This Robolectric shadow of the WebView plays that page for the EPUB
// it is given and draws nothing: when the page loads it reports BRIDGE_READY; it answers the EPUB load
// (publication and spine from the package document, read through the SDK's own data source, the
// page's /datasource/ address that the SDK's WebViewClient serves), go-to-start and go-to (the reading
// position moves to a spine document, one page each, and is reported with a selector of the document's start), and
// the navigation request (the contents of the navigation document) and the contents' entries before, at and after a
// position; after each move it notifies the page progression timeline and the view's state.
// Other requests are refused with an error response; other notifications need no answer.
package host

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.core.publication.base.ContentDocumentData
import com.telnetro.core.publication.base.ContentDocumentFlowMode
import com.telnetro.core.publication.base.ContentDocumentLayout
import com.telnetro.core.publication.base.PageProgressionDirection
import com.telnetro.core.publication.base.PageSpreadSlot
import com.telnetro.core.publication.base.PublicationOrientation
import com.telnetro.core.publication.base.SyntheticSpreadBehavior
import com.telnetro.core.publication.epub.EpubPublicationData
import com.telnetro.core.publication.epub.EpubPublicationMetadataData
import com.telnetro.nativebridge.message.NativeBridgeEnvelope
import com.telnetro.nativebridge.message.NativeBridgeErrorResponse
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.NativeEnvelopeType
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingResponse
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationOutgoingRequest
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineIncomingResponse
import com.telnetro.nativebridge.message.view.ViewIncomingNotification
import com.telnetro.nativebridge.message.view.ViewIncomingResponse
import com.telnetro.nativebridge.message.view.ViewOutgoingRequest
import com.telnetro.readingsystem.base.FetchNavigationItemReferencesResultData
import com.telnetro.readingsystem.base.NavigationCollectionType
import com.telnetro.readingsystem.base.PageProgressionTimelineData
import com.telnetro.readingsystem.base.PageProgressionTimelinePositionData
import com.telnetro.readingsystem.base.PageProgressionTimelineRangeData
import com.telnetro.readingsystem.base.PageProgressionTimelineType
import com.telnetro.readingsystem.base.ReaderDocumentData
import com.telnetro.readingsystem.base.ReaderPublicationData
import com.telnetro.readingsystem.base.ReaderPublicationNavigationCollectionData
import com.telnetro.readingsystem.base.ReaderPublicationNavigationData
import com.telnetro.readingsystem.base.ReaderPublicationNavigationItemData
import com.telnetro.readingsystem.base.ReaderPublicationNavigationItemReferenceData
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView
import org.w3c.dom.Element
import java.io.ByteArrayInputStream
import java.io.StringWriter
import java.net.URI
import java.util.zip.ZipInputStream
import javax.xml.parsers.DocumentBuilderFactory

@Implements(WebView::class)
class ReadingEngine : ShadowWebView() {
    @RealObject
    private lateinit var webView: WebView

    /** A loaded EPUB: its spine (document paths in the container) and its contents (text, path, nested entries). */
    private class Book(val spine: List<String>, val toc: List<Entry>)

    private class Entry(val text: String, val path: String, val children: List<Entry>)

    private val books = HashMap<Int, Book>()
    private var book: Book? = null
    private var position = 0
    private var nextId = 1_000_000

    @Implementation
    override fun loadUrl(url: String) {
        super.loadUrl(url)
        if (url == INDEX_URL) post(NativeEnvelopeType.BRIDGE_READY, 0, null)
    }

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        super.evaluateJavascript(script, callback)
        if (!script.startsWith(HANDLER)) return
        // Unlike a real WebView, this runs no script: only a call to the handler has any effect.
        // Its argument (the text between the opening parenthesis and the last character) is read
        // as a JSON envelope, and any other script is only passed on to super.
        val node = ObjectMapper().readTree(script.substring(HANDLER.length, script.length - 1)) as ObjectNode
        val data = node.get("data") as ObjectNode
        if (node.get("type").asText() == NativeEnvelopeType.REQUEST.value) answer(node.get("id").asInt(), data)
    }

    private fun answer(id: Int, request: ObjectNode) {
        when (request.get("type").asText()) {
            "IReadingSystemEngineLoadEpubRequest" -> {
                val publicationId = books.size + 1
                val loaded = read(fetch(request.get("dataSourceId").asInt(), request.get("dataSourceSize").asLong()))
                books[publicationId] = loaded
                post(NativeEnvelopeType.RESPONSE_SUCCESS, id, ReadingSystemEngineIncomingResponse.LoadEpub(readerPublication(loaded), publication(loaded), publicationId))
            }
            "IReaderPublicationNavigationRequest" -> {
                val loaded = books.getValue(request.get("publicationId").asInt())
                post(NativeEnvelopeType.RESPONSE_SUCCESS, id, ReaderPublicationIncomingResponse.Navigation(navigation(loaded)))
            }
            "IReaderPublicationFetchNavigationItemReferencesRequest" -> {
                val fetch = ReaderPublicationOutgoingRequest.FetchNavigationItemReferences.parse(request)
                val loaded = books.getValue(fetch.publicationId)
                val here = loaded.spine.indexOf(fetch.locator.sourceUrl.substringBefore('#'))
                val references = entries(loaded.toc).mapIndexed { i, entry ->
                    ReaderPublicationNavigationItemReferenceData(0, NavigationCollectionType.TOC, i + 1,
                        loaded.spine.indexOf(entry.path.substringBefore('#')), entry.path)
                }
                post(NativeEnvelopeType.RESPONSE_SUCCESS, id, ReaderPublicationIncomingResponse.FetchNavigationItemReferences(
                    FetchNavigationItemReferencesResultData(references.filter { it.readerDocumentIndexInSpine > here },
                        references.filter { it.readerDocumentIndexInSpine in 0 until here }, references.filter { it.readerDocumentIndexInSpine == here })))
            }
            "IViewGoToStartRequest" -> {
                book = books.values.last()
                post(NativeEnvelopeType.RESPONSE_SUCCESS, id, ViewIncomingResponse.GotoStart())
                moveTo(0)
            }
            "IViewGoToRequest" -> {
                val target = ViewOutgoingRequest.GoTo.parse(request).locator.sourceUrl.substringBefore('#')
                val index = book?.spine?.indexOf(target) ?: -1
                if (index < 0) return refuse(id, "No document at $target")
                post(NativeEnvelopeType.RESPONSE_SUCCESS, id, ViewIncomingResponse.Goto())
                moveTo(index)
            }
            else -> refuse(id, "The engine stand-in does not answer ${request.get("type").asText()}")
        }
    }

    private fun refuse(id: Int, message: String) =
        post(NativeEnvelopeType.RESPONSE_ERROR, id, NativeBridgeErrorResponse("NotSupportedError", message))

    /**
     * The reading position is the start of a spine document (its locator's selector names the document's first
     * element): the timeline has one page per document.
     */
    private fun moveTo(index: Int) {
        val spine = book?.spine ?: return
        position = index
        val page = PageProgressionTimelinePositionData(0.0, index)
        val range = PageProgressionTimelineRangeData(page, page)
        post(NativeEnvelopeType.NOTIFICATION, nextId++,
            ViewIncomingNotification.PageProgressionTimelineRecalculated(PageProgressionTimelineData(PageProgressionTimelineType.FIXED_PAGES, spine.size, range)))
        post(NativeEnvelopeType.NOTIFICATION, nextId++, ViewIncomingNotification.PageProgressionTimelineVisibleRangeChanged(range))
        val locator = SimpleLocatorData(spine[index], listOf(DOCUMENT_START))
        val state = reader.ViewStateFactory.emptyViewState().copy(readingPosition = locator, visibleRange = locator,
            atStart = index == 0, atEnd = index == spine.size - 1, canPerformNext = index < spine.size - 1, canPerformPrevious = index > 0)
        post(NativeEnvelopeType.NOTIFICATION, nextId++, ViewIncomingNotification.ModelStateDataChanged(state, null, false, true, true, true))
    }

    /** The bytes of the data source, read as the page reads them: from the SDK's /datasource/ address. */
    private fun fetch(dataSourceId: Int, size: Long): ByteArray {
        val url = Uri.parse("https://$DOMAIN/datasource/$dataSourceId/0/$size")
        val request = object : WebResourceRequest {
            override fun getUrl() = url
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // A real WebView calls shouldInterceptRequest itself, on a thread other than the UI
        // thread, when the page fetches this address. Here the request is built and the client is
        // called directly on the current thread, and a missing response or any status other than
        // 200 fails the check.
        val response = webViewClient.shouldInterceptRequest(webView, request)
        check(response?.statusCode == 200) { "The data source $dataSourceId did not answer" }
        return response!!.data.readBytes()
    }

    /** Reads the EPUB: its container, package document (spine) and navigation document (contents). */
    private fun read(epub: ByteArray): Book {
        val files = HashMap<String, ByteArray>()
        ZipInputStream(ByteArrayInputStream(epub)).use { zip ->
            generateSequence { zip.nextEntry }.forEach { files[it.name] = zip.readBytes() }
        }
        fun xml(path: String) = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }
            .newDocumentBuilder().parse(ByteArrayInputStream(files.getValue(path))).documentElement
        val opfPath = xml("META-INF/container.xml").all("rootfile").first().getAttribute("full-path")
        val opf = xml(opfPath)
        val manifest = opf.all("item").associateBy { it.getAttribute("id") }
        val spine = opf.all("itemref").map { resolve(opfPath, manifest.getValue(it.getAttribute("idref")).getAttribute("href")) }
        val navPath = manifest.values.firstOrNull { it.getAttribute("properties").split(' ').contains("nav") }
            ?.let { resolve(opfPath, it.getAttribute("href")) }
        val toc = navPath?.let { path -> xml(path).all("nav").firstOrNull { it.getAttribute("epub:type") == "toc" }
            ?.children("ol")?.firstOrNull()?.let { entries(path, it) } }.orEmpty()
        return Book(spine, toc)
    }

    private fun entries(navPath: String, list: Element): List<Entry> = list.children("li").map { li ->
        val link = li.children("a").firstOrNull() ?: li.children("span").first()
        Entry(link.textContent.trim(), resolve(navPath, link.getAttribute("href")), li.children("ol").firstOrNull()?.let { entries(navPath, it) }.orEmpty())
    }

    private fun resolve(base: String, href: String) = URI(base).resolve(href).toString()

    private fun Element.all(localName: String): List<Element> {
        val nodes = getElementsByTagNameNS("*", localName)
        return (0 until nodes.length).map { nodes.item(it) as Element }
    }

    private fun Element.children(localName: String): List<Element> =
        (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>().filter { it.localName == localName }

    private fun readerPublication(loaded: Book) = ReaderPublicationData(emptyList(), emptyList(), loaded.spine.first(), "",
        loaded.spine.mapIndexed { i, path -> ReaderDocumentData(emptyList(), i, SimpleLocatorData(path, emptyList()), true, i) })

    private fun publication(loaded: Book) = EpubPublicationData(ContentDocumentLayout.REFLOWABLE, "", PageProgressionDirection.LTR,
        ContentDocumentFlowMode.AUTO, PublicationOrientation.AUTO, SyntheticSpreadBehavior.AUTO,
        loaded.spine.mapIndexed { i, path ->
            ContentDocumentData(path, false, true, i, ContentDocumentLayout.REFLOWABLE, "application/xhtml+xml", PageSpreadSlot.AUTO, false, SyntheticSpreadBehavior.AUTO)
        },
        null, EpubPublicationMetadataData(emptyList(), emptyList(), emptyList(), emptyList(), null))

    /** The contents' entries in the order of their ids (an entry, then its nested ones). */
    private fun entries(toc: List<Entry>): List<Entry> = toc.flatMap { listOf(it) + entries(it.children) }

    private fun navigation(loaded: Book): ReaderPublicationNavigationData {
        var ids = 0
        fun items(entries: List<Entry>, parentId: Int?): List<ReaderPublicationNavigationItemData> = entries.map { entry ->
            val id = ++ids
            ReaderPublicationNavigationItemData(items(entry.children, id), id, entry.path.substringBefore('#') in loaded.spine,
                SimpleLocatorData(entry.path, emptyList()), parentId, entry.text)
        }
        return ReaderPublicationNavigationData(listOf(ReaderPublicationNavigationCollectionData(items(loaded.toc, null), 0, null, NavigationCollectionType.TOC)))
    }

    /** Hands an envelope to the SDK as the page does: through the bridge object the SDK added, later on the main thread. */
    private fun post(type: NativeEnvelopeType, id: Int, data: NativeBridgeMessage?) {
        val writer = StringWriter()
        ObjectMapper().factory.createGenerator(writer).apply {
            writeStartObject()
            if (data != null) {
                NativeBridgeEnvelope(id, type, data).serialize(this)
            } else {
                writeNumberField("id", id)
                writeStringField("type", type.value)
                writeObjectFieldStart("data")
                writeStringField("type", "IChannelReadyNotification")
                writeEndObject()
            }
            writeEndObject()
            close()
        }
        val bridge = getJavascriptInterface(INTERFACE)
        // A real WebView calls the methods of an added interface object on a background thread of
        // its own. This code calls handleMessage by reflection on the main thread, so the SDK sees
        // each envelope only when the main looper runs, in the order they were posted.
        Handler(Looper.getMainLooper()).post {
            bridge.javaClass.getMethod("handleMessage", String::class.java).invoke(bridge, writer.toString())
        }
    }

    companion object {
        private const val DOMAIN = "appinternal.telnetro.com"
        private const val INDEX_URL = "https://$DOMAIN/assets/com_telnetro/index.html"
        private const val INTERFACE = "__telnetroAndroid"
        private const val HANDLER = "__telnetroHandleIncomingMessage("
        private const val DOCUMENT_START = "body > :first-child"
    }
}
