/*
 * Wraps a back-press callback as a function object that forwards each invocation to it.
 */
package br.com.brisatia.ubookapp.ui.account.profile.composables

private class AccountProfileScreenBackPressed(
        val onBackPressed: () -> Unit
) : () -> Unit {

    override fun invoke() = onBackPressed()

}
