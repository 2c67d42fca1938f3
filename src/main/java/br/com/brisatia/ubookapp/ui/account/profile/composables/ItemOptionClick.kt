/*
 * Click handler bound to one option item. When invoked, it passes the item first to the selection
 * callback and then to the click callback.
 */
package br.com.brisatia.ubookapp.ui.account.profile.composables

import br.com.brisatia.ubookapp.model.AccountOptionItem

internal class ItemOptionClick(
    private val itemChoose: (AccountOptionItem) -> Unit,
    private val accountOptionItem: AccountOptionItem,
    private val onClickItem: (AccountOptionItem) -> Unit
) : () -> Unit {

    override fun invoke() {
        itemChoose.invoke(accountOptionItem)
        onClickItem.invoke(accountOptionItem)
    }

}
