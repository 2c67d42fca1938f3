/*
 * Carries one non-null ping state value to subscribers of this event class.
 */
package br.com.brisatia.ubookapp.event

import br.com.brisatia.ubookapp.enums.PingStateTypeEnum

class EventPingStateChanged(val state: PingStateTypeEnum)
