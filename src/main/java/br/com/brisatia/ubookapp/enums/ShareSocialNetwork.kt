/*
 * Two share targets, FACEBOOK and INSTAGRAM, with no data of their own.
 */
package br.com.brisatia.ubookapp.enums

enum class ShareSocialNetwork {
	FACEBOOK, INSTAGRAM
}
