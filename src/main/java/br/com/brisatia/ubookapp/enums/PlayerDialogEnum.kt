/*
 * Passed by name, so renaming a constant breaks valueOf for arguments already saved.
 */
package br.com.brisatia.ubookapp.enums

/**
 * Kind of player options dialog; passed in the dialog's arguments by name.
 */
enum class PlayerDialogEnum {
	PLAYBACK_SPEED, SKIP_REWIND, TIME_TO_SLEEP
}
