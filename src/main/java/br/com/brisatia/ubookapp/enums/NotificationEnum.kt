/*
 * The ids are explicit values, so reordering the constants leaves every notification's id
 * unchanged.
 */
package br.com.brisatia.ubookapp.enums

/**
 * Notification ids; each must be unique and non-zero (startForeground refuses 0).
 */
enum class NotificationEnum(val id: Int) {
	BACKGROUND_SERVICE(50200),
	DOWNLOAD(50201),
	PLAYER_MEDIA_CONTROLS(50202),
	PUSH_NOTIFICATION(50203)
}
