/*
 * Flips a shared Boolean state each time it is invoked, so it can serve as a click callback.
 */
package br.com.brisatia.ubookapp.ui.start.login.composables

import androidx.compose.runtime.MutableState

class PasswordVisibilityToggle(
    private val passwordVisibility: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        passwordVisibility.value = !passwordVisibility.value
    }
}
