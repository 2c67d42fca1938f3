/*
 * Eight plain states; the transitions between them are decided by whoever sets the value.
 */
package br.com.brisatia.ubookapp.enums

enum class PlayerStateEnum {
	IDLE, STARTING, BUFFERING, PLAYING, PAUSED, STOPPED, TERMINATED, ERROR
}
