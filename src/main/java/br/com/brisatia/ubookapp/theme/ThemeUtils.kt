/*
 * Keeps the theme list and the current theme in the application's appData, and colours text views
 * from the current theme. setupThemeList must run before setCurrentTheme, which picks its theme
 * from that list.
 */
package br.com.brisatia.ubookapp.theme

import android.widget.TextView

import br.com.brisatia.ubookapp.app.Application

import com.cioccarellia.kite.Kite

object ThemeUtils {

    /**
     * Every theme the app can show; the first one is the default.
     */
    fun setupThemeList() {
        Application.instance.appData.themeList = listOf(DarkTheme())
    }

    /**
     * Selects the theme with this id, or the first theme of the list when the id is unknown or
     * null (nothing stored yet).
     */
    fun setCurrentTheme(themeId: String?) {
        val themeList = Application.instance.appData.themeList
        // first() throws NoSuchElementException when the list is empty, which is why the list has
        // to be set up first.
        Application.instance.appData.currentTheme = themeList.firstOrNull { it.id == themeId } ?: themeList.first()
    }

    fun applyThemeForTextViews(vararg textViews: TextView?) {
        // The colour is resolved once, before the loop; null text views are skipped.
        val textColor = Kite.color[Application.instance.appData.currentTheme.textColor]
        for (textView in textViews) {
            textView?.setTextColor(textColor)
        }
    }
}
