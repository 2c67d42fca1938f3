package br.com.brisatia.ubookapp.event

import br.com.brisatia.ubookapp.enums.ItemNavigationEnum

/**
 * Asks the main screen to switch to a navigation item; fromPush tells it the request came from a
 * push notification.
 */
class EventChangeItemNavigation(val item: ItemNavigationEnum, val fromPush: Boolean = false)
