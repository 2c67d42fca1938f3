/*
 * Plain constants with no fields; their meaning comes from the code that switches on them.
 */
package br.com.brisatia.ubookapp.enums

enum class PingStateTypeEnum {
	CLEANING, FINISHED, APP_UPGRADE_REQUIRED, APP_UPGRADE_REQUEST
}
