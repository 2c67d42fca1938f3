/*
 * Action lambda that inverts a shared Boolean state on each call, so two calls restore the
 * starting value.
 */
package br.com.brisatia.ubookapp.ui.start.signup.composables

import androidx.compose.runtime.MutableState

private class ConfirmPasswordVisibilityToggle(private val passwordVisibility: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        passwordVisibility.value = !passwordVisibility.value
    }
}
