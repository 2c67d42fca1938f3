package br.com.brisatia.ubookapp.ui.start.completeregistration.composables

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import br.com.brisatia.ubookapp.R

@Composable
fun EmailHint() {
    Text(
        text = stringResource(id = R.string.email),
        modifier = Modifier
            .fillMaxWidth(),
        color = colorResource(id = R.color.homeEditTextHintColor),
        fontSize = 16.sp,
        textAlign = TextAlign.Center
    )
}

@Composable
fun RowScope.ConfirmButtonText() {
    Text(
        text = stringResource(id = R.string.button_confirm),
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 0.1.sp
    )
}
