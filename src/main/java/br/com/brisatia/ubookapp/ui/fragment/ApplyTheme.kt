/*
 * Applies a reader color theme to the fragment. It refreshes the font size from the stored reader
 * settings, sets the active theme and resubmits the navigator preferences. For THEME_1 to THEME_3
 * it then paints the pager background, recolors the focused page's book title, updates the page
 * indicator and pushes matching ReadiumCSS variables. Theme N reads index N-1 of
 * backgroundsColors, textColors and appearanceValues, so each array needs at least three entries.
 * Any other theme changes only the font size, the active theme and the preferences.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.graphics.Color
import android.widget.TextView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ReaderThemeEnum
import org.readium.r2.shared.ReadiumCSSName

suspend fun ReaderReadium2Fragment.applyTheme(selectedTheme: ReaderThemeEnum) {
    // The `!!` throws if readerSettings is null, before any font, theme or view change is made.
    val settings = Application.instance.appData.readerSettings!!

    this.updateFontSize(settings.getFontSizeByEngine())
    setActiveTheme(selectedTheme)
    navigatorFragment.submitPreferences(initialPreferences)
    when (selectedTheme){
        ReaderThemeEnum.THEME_1 -> {
            // Color.parseColor throws IllegalArgumentException if the stored color string cannot
            // be parsed, which stops the rest of this branch.
            resourcePager.setBackgroundColor(Color.parseColor(backgroundsColors[0]))
            // If no pager child has focus, or it has no book_title view, the title recoloring
            // below is skipped.
            val element = resourcePager.focusedChild?.findViewById<TextView>(R.id.book_title)
            (if (element is TextView) element else null)?.setTextColor(
                Color.parseColor(
                    textColors[0]
                )
            )
            setCurrentPageColorIndicator(ReaderThemeEnum.THEME_1)
            // The appearance value goes first, then the background and text CSS variables get the
            // same color strings as the native views, so the page content and the pager background
            // match.
            r2UpdateViewCSS(ReadiumCSSName.appearance.ref, appearanceValues[0])
            r2UpdateViewCSS("--RS__backgroundColor", backgroundsColors[0])
            r2UpdateViewCSS("--RS__textColor", textColors[0])
        }
        ReaderThemeEnum.THEME_2 -> {
            resourcePager.setBackgroundColor(Color.parseColor(backgroundsColors[1]))
            val element = resourcePager.focusedChild?.findViewById<TextView>(R.id.book_title)
            (if (element is TextView) element else null)?.setTextColor(
                Color.parseColor(
                    textColors[1]
                )
            )
            setCurrentPageColorIndicator(ReaderThemeEnum.THEME_2)
            r2UpdateViewCSS(ReadiumCSSName.appearance.ref, appearanceValues[1])
            r2UpdateViewCSS("--RS__backgroundColor", backgroundsColors[1])
            r2UpdateViewCSS("--RS__textColor", textColors[1])
        }
        ReaderThemeEnum.THEME_3 -> {
            resourcePager.setBackgroundColor(Color.parseColor(backgroundsColors[2]))
            val element = resourcePager.focusedChild?.findViewById<TextView>(R.id.book_title)
            (if (element is TextView) element else null)?.setTextColor(
                Color.parseColor(
                    textColors[2]
                )
            )
            setCurrentPageColorIndicator(ReaderThemeEnum.THEME_3)
            r2UpdateViewCSS(ReadiumCSSName.appearance.ref, appearanceValues[2])
            r2UpdateViewCSS("--RS__backgroundColor", backgroundsColors[2])
            r2UpdateViewCSS("--RS__textColor", textColors[2])
        }
        else -> {}
    }
}
