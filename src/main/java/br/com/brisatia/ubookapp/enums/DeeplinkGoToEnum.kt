/*
 * Maps deep-link destination strings to enum constants and back: toString gives the string form,
 * and fromValue turns an incoming string into a constant.
 */
package br.com.brisatia.ubookapp.enums

enum class DeeplinkGoToEnum(internal var value: String) {
	HOME("home"),
	CATEGORIES("categories"),
	NEWS("news"),
	MUSIC("music"),
	MY_PRODUCTS("my-products"),
	ACCOUNT("account"),
	KIDS("kids"),
	FEATURED("featured"),
	CAROUSEL("carousel"),
	MY_DIGITAL_LICENSES("my-digital-licenses"),
	MY_NEXT_DIGITAL_LICENSES("my-next-digital-licenses");

	override fun toString(): String {
		return this.value
	}

	companion object {
		/**
		 * Matching is exact and case-sensitive on literal strings, not on the value field, so
		 * "Home" or an empty string yields null and callers must handle an unknown destination.
		 */
		fun fromValue(value: String): DeeplinkGoToEnum? {
			return when (value) {
				"home" -> HOME
				"categories" -> CATEGORIES
				"news" -> NEWS
				"music" -> MUSIC
				"my-products" -> MY_PRODUCTS
				"account" -> ACCOUNT
				"kids" -> KIDS
				"featured" -> FEATURED
				"carousel" -> CAROUSEL
				"my-digital-licenses" -> MY_DIGITAL_LICENSES
				"my-next-digital-licenses" -> MY_NEXT_DIGITAL_LICENSES
				else -> null
			}
		}
	}
}
