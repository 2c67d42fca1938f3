/*
 * Wraps an ImageVector as a composable lambda; calling it draws that image as a 20dp Icon with an
 * empty content description.
 */
package br.com.brisatia.ubookapp.ui.start.signup.composables

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

private class ConfirmPasswordVisibilityIcon(private val image: ImageVector) : @Composable () -> Unit {
    @Composable
    override fun invoke(): Unit = Icon(
        image, "",
        modifier = Modifier.size(20.dp)
    )
}
