/*
 * Maps app-link authority strings to enum constants and back. toString returns the stored value,
 * and fromValue matches exactly and case-sensitively, returning null for anything unknown, so each
 * of the twelve values round-trips.
 */
package br.com.brisatia.ubookapp.enums

enum class AppLinkAuthorityEnum(internal var value: String){
	AUDIOBOOK("audiobook"),
	PODCAST("podcast"),
	EBOOK("ebook"),
	NEWS("news"),
	BROWSE("browse"),
	HOME("home"),
	PLAYER("playerExternal"),
	ACCOUNT("minhaConta"),
	LOGIN("login"),
	REGISTER("cadastro"),
	SUBSCRIPTION("subscription"),
	PRODUCT_CHAPTER("chapter");

	override fun toString(): String {
		return value
	}

	companion object {
		fun fromValue(parameters: String): AppLinkAuthorityEnum? {
			// Example: "playerExternal" gives PLAYER, while "player" or "Home" gives null.
			return when (parameters){
				"home" -> HOME
				"audiobook" -> AUDIOBOOK
				"podcast" -> PODCAST
				"ebook" -> EBOOK
				"news" -> NEWS
				"browse" -> BROWSE
				"playerExternal" -> PLAYER
				"minhaConta" -> ACCOUNT
				"login" -> LOGIN
				"cadastro" -> REGISTER
				"subscription" -> SUBSCRIPTION
				"chapter" -> PRODUCT_CHAPTER
				else -> null
			}
		}
	}
}
