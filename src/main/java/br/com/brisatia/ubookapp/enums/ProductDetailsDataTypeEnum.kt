/*
 * Plain constants naming the data types of product detail entries, with no string value.
 */
package br.com.brisatia.ubookapp.enums

enum class ProductDetailsDataTypeEnum {
	TOP, SYNOPSIS, DOWNLOAD, FIND, CHAPTER, DIVIDER, CHAPTER_TITLE, EXCHANGE_PRODUCT, MORE_EDITIONS
}
