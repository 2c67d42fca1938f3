/*
 * Plain constants without fields; the mapping from each source to its messages lives outside the
 * enum.
 */
package br.com.brisatia.ubookapp.enums

/**
 * Request a response came from; picks the message table in ResponseUtils.
 */
enum class ResponseSourceEnum {
	NORMAL, LOGIN, GOOGLE_LOGIN, FACEBOOK_LOGIN, SEARCH, ADD_GOOGLE_IAB_PURCHASE
}
