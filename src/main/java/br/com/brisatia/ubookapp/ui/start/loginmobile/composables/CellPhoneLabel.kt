/*
 * Shows the cell_phone string resource as a centred 16sp label tinted with the home edit-text hint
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
fun CellPhoneLabel() {
    // TextAlign.Center only has a visible effect because fillMaxWidth makes the text box span its
    // parent.
    Text(
        text = stringResource(id = R.string.cell_phone),
        modifier = Modifier.fillMaxWidth(),
        color = colorResource(id = R.color.homeEditTextHintColor),
        fontSize = 16.sp,
        textAlign = TextAlign.Center
    )
}
