/*
 * Maps deep-link authority strings to fifteen constants and back. fromValue compares exactly and
 * returns null when nothing matches, and it accepts every constant's value, so toString and
 * fromValue round-trip.
 */
package br.com.brisatia.ubookapp.enums

enum class DeeplinkAuthorityEnum(internal var value: String){
	PRODUCT("product"),
	PRODUCT_CHAPTER("product-chapter"),
	NEWS("news"),
	RADIO("radio"),
	CATEGORY("category"),
	SEARCH("search"),
	SUBSCRIPTION("subscription"),
	SUBSCRIBE("subscribe"),
	POPUP_URL("popup-url"),
	INTERNAL_URL("internal-url"),
	EXTERNAL_URL("external-url"),
	GOTO("goto"),
	CAROUSEL("carousel"),
	RATING("rating"),
	PLAYER("player");

	override fun toString(): String {
		return value
	}

	companion object {
		fun fromValue(parameters: String): DeeplinkAuthorityEnum? {
			// The hyphenated forms are required: "product-chapter" gives PRODUCT_CHAPTER, but
			// "product_chapter" gives null.
			return when (parameters){
				"product" -> PRODUCT
				"product-chapter" -> PRODUCT_CHAPTER
				"news" -> NEWS
				"radio" -> RADIO
				"category" -> CATEGORY
				"search" -> SEARCH
				"subscription" -> SUBSCRIPTION
				"subscribe" -> SUBSCRIBE
				"popup-url" -> POPUP_URL
				"internal-url" -> INTERNAL_URL
				"external-url" -> EXTERNAL_URL
				"goto" -> GOTO
				"carousel" -> CAROUSEL
				"rating" -> RATING
				"player" -> PLAYER
				else -> null
			}
		}
	}
}
