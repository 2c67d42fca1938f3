/*
 * Plain constants naming the product details tabs, with no string value or parser.
 */
package br.com.brisatia.ubookapp.enums

enum class ProductDetailsTabEnum {
	CHAPTER, RECOMMEND, MORE_INFO, TITLES
}
