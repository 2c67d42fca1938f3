// Stand-in for AndroidPdfViewer's OnTapListener (com.github.barteksc:android-pdf-viewer), which no
// registry serves.
package com.github.barteksc.pdfviewer.listener

import android.view.MotionEvent

fun interface OnTapListener {
    fun onTap(e: MotionEvent?): Boolean
}
