package br.com.brisatia.ubookapp.ui.digitallicense.list.adapters

import com.brisatia.domain.SubscriptionAddon

/**
 * Told when a digital licence of the list is chosen.
 */
interface DigitalLicenseListAdapterListener {
    fun onDigitalLicenseSelectedItem(subscription: SubscriptionAddon)
}
