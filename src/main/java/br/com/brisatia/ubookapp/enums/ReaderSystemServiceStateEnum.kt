/*
 * Declared in step order, so compareTo tells which of two steps comes first.
 */
package br.com.brisatia.ubookapp.enums

/**
 * Steps of ReaderSystemService.read, from INITIAL to DOWNLOAD.
 */
enum class ReaderSystemServiceStateEnum {
	INITIAL, ADD_PAUSE, ADD_BOOKMARKS, ADD_TO_FAVORITES, DOWNLOAD
}
