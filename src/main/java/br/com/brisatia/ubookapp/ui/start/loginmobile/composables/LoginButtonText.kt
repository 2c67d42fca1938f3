/*
 * Renders the button_login string as white 16sp text with 0.1sp letter spacing, the same styling
 * as LoginButtonOutlined.
 */
package br.com.brisatia.ubookapp.ui.start.loginmobile.composables

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import br.com.brisatia.ubookapp.R

@Composable
fun RowScope.LoginButtonText() {
    Text(
        text = stringResource(id = R.string.button_login),
        color = Color.White,
        fontSize = 16.sp,
        letterSpacing = 0.1.sp
    )
}
