package br.com.brisatia.ubookapp.event

/**
 * Posted when a product is added to or removed from the customer's list.
 */
class EventFavorite(val updateIconFavorite: Boolean)
