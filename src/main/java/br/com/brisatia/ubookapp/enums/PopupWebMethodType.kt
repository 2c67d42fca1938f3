/*
 * There are three cases; POST and POST_SUBSCRIPTION differ only in which parameters go with the
 * request.
 */
package br.com.brisatia.ubookapp.enums

/**
 * How the popup web view loads its URL: a plain GET, or a POST (the subscription form posts with
 * its own parameters).
 */
enum class PopupWebMethodType {
	GET, POST, POST_SUBSCRIPTION
}
