/*
 * Renaming a constant changes the channel id, so the system treats it as a new channel.
 */
package br.com.brisatia.ubookapp.enums

/**
 * Notification channels; the name is the channel id.
 */
enum class ChannelEnum {
	GENERAL, BACKGROUND_SERVICE, DOWNLOAD_SERVICE, PLAYER_SERVICE
}
