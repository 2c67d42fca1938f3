// Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc:android-pdf-viewer), which no
// registry serves. A renderer: a plain stand-in that opens the file, reads its page count and
// outline, reports loading, pages and page changes to the listeners as the library does, turns
// pages on a horizontal fling and hands taps to the tap listener. It draws nothing.
package com.github.barteksc.pdfviewer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.RelativeLayout
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import com.github.barteksc.pdfviewer.listener.OnTapListener
import com.shockwave.pdfium.PdfDocument
import java.io.File
import kotlin.math.abs

class PDFView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    private val mainHandler = Handler(Looper.getMainLooper())
    private var document: PdfStructure? = null
    private var configurator: Configurator? = null

    private var currentPage = 0

    val pageCount: Int
        get() = document?.pageCount ?: 0

    val tableOfContents: List<PdfDocument.Bookmark>
        get() = document?.bookmarks ?: ArrayList()

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            configurator?.onTapListener?.onTap(e)
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            val config = configurator ?: return false
            if (!config.pageFling) return false
            val velocity = if (config.swipeHorizontal) velocityX else velocityY
            val cross = if (config.swipeHorizontal) velocityY else velocityX
            if (abs(velocity) < abs(cross)) return false
            jumpTo(if (velocity < 0) currentPage + 1 else currentPage - 1)
            return true
        }
    })

    init {
        setWillNotDraw(true)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (document != null) gestures.onTouchEvent(event) else super.onTouchEvent(event)
    }

    fun fromFile(file: File): Configurator = Configurator(file)

    fun jumpTo(page: Int) {
        val count = pageCount
        if (document == null || count == 0) return
        currentPage = page.coerceIn(0, count - 1)
        configurator?.onPageChangeListener?.onPageChanged(currentPage, count)
    }

    private fun load(config: Configurator) {
        configurator = config
        document = null
        currentPage = 0
        // The file is read and parsed on the calling thread, and only the outcome is posted to the
        // main looper, unlike the library, which decodes the document in a background task.
        val opened = try {
            PdfStructure.open(config.file)
        } catch (e: Exception) {
            // No error listener is set, so the library only logs a load failure.
            Log.e(TAG, "load pdf error", e)
            return
        }
        mainHandler.post {
            if (configurator !== config) return@post
            document = opened
            config.onLoadCompleteListener?.loadComplete(opened.pageCount)
            jumpTo(config.defaultPage)
        }
    }

    inner class Configurator internal constructor(internal val file: File) {

        internal var onLoadCompleteListener: OnLoadCompleteListener? = null
        internal var onPageChangeListener: OnPageChangeListener? = null
        /**
         * Kept but never called, since no page is ever rendered here.
         */
        internal var onPageErrorListener: OnPageErrorListener? = null
        internal var onTapListener: OnTapListener? = null
        internal var defaultPage = 0
        internal var swipeHorizontal = false
        internal var pageFling = false
        /**
         * Page snapping, auto spacing and annotation rendering are stored and otherwise ignored,
         * since nothing is laid out or drawn.
         */
        private var pageSnap = false
        private var autoSpacing = false
        private var annotationRendering = false

        fun onLoad(listener: OnLoadCompleteListener): Configurator = apply { onLoadCompleteListener = listener }

        fun onPageChange(listener: OnPageChangeListener): Configurator = apply { onPageChangeListener = listener }

        fun onPageError(listener: OnPageErrorListener): Configurator = apply { onPageErrorListener = listener }

        fun onTap(listener: OnTapListener): Configurator = apply { onTapListener = listener }

        fun defaultPage(defaultPage: Int): Configurator = apply { this.defaultPage = defaultPage }

        fun swipeHorizontal(swipeHorizontal: Boolean): Configurator = apply { this.swipeHorizontal = swipeHorizontal }

        fun pageFling(pageFling: Boolean): Configurator = apply { this.pageFling = pageFling }

        fun pageSnap(pageSnap: Boolean): Configurator = apply { this.pageSnap = pageSnap }

        fun autoSpacing(autoSpacing: Boolean): Configurator = apply { this.autoSpacing = autoSpacing }

        fun enableAnnotationRendering(annotationRendering: Boolean): Configurator =
            apply { this.annotationRendering = annotationRendering }

        fun load() {
            this@PDFView.load(this)
        }
    }

    private companion object {
        const val TAG = "PDFView"
    }
}
