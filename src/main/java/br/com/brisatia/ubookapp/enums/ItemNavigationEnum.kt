/*
 * Plain constants naming navigation destinations, with no string form or parsing helper.
 */
package br.com.brisatia.ubookapp.enums

enum class ItemNavigationEnum {
	HOME, EXPLORE, NEWS, PLAYER, MY_PRODUCTS, LIBRARY, ACCOUNT, RADIO, PODCAST, NEWSSTAND, SEARCH, NEWSPAPER
}
