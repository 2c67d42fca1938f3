/*
 * Only two values, so a when over it covers every case with LOCAL and REMOTE.
 */
package br.com.brisatia.ubookapp.enums

/**
 * Which stored pause the player resumes from: the one on this device or the one on the server.
 */
enum class PauseSourceEnum {
	LOCAL, REMOTE
}
