/*
 * Adds the customer's marketplace name, marketplace id and subscription status to a
 * caller-supplied event parameter map, in place.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Customer
import com.brisatia.helper.CustomerHelper

object EventUtil {

    /**
     * useStringType chooses the value form. true gives "YES"/"NO" and the id as text, while false
     * gives a Boolean and the raw id. Existing entries under these three keys are overwritten.
     */
    fun appendDefaultDataToParams(params: HashMap<String, Any>, useStringType: Boolean) {
        val customer: Customer = ApplicationCore.shared().customer

        val isSubscriber = if (useStringType) {
            if (CustomerHelper.isAppSubscriptionActive()) "YES" else "NO"
        } else {
            CustomerHelper.isAppSubscriptionActive()
        }

        params.apply {
            put("marketplace_name", customer.marketplace)
            put("marketplace_id", if (useStringType) customer.marketplaceId.toString() else customer.marketplaceId)
            put("has_active_subscription", isSubscriber)
        }
    }
}
