/*
 * Enum constants are singletons, so a tag can be matched by identity.
 */
package br.com.brisatia.ubookapp.enums

/**
 * Request tags, so the calls of one service can be found and cancelled together.
 */
enum class OkHttpTagEnum {
	DOWNLOAD_SERVICE
}
