/*
 * Callback the digital license list uses to report the subscription add-on that was tapped.
 */
package br.com.brisatia.ubookapp.ui.digitallicense.list.adapters

import com.brisatia.domain.SubscriptionAddon

interface DigitalLicenseListAdapterListener {
    fun onDigitalLicenseSelectedItem(subscription: SubscriptionAddon)
}
