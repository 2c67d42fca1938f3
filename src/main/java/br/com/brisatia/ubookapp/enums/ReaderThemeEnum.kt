/*
 * Defines three reader color themes. Each carries a name that toString returns and a CSS rule that
 * cssProperty returns, and fromValue maps a stored name back to its theme.
 */
package br.com.brisatia.ubookapp.enums

enum class ReaderThemeEnum(internal var theme: String) {
	THEME_1("theme1"),
	THEME_2("theme2"),
	THEME_3("theme3");

	override fun toString(): String {
		return this.theme
	}

	/** CSS the reader's web view applies for this theme: the page's background and text colors. */
	val cssProperty: String
		get() = when (this) {
			// !important lets these colors override any background or text color set by the page's
			// own stylesheet.
			THEME_1 -> "html, body { background-color: #ffffff !important; color: #000000 !important; }"
			THEME_2 -> "html, body { background-color: #F9F0D8 !important; color: #56472F !important; }"
			THEME_3 -> "html, body { background-color: #000000 !important; color: #AAAAAA !important; }"
		}

	companion object {
		/**
		 * Compares against each constant's toString, so "theme2" returns THEME_2, and unmatched or
		 * differently cased input returns null.
		 */
		fun fromValue(theme: String): ReaderThemeEnum? {
			return if (theme == THEME_1.toString()) {
				THEME_1
			} else if (theme == THEME_2.toString()) {
				THEME_2
			} else if (theme == THEME_3.toString()) {
				THEME_3
			} else {
				null
			}
		}
	}
}
