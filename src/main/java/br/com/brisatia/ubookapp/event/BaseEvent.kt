/*
 * Subclasses inherit a nullable tag. tagIsEqual(null) is true for an untagged event, so a
 * subscriber should compare against its own non-null tag.
 */
package br.com.brisatia.ubookapp.event

/**
 * Base of the events that carry the tag of the request they answer, so a subscriber can pick out
 * the answers to its own request.
 */
open class BaseEvent {
    var tag: String? = null

    fun tagIsEqual(tag: String?): Boolean {
        return this.tag == tag
    }
}
