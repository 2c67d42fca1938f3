/*
 * Turns a font step into a scale factor and sets it on the reader view, keeping all other current
 * view and style options.
 */
package br.com.brisatia.ubookapp.ui.fragment

import com.brisatia.util.Logger
import java.util.Locale

fun ReaderTelnetroFragment.applyTelnetroFontSize(fontSize: Int) {
    // Each step adds 5%, so step 4 gives 1.2.
    val newSize = (1.0 + ((0.05 * fontSize)))
    readerView.options =
        currentViewOptions.copy(
            publicationStyleOptions = currentStyleOptions.copy(
                fontSizeScaleFactor = newSize
            )
        )
    Logger.d(
        String.format(
            Locale.getDefault(),
            "[ReaderTelnetroFragment : updateFontSize] New size: $newSize",
            newSize
        )
    )
}
