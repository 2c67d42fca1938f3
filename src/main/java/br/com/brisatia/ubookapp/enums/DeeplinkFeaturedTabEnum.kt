/*
 * Maps featured-tab names from deep links to tab constants. fromValue accepts each constant's
 * value plus a singular alias for four of them, so two strings can lead to one tab, while toString
 * returns only the stored value.
 */
package br.com.brisatia.ubookapp.enums

enum class DeeplinkFeaturedTabEnum(internal var value: String){
	HOME("home"),
	GENERAL("general"),
	AUDIOBOOKS("audiobooks"),
	UPLAY("uplay"),
	EBOOKS("ebooks"),
	NEWSSTAND("newsstand"),
	PODCASTS("podcasts"),
	RADIO("radio"),
	ABRIDGMENTS("abridgments");

	override fun toString(): String {
		return value
	}

	companion object {
		fun fromValue(value: String): DeeplinkFeaturedTabEnum? {
			// Example: "ebook" and "ebooks" both give EBOOKS, whose toString is "ebooks". "uplay",
			// "radio", "home" and "general" have no alias, and any other string yields null.
			return when (value){
				"home" -> HOME
				"general" -> GENERAL
				"audiobooks" -> AUDIOBOOKS
				"uplay" -> UPLAY
				"ebooks" -> EBOOKS
				"newsstand" -> NEWSSTAND
				"podcasts" -> PODCASTS
				"radio" -> RADIO
				"abridgments" -> ABRIDGMENTS

				"audiobook" -> AUDIOBOOKS
				"ebook" -> EBOOKS
				"podcast" -> PODCASTS
				"abridgment" -> ABRIDGMENTS
				else -> null
			}
		}
	}
}
