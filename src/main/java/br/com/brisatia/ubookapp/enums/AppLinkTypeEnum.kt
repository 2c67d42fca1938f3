/*
 * Converts app-link content types between strings and constants, returning null for unknown input.
 * For AUDIOBOOK the two directions differ: toString yields "book", but fromValue accepts only
 * "audiobook", so fromValue(AUDIOBOOK.toString()) returns null.
 */
package br.com.brisatia.ubookapp.enums

enum class AppLinkTypeEnum(internal var value: String){
	AUDIOBOOK("book"),
	PODCAST("podcast"),
	EBOOK("ebook"),
	NEWS("news");

	override fun toString(): String {
		return value
	}

	companion object {
		fun fromValue(parameters: String): AppLinkTypeEnum? {
			return when (parameters){
				"audiobook" -> AUDIOBOOK
				"podcast" -> PODCAST
				"ebook" -> EBOOK
				"news" -> NEWS
				else -> null
			}
		}
	}
}
