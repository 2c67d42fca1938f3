package br.com.brisatia.ubookapp.event

/**
 * Posted when the radio's now-playing song in playerData changes.
 */
class EventNowPlayingChanged
