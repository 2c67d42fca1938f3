/*
 * Wraps an image vector in an object that is itself a composable lambda, so it can fill a
 * composable slot.
 */
package br.com.brisatia.ubookapp.ui.start.login.composables

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

class PasswordVisibilityIcon(
    private val image: ImageVector
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Requests a 20 dp square whatever the vector's own size.
        Icon(
            image,
            contentDescription = "",
            modifier = Modifier.size(20.dp)
        )
    }
}
