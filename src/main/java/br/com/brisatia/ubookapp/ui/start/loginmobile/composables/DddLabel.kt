/*
 * Shows the ddd string resource as a full-width, centred 16sp label in the home edit-text hint
 * colour.
 */
package br.com.brisatia.ubookapp.ui.start.loginmobile.composables

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import br.com.brisatia.ubookapp.R

@Composable
fun DddLabel() {
    // maxLines = 1 stops wrapping, so in a narrow slot any overflowing text is clipped instead.
    Text(
        text = stringResource(id = R.string.ddd),
        modifier = Modifier.fillMaxWidth(),
        color = colorResource(id = R.color.homeEditTextHintColor),
        fontSize = 16.sp,
        textAlign = TextAlign.Center,
        maxLines = 1
    )
}
