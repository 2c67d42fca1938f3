package br.com.brisatia.ubookapp.event

/**
 * Asks the featured screen to select the tab whose featuredTab matches; posted sticky.
 */
class EventChangeFeaturedTab(val featuredTab: String?)
