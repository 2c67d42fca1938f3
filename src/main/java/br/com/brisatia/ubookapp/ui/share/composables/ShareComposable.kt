/*
 * Draws a black panel with rounded top corners: a centered title above a horizontally scrolling
 * row of icon-and-label share options. The screen reads the view model's list state on each
 * recomposition and sizes every cell from the item count. Tapping a cell hands its ShareItem to
 * the caller's callback. A design-time preview feeds the screen a model supplied by FakeViewModel.
 */
package br.com.brisatia.ubookapp.ui.share.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.model.ShareItem
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import br.com.brisatia.ubookapp.ui.common.composable.repeatingClickable
import br.com.brisatia.ubookapp.ui.share.viewmodels.ShareViewModel
import br.com.brisatia.ubookapp.utils.UIUtil

import com.google.accompanist.appcompattheme.AppCompatTheme

/**
 * Stateless apart from the collected list and the scroll position, so the caller decides what a
 * selection does through onItemSelected.
 */
@Composable
fun ScreenShare(
    viewModel: ShareViewModel,
    onItemSelected: (ShareItem) -> Unit
) {
    // collectAsState subscribes to the flow, so each new emission recomposes the screen; the value
    // may be null, in which case only the title is shown.
    val listData = viewModel.listData.collectAsState().value
    // Converting to a List gives a size for the width calculation and an ordered sequence for the
    // row; null stays null.
    val listItens = listData?.toList()
    val scrollState = rememberScrollState(0)
    // The item count is passed as 0 when the list is null, and the returned value is used as each
    // cell's width in dp.
    val actualCellWidth = UIUtil.cellWidthThatFitScreen(
        80f,
        listItens?.size ?: 0,
        0f,
        16f
    )

    CheckOrientationCompose()

    // clip must come before background so the black fill is cut to the rounded top corners;
    // swapping them would paint square corners behind the clip.
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = Modifier
            .clip(RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp, bottomEnd = 0.dp, bottomStart = 0.dp))
            .background(Color.Black)
    ) {

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Transparent)
        ) {
            // Title
            Text(
                text = stringResource(R.string.title_share),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                color = Color.White,
                letterSpacing = 0.1.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .padding(0.dp, 24.dp, 0.dp, 0.dp)
                    .fillMaxWidth())
            Spacer(modifier = Modifier.requiredHeight(10.dp))

            // horizontalScroll lets the row grow wider than the screen; the remembered scroll
            // state starts at offset 0 and survives recomposition.
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier.horizontalScroll(scrollState,)
            ) {
                // The index is ignored; items appear in list order, one cell each.
                listItens?.forEachIndexed { _, shareItem ->
                    ItemShareOption(
                        icon = shareItem.image,
                        title = shareItem.title,
                        itemSize = actualCellWidth,
                        onClick = {
                            onItemSelected(shareItem)
                        }
                    )
                }
            }
        }
    }
}

/**
 * One option cell: an image resource id and a label stacked vertically in a column of fixed width
 * itemSize dp.
 */
@Composable
private fun ItemShareOption(
    icon: Int,
    title: String,
    itemSize: Float,
    onClick: () -> Unit
) {
    // remember keeps the same interaction source across recompositions, so repeatingClickable
    // always sees one instance.
    val interactionSource = remember { MutableInteractionSource() }
    Surface(
        color = Color.Transparent,
        modifier = Modifier.repeatingClickable(interactionSource, true)
    ) {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Order matters: the width is set first and clickable comes before padding, so the
            // touch area covers the whole cell, including its 16dp padding.
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier
                    .width(itemSize.dp)
                    .clickable { onClick() }
                    .padding(16.dp)
            ) {
                Image(
                    painter = painterResource(icon),
                    contentDescription = "",
                    modifier = Modifier
                        .width(44.dp)
                        .align(Alignment.CenterHorizontally)
                )
                Text(
                    text = title,
                    fontSize = 10.sp,
                    color = Color.White,
                    letterSpacing = 0.1.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .padding(top = 6.dp)
                        .align(Alignment.CenterHorizontally)
                )
            }
        }
    }
}

/**
 * The preview parameter provider FakeViewModel supplies the model, and the selection callback does
 * nothing.
 */
@Preview
@Composable
private fun Preview(@PreviewParameter(FakeViewModel::class) model: ShareViewModel) {
    AppCompatTheme {
        ScreenShare(viewModel = model, onItemSelected = { })
    }
}
