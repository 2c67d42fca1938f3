/*
 * Carries no data: the class of the posted object is the whole message.
 */
package br.com.brisatia.ubookapp.event

class EventOpenAppRating
