/*
 * Reports processed purchases with their count, email and other-customer flag; init stores the tag
 * on the inherited field.
 */
package br.com.brisatia.ubookapp.event

class EventProcessIAPPurchasesFinished(tag: String?, val purchasesCount: Int, addedToOtherCustomer: Boolean, val email: String) : BaseEvent() {
    val isAddedToOtherCustomer = addedToOtherCustomer

    init {
        this.tag = tag
    }

    fun hasPurchases(): Boolean{
        return purchasesCount > 0
    }
}
