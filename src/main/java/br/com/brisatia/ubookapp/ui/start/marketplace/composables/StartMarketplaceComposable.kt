/*
 * Shows a black, scrollable list of marketplaces from the view model's listData, sorted by their
 * localized titles, under a bar with a back arrow. Each entry's icon and title are found at
 * runtime by building resource names from its imageResource and title fields, with
 * "ic_marketplace_" and "marketplace_title_" prefixes. ScreenMarketplace gathers and orders the
 * data, AppBar draws the header, and ItemMarketplace draws one row. Tapping a row records the
 * choice in the view model and then calls the caller's callback.
 */
package br.com.brisatia.ubookapp.ui.start.marketplace.composables

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color.Companion.Black
import androidx.compose.ui.graphics.Color.Companion.DarkGray
import androidx.compose.ui.graphics.Color.Companion.White
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import br.com.brisatia.ubookapp.ui.start.marketplace.viewmodels.StartMarketplaceViewModel
import com.cioccarellia.kite.Kite

/**
 * Observes listData, sorts it, and emits one ItemMarketplace per entry. The click and back actions
 * are left to the caller.
 */
@Composable
fun ScreenMarketplace(
    viewModel: StartMarketplaceViewModel,
    onClickMarketplace: () -> Unit,
    onBackPressed: () -> Unit
) {
    // A null list stays null, so an empty state renders no rows instead of failing; toList() hands
    // the rest of the screen a read-only copy rather than the collected ArrayList itself.
    val listMarketplace = viewModel.listData.collectAsState().value
        ?.toList()

    val context = LocalContext.current
    val resources = context.resources

    val scrollState = rememberScrollState()

    CheckOrientationCompose()

    Scaffold(
        topBar = { AppBar(onBackPressed) }
    ) { innerPadding ->
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
        ) {

            // The sort key is the string Kite returns for the identifier built from each title.
            // Entries whose titles resolve to "Zeta" and "Alpha" are shown as Alpha then Zeta.
            // sortedBy is stable, so equal titles keep their order from listData. The sort runs
            // again each time this content recomposes.
            val listSortedMarketplace = listMarketplace
                ?.sortedBy {
                    Kite.string.get(
                        resources.getIdentifier(
                            "marketplace_title_" + it.title,
                            "string",
                            context.packageName
                        )
                    )
                }

            Column(
                Modifier
                    .background(Black)
                    .fillMaxHeight()
                    .verticalScroll(scrollState)
            ) {
                // Resource identifiers are resolved per entry in display order. getIdentifier
                // returns 0 when no resource with the built name exists.
                listSortedMarketplace?.forEachIndexed { index, marketplace ->
                    val icon = resources.getIdentifier(
                        "ic_marketplace_" + marketplace.imageResource,
                        "drawable", context.packageName
                    )
                    val title = resources.getIdentifier(
                        "marketplace_title_" + marketplace.title,
                        "string", context.packageName
                    )
                    // selectMarketplace runs before onClickMarketplace, so the selection is
                    // already stored in the view model when the callback runs.
                    ItemMarketplace(
                        onClickMarketplace = {
                            viewModel.selectMarketplace(marketplace)
                            onClickMarketplace()
                        },
                        icon = icon,
                        title = title,
                        isLastItem = index == listSortedMarketplace.lastIndex
                    )
                }
            }
        }
    }
}

@Composable
fun AppBar(
    onBackPressed: () -> Unit
) {
    // The Box stacks the icon and the title. Because the Text fills the full width and is
    // center-aligned, the title stays centered across the whole bar, not in the space beside the
    // arrow.
    Box(
        modifier = Modifier
            .background(Black)
            .padding(start = 0.dp, top = 14.dp, end = 0.dp, bottom = 14.dp)
    ) {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = stringResource(R.string.accessibility_back_button),
            modifier = Modifier
                .padding(start = 12.dp)
                .clickable { onBackPressed() },
            tint = White
        )
        Text(
            text = stringResource(id = R.string.title_activity_marketplace_list),
            modifier = Modifier.fillMaxWidth(),
            color = White,
            textAlign = TextAlign.Center,
            fontWeight = FontWeight(weight = 500),
            fontSize = 20.sp,
            letterSpacing = 0.10.sp,
        )
    }
}

/**
 * Draws one tappable row with an icon and a title, followed by an optional divider. Both resource
 * IDs come in already resolved by the caller.
 */
@Composable
internal fun ItemMarketplace(
    onClickMarketplace: () -> Unit,
    @DrawableRes icon: Int,
    @StringRes title: Int,
    isLastItem: Boolean
) {
    Column() {
        // clickable comes before padding, so the whole padded row responds to taps, not just the
        // icon and text.
        Row(Modifier
            .fillMaxWidth()
            .clickable { onClickMarketplace() }
            .padding(start = 18.dp, end = 18.dp, top = 16.dp, bottom = 16.dp)
        ) {
            Image(
                painter = painterResource(icon),
                contentDescription = "",
                modifier = Modifier
                    .width(24.dp)
                    .align(Alignment.CenterVertically),
            )

            Text(
                text = stringResource(title),
                modifier = Modifier
                    .padding(start = 12.dp, top = 0.dp, end = 0.dp, bottom = 0.dp)
                    .align(Alignment.CenterVertically),
                color = White,
                fontSize = 16.sp,
                letterSpacing = 0.1.sp,
            )
        }

        // The divider goes below the row and inside the same Column, so it separates this row from
        // the next one.
        if (!isLastItem)
            Divider(
                color = DarkGray,
                thickness = 1.dp
            )
    }
}
