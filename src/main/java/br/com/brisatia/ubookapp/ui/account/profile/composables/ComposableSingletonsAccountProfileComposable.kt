/*
 * Holds a reusable composable lambda that draws the associated-accounts header. The header is a
 * padded row with an uppercased white label at one end and a white right-arrow icon at the other,
 * both centred vertically.
 */
package br.com.brisatia.ubookapp.ui.account.profile.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R

object ComposableSingletonsAccountProfileComposable {
    /**
     * Because the lambda is held in an object, every caller shares the same instance. It is
     * declared var, so a caller can replace it.
     */
    internal var associatedAccountsHeader: @Composable () -> Unit = {
        Row(
            modifier = Modifier
                .padding(horizontal = 10.dp, vertical = 0.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The uppercase call runs after the string resource is resolved, so it applies to
            // whatever localized text is loaded.
            Text(
                stringResource(R.string.associated_accounts).uppercase(),
                modifier = Modifier.padding(horizontal = 0.dp, vertical = 8.dp),
                color = Color.White,
                fontSize = 13.sp,
                letterSpacing = 0.1.sp
            )
            // The icon reuses the label string as its content description, so accessibility
            // services announce it with the header text.
            Icon(
                imageVector = ImageVector.vectorResource(R.drawable.ic_arrow_right),
                tint = Color.White,
                contentDescription = stringResource(R.string.associated_accounts)
            )
        }
    }

}
