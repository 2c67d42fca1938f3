/*
 * Lays out a share button's label from left to right inside the caller's row: white localized
 * text, a 6 dp gap, then an arrow icon.
 */
package br.com.brisatia.ubookapp.ui.sharestory.product.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import br.com.brisatia.ubookapp.R

@Composable
fun RowScope.ShareStoryForProductButtonContent(){
    // The label comes from a string resource, so it follows the device locale.
    Text(
        text = stringResource(id = R.string.button_share_story_for_product),
        color = Color.White
    )
    // The gap is horizontal because the receiver is a row scope.
    Spacer(Modifier.width(6.dp))
    // The empty description means the icon adds no label of its own, so the text beside it carries
    // the meaning.
    Image(
        painter = painterResource(id = R.drawable.ic_share_story_for_product_arrow),
        contentDescription = ""
    )
}
