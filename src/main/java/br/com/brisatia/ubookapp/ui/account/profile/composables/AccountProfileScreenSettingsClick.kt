/*
 * Function object that forwards each invocation to the wrapped settings-click callback.
 */
package br.com.brisatia.ubookapp.ui.account.profile.composables

private class AccountProfileScreenSettingsClick(
        private val onSettingsClick: () -> Unit
) : () -> Unit {

    override fun invoke() = onSettingsClick()

}
