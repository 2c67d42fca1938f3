/*
 * Wraps the given composable content in a Box that centers it, passing the caller's modifier
 * through unchanged.
 */
package br.com.brisatia.ubookapp.ui.common.composable

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun Center(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        content()
    }
}
