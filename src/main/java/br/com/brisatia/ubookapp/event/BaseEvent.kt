package br.com.brisatia.ubookapp.event

/**
 * Base of the events that carry the tag of the request they answer.
 */
open class BaseEvent {
    var tag: String? = null
}
