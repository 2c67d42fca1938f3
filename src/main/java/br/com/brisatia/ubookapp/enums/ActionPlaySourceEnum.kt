/*
 * There are two sources; values()[n] maps an ordinal back, and it throws for an unknown number.
 */
package br.com.brisatia.ubookapp.enums

/**
 * Where a play request came from. Intents carry it as its ordinal (see PlayerBackgroundService),
 * so new constants go at the end.
 */
enum class ActionPlaySourceEnum {
	PLAYER_FRAGMENT, PLAYBACK_CONTROLS
}
