// Stand-in for AndroidPdfViewer's OnPageErrorListener (com.github.barteksc:android-pdf-viewer), which no
// registry serves.
package com.github.barteksc.pdfviewer.listener

fun interface OnPageErrorListener {
    fun onPageError(page: Int, t: Throwable)
}
