/*
 * Read back with values()[ordinal], so reordering would reopen a saved list as a different type.
 */
package br.com.brisatia.ubookapp.enums

/**
 * What a product list shows; arguments carry it as its ordinal.
 */
enum class ProductListTypeEnum {
	CATEGORY, CAROUSEL, SEARCH, SERIE
}
