package br.com.brisatia.ubookapp.event

/**
 * Asks the news lists to bind their rows again.
 */
class EventUpdateNewsItemList
