/*
 * Holds reader preferences. Font size changes take effect only while engine is "ebook-epub", and
 * they stay within 1 to 20. newInstance starts with size 10 and picks the theme from
 * EnvironmentHelper.isClaro().
 */
package br.com.brisatia.ubookapp.model

import br.com.brisatia.ubookapp.enums.ReaderThemeEnum
import com.brisatia.helper.EnvironmentHelper

class ReaderSettings : BaseModel {

    var brightness: Float = 0f
    @get:JvmName("hasSetBrightness")
    var hasSetBrightness: Boolean = false
    var engine: String? = null
    var epubFontSize: Int = 0
    var theme: ReaderThemeEnum? = null

    companion object {
        const val EPUB_MIN_FONT_SIZE = 1
        const val EPUB_MAX_FONT_SIZE = 20

        @JvmStatic
        fun newInstance(): ReaderSettings =
            ReaderSettings().apply {
                epubFontSize = 10
                theme = if (EnvironmentHelper.isClaro()) ReaderThemeEnum.THEME_1 else ReaderThemeEnum.THEME_2
            }
    }

    /**
     * Steps up by one until the cap, so 19 becomes 20 and 20 stays 20. Any other engine leaves the
     * size untouched.
     */
    fun fontSizeUp() {
        when (engine) {
            "ebook-epub" -> {
                epubFontSize = when {
                    epubFontSize < EPUB_MAX_FONT_SIZE -> epubFontSize + 1
                    else -> EPUB_MAX_FONT_SIZE
                }
            }
        }
    }

    fun fontSizeDown() {
        when (engine) {
            "ebook-epub" -> {
                epubFontSize = when {
                    epubFontSize > EPUB_MIN_FONT_SIZE -> epubFontSize - 1
                    else -> EPUB_MIN_FONT_SIZE
                }
            }
        }
    }

    /**
     * Any other engine, including null, reports 0 instead of the stored epub size.
     */
    fun getFontSizeByEngine(): Int =
        when (engine) {
            "ebook-epub" -> epubFontSize
            else -> 0
        }
}
