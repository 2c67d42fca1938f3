/*
 * Either constructor sets the item. The query overload leaves fromPush false, and the primary
 * constructor leaves query empty.
 */
package br.com.brisatia.ubookapp.event

import br.com.brisatia.ubookapp.enums.ItemNavigationEnum

/**
 * Asks the main screen to switch to a navigation item; fromPush tells it the request came from a
 * push notification, and query is the search to open with the SEARCH item.
 */
class EventChangeItemNavigation(val item: ItemNavigationEnum, val fromPush: Boolean = false) {
    /**
     * Empty unless the query constructor is used; being a var, it can also be set after
     * construction.
     */
    var query: String = ""

    constructor(item: ItemNavigationEnum, query: String) : this(item) {
        this.query = query
    }
}
