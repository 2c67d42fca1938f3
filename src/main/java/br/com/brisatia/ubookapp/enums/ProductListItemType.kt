/*
 * PRODUCT is view type 0 and SPACE is 4, so new types belong at the end.
 */
package br.com.brisatia.ubookapp.enums

/**
 * Row types of the product list; the ordinal is the adapter's view type.
 */
enum class ProductListItemType {
	PRODUCT, CATEGORY_TITLE, SERIES_TITLE, CAROUSEL, SPACE
}
