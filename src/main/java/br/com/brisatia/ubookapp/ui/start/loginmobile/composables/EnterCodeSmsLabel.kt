/*
 * Shows the enter_codeSMS string resource as a full-width, centred 16sp label in the home
 * edit-text hint colour.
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
fun EnterCodeSmsLabel() {
    // Unlike DddLabel it sets no line limit, so long text wraps onto extra centred lines.
    Text(
        text = stringResource(id = R.string.enter_codeSMS),
        modifier = Modifier.fillMaxWidth(),
        color = colorResource(id = R.color.homeEditTextHintColor),
        fontSize = 16.sp,
        textAlign = TextAlign.Center
    )
}
