/*
 * Names the list and grid layouts; toString gives the string form and fromValue parses it.
 */
package br.com.brisatia.ubookapp.enums

enum class ProductListStyleEnum(internal var value: String) {
	LIST("list"),
	GRID("grid");

	override fun toString(): String {
		return this.value
	}

	companion object {
		/**
		 * Any input other than exactly "grid", such as "GRID" or an empty string, falls back to
		 * LIST, so the result is never null.
		 */
		fun fromValue(parameters: String): ProductListStyleEnum {
			return if (parameters == "list") {
				LIST
			} else if (parameters == "grid") {
				GRID
			} else {
				LIST
			}
		}
	}
}
