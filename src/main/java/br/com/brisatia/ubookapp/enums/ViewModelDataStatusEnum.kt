/*
 * DEFAULT comes before any load; the other four mark a load starting and how it ended.
 */
package br.com.brisatia.ubookapp.enums

/**
 * Load state of a view model's data.
 */
enum class ViewModelDataStatusEnum {
	DEFAULT, LOAD_START, LOAD_SUCCESS, LOAD_EMPTY, LOAD_ERROR
}
