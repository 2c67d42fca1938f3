/*
 * Carries one flag for the news favourite state to subscribers.
 */
package br.com.brisatia.ubookapp.event

class NewsFavoriteEvent(val isFavorite: Boolean)
