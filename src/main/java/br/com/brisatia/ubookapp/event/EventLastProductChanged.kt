package br.com.brisatia.ubookapp.event

/**
 * Posted when the last played product is stored or cleared.
 */
class EventLastProductChanged
