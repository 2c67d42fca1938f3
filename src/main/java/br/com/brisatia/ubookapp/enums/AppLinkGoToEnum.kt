/*
 * Maps app-link destination names to constants. toString gives the stored value, and fromValue
 * returns the constant whose value matches exactly, or null otherwise, so all seven round-trip.
 */
package br.com.brisatia.ubookapp.enums

enum class AppLinkGoToEnum(internal var value: String){
	SUBSCRIPTION("assinatura"),
	STORE("store"),
	SHELF("favoritos"),
	PAYMENTS("pagamentos"),
	CATEGORY("category"),
	SERIE("serie"),
	CAROUSEL("carrousel");

	override fun toString(): String {
		return value
	}

	companion object {
		fun fromValue(value: String): AppLinkGoToEnum? {
			// The branch order differs from the declaration order, but each string appears only
			// once, so the order has no effect.
			return when (value){
				"assinatura" -> SUBSCRIPTION
				"store" -> STORE
				"pagamentos" -> PAYMENTS
				"favoritos" -> SHELF
				"category" -> CATEGORY
				"serie" -> SERIE
				"carrousel" -> CAROUSEL
				else -> null
			}
		}
	}
}
