/*
 * Names radio image kinds whose string form comes from toString, e.g. COVER gives "radio-cover".
 */
package br.com.brisatia.ubookapp.enums

enum class RadioImageTypeEnum(internal var value: String) {
	FEATURED_THUMBNAIL("radio-featured-thumbnail"),
	THUMBNAIL("radio-thumbnail"),
	COVER("radio-cover");

	override fun toString(): String {
		return this.value
	}
}
