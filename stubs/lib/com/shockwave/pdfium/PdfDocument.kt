// Stand-in for PdfiumAndroid's PdfDocument (com.github.barteksc:pdfium-android), which no registry
// serves: only the table-of-contents entry that PDFView.getTableOfContents() hands out.
package com.shockwave.pdfium

class PdfDocument {

    /**
     * There is no children list here, unlike PdfiumAndroid's Bookmark, which also has getChildren
     * and hasChildren.
     */
    class Bookmark(val title: String, val pageIdx: Long)
}
