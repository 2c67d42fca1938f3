/*
 * Callers pick one per request; a when over it must handle both constants.
 */
package br.com.brisatia.ubookapp.enums

/**
 * NORMAL reloads the list from its start; REACH_END loads the next page.
 */
enum class LoadRemoteDataType {
	NORMAL, REACH_END
}
