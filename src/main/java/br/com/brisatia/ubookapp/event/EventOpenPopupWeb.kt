/*
 * Carries one non-null URL string to subscribers of this event class.
 */
package br.com.brisatia.ubookapp.event

class EventOpenPopupWeb(val url: String)
