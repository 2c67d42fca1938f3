package br.com.brisatia.ubookapp.event

import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen

/**
 * Asks the current activity to start the billing flow for the plan whose billing code is id.
 */
class EventStartGoogleIAB(val id: String?, val refAction: ReferenceAction?, val refScreen: ReferenceScreen?)
