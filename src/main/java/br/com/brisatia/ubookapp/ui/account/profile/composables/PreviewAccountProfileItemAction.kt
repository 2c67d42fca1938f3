/*
 * Preview placeholder for the item action that accepts any option item and does nothing.
 */
package br.com.brisatia.ubookapp.ui.account.profile.composables

import br.com.brisatia.ubookapp.model.AccountOptionItem

private object PreviewAccountProfileItemAction : (AccountOptionItem) -> Unit {
    override fun invoke(it: AccountOptionItem) {}
}
