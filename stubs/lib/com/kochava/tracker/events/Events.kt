// Stand-in for Kochava's tracker SDK events (com.kochava.tracker.events.Events), which no registry
// serves. Attribution service: a plain stand-in; there is no attribution server here, so an event is
// accepted and goes nowhere.
package com.kochava.tracker.events

import org.json.JSONObject

class Events private constructor() {

    fun sendWithDictionary(eventName: String, eventData: JSONObject) {
    }

    companion object {
        private val instance = Events()

        @JvmStatic
        fun getInstance(): Events = instance
    }
}
