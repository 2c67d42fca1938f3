/*
 * TITLE is view type 0 and SPACE is 4, so reordering the constants changes the view types.
 */
package br.com.brisatia.ubookapp.enums

/**
 * Row types of the category list; the ordinal is the adapter's view type.
 */
enum class CategoryListItemType {
	TITLE, CATEGORIES, CAROUSEL, SEARCH, SPACE
}
