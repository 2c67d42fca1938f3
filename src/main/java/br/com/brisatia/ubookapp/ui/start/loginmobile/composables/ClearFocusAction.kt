/*
 * Wraps a Compose FocusManager as a no-argument callback that clears the current focus.
 */
package br.com.brisatia.ubookapp.ui.start.loginmobile.composables

import androidx.compose.ui.focus.FocusManager

internal class ClearFocusAction(private val focusManager: FocusManager) : () -> Unit {
    override fun invoke() = focusManager.clearFocus()
}
