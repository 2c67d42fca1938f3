/*
 * Each constant carries a fixed id for the server, and get() returns it, so the id does not depend
 * on declaration order.
 */
package br.com.brisatia.ubookapp.enums

/**
 * Source id sent as "content-consumption-source-id" with the player's consumption events.
 */
enum class CustomConsumptionSourceEnum(private val id: Int) {
	CATALOG(1),
	NEWS(2);

	fun get(): Int {
		return this.id
	}
}
