/*
 * Two plain constants with no data, one for each skip direction.
 */
package br.com.brisatia.ubookapp.enums

enum class ForwardRewindEnum {
	FORWARD, REWIND
}
