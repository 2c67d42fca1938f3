/*
 * Builds the account profile screen in Jetpack Compose. A top bar holds back, logo or title, and
 * settings actions, and under it a scrolling column shows the profile picture, nickname, email,
 * subscription caption, an optional subscribe button, an optional associate-accounts row and a
 * list of account options. AccountProfileScreen reads the option list from the view model's
 * listItemsData state and the active theme from Application.instance.appData. It passes both, with
 * the caller's values and callbacks, down to the smaller composables, so every colour here comes
 * from a resource id on that one BaseTheme. A tap on an option row first calls
 * viewModel.itemSelected and then the caller's onOptionClick, in that order.
 */
package br.com.brisatia.ubookapp.ui.account.profile.composables

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.model.AccountOptionItem
import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.ui.account.profile.viewmodels.AccountProfileViewModel
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose

import coil.compose.rememberAsyncImagePainter

import com.cioccarellia.kite.Kite

/**
 * Root of the screen. It collects the option list and picks the theme once per composition, then
 * hands everything to the Scaffold's top bar and content. All other values and callbacks come from
 * the caller unchanged.
 */
@Composable
fun AccountProfileScreen(
    viewModel: AccountProfileViewModel,
    showBackButton: Boolean,
    onBackPressed: () -> Unit,
    onSettingsClick: () -> Unit,
    isBrisatiaKids: Boolean,
    hasToolbarLogo: Boolean,
    profilePictureUrl: String,
    textNick: String,
    email: String,
    subscriptionCaption: String,
    isSubscribeVisible: Boolean,
    showAssociateButton: Boolean,
    hasPlanChange: Boolean,
    onSubscribeClick: () -> Unit,
    onAssociateAccountsClick: () -> Unit,
    onOptionClick: (AccountOptionItem) -> Unit

) {

    // collectAsState with no initial value subscribes to the view model's state flow, so each new
    // emission recomposes this screen. toList gives OptionsList a plain List whatever collection
    // type the flow holds.
    val listItemsData = viewModel.listItemsData.collectAsState().value.toList()
    // The theme is read from the application singleton on each composition and passed down as a
    // parameter instead of being read again in every child.
    val currentTheme = Application.instance.appData.currentTheme

    // Called on every composition of this screen, before the Scaffold is laid out.
    CheckOrientationCompose()

    // The top bar slot gets AppBarProfile and the body gets TopAccountScreen. The whole Scaffold
    // is painted with the theme's accountBackgroundColor.
    Scaffold(topBar = {
        AppBarProfile(
            showBackButton = showBackButton,
            hasToolbarLogo = hasToolbarLogo,
            onBackPressed = onBackPressed,
            onClickSettings = onSettingsClick,
            currentTheme = currentTheme
        )
    },
        backgroundColor = colorResource(currentTheme.accountBackgroundColor),
        content = {
            TopAccountScreen(
                viewModel = viewModel,
                currentTheme = currentTheme,
                isBrisatiaKids = isBrisatiaKids,
                listItemsData = listItemsData,
                profilePicture = profilePictureUrl,
                textNick = textNick,
                email = email,
                subscriptionCaption = subscriptionCaption,
                isSubscribeVisible = isSubscribeVisible,
                showAssociateButton = showAssociateButton,
                hasPlanChange = hasPlanChange,
                onSubscribeClick = onSubscribeClick,
                onClickAssociateAccounts = onAssociateAccountsClick,
                onClickItem = onOptionClick
            )
        }
    )
}

/**
 * Stacks the profile header, the buttons and the options in one vertically scrolling column, so a
 * long options list scrolls together with the header rather than separately. The order of the
 * calls below is the order on screen, top to bottom.
 */
@Composable
fun TopAccountScreen(
    viewModel: AccountProfileViewModel,
    currentTheme: BaseTheme,
    isBrisatiaKids: Boolean,
    listItemsData: List<AccountOptionItem>,
    profilePicture: String,
    textNick: String,
    email: String,
    subscriptionCaption: String,
    isSubscribeVisible: Boolean,
    showAssociateButton: Boolean,
    hasPlanChange: Boolean,
    onSubscribeClick: () -> Unit,
    onClickAssociateAccounts: () -> Unit,
    onClickItem: (AccountOptionItem) -> Unit
) {
    // rememberScrollState keeps the scroll offset across recompositions, so a new listItemsData
    // emission does not jump the user back to the top.
    val scrollState = rememberScrollState()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(scrollState),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        ProfilePicture(textNick, profilePicture)
        Nickname(textNick, currentTheme)
        AccountEmail(email, currentTheme)
        SubscriptionCaption(subscriptionCaption, currentTheme)
        SubscribeButton(
            isVisible = isSubscribeVisible,
            hasPlanChange = hasPlanChange,
            onButtonClick = onSubscribeClick,
            currentTheme = currentTheme
        )
        AssociateAccountButton(
            onClickAssociateAccounts = onClickAssociateAccounts,
            currentTheme = currentTheme,
            isBrisatiaKids = isBrisatiaKids,
            showAssociateButton = showAssociateButton
        )
        // Gets two callbacks. The first forwards to viewModel.itemSelected and the second is the
        // caller's onClickItem, and ItemOption and ItemApp invoke them in that order on each tap.
        OptionsList(
            { viewModel.itemSelected(it) },
            currentTheme,
            listItemsData,
            onClickItem = onClickItem
        )

    }
}

/**
 * Fixed 50dp toolbar. Each child places itself with its own align modifier: the back arrow sits at
 * centre-start, the logo at the centre and settings at centre-end.
 */
@Composable
fun AppBarProfile(
    showBackButton: Boolean,
    hasToolbarLogo: Boolean,
    onBackPressed: () -> Unit,
    onClickSettings: () -> Unit,
    currentTheme: BaseTheme
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .background(colorResource(currentTheme.toolbarBackgroundColor)),
        contentAlignment = Alignment.TopStart,

        ) {
        // The back arrow is composed only when showBackButton is true. Because clickable comes
        // before padding in the chain, the 12dp start padding is part of the touch area.
        if (showBackButton) {
            Icon(
                imageVector = ImageVector.vectorResource(id = R.drawable.ic_arrow_back),
                contentDescription = stringResource(id = R.string.accessibility_back_button),
                modifier = Modifier
                    .clickable {
                        onBackPressed()
                    }
                    .align(Alignment.CenterStart)
                    .padding(start = 12.dp), tint = colorResource(currentTheme.toolbarIconColor)
            )
        }

        // Three outcomes: the logo tinted with toolbarTextColor when paintToolbarLogo is set, the
        // logo in its own colours otherwise, or the account title text when hasToolbarLogo is
        // false.
        if (hasToolbarLogo) {
            if (currentTheme.paintToolbarLogo) {
                Image(
                    imageVector = ImageVector.vectorResource(id = currentTheme.toolbarLogo),
                    contentDescription = stringResource(id = R.string.accessibility_toolbar_account_settings_button),
                    modifier = Modifier.align(Alignment.Center),
                    colorFilter = ColorFilter.tint(colorResource(id = currentTheme.toolbarTextColor))
                )
            } else {
                Image(
                    imageVector = ImageVector.vectorResource(id = currentTheme.toolbarLogo),
                    contentDescription = stringResource(id = R.string.accessibility_toolbar_account_settings_button),
                    modifier = Modifier.align(Alignment.Center)
                )
            }
        } else {
            Text(
                text = stringResource(id = R.string.title_account),
                color = colorResource(currentTheme.toolbarTextColor),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.1.sp
            )
        }

        // The settings icon is always shown, whatever the other flags are. clickable sits
        // outermost, so the 12dp end padding is also tappable, while width(23dp) limits the icon
        // itself.
        Icon(
            imageVector = ImageVector.vectorResource(id = R.drawable.ic_settings),
            contentDescription = stringResource(id = R.string.accessibility_toolbar_account_settings_button),
            modifier = Modifier
                .clickable {
                    onClickSettings()
                }
                .padding(end = 12.dp)
                .align(Alignment.CenterEnd)
                .width(23.dp), tint = colorResource(currentTheme.toolbarIconColor)
        )

    }
}


/**
 * An 80dp circular Card with a 2dp white border clips the image to a circle. ContentScale.Crop
 * fills the circle without letterboxing, whatever the image's aspect ratio.
 */
@Composable
fun ProfilePicture(customerName: String, profilePictureUrl: String) {

    Box(
        modifier = Modifier.padding(top = 20.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Card(
            modifier = Modifier.size(80.dp),
            shape = CircleShape,
            border = BorderStroke(2.dp, Color.White)
        ) {
            // A blank URL, empty or whitespace only, falls back to the bundled placeholder
            // drawable. Any other value is loaded asynchronously by Coil's
            // rememberAsyncImagePainter.
            val profilePainter = if (profilePictureUrl.isBlank()) {
                painterResource(id = R.drawable.profile_placeholder)
            } else {
                rememberAsyncImagePainter(profilePictureUrl)
            }

            // The accessibility text is a string resource fetched through Kite and passed to
            // String.format with customerName. The name appears only where the resource text has a
            // matching format specifier.
            Image(
                painter = profilePainter,
                contentDescription = Kite.string.get(R.string.accessibility_account_fragment_profile_picture)
                    .format(customerName),
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )


        }

    }


}

/**
 * The nickname is shown 18sp bold in viewTextColor, 10dp below the picture.
 */
@Composable
fun Nickname(
    textNick: String, currentTheme: BaseTheme
) {
    Text(
        text = textNick,
        modifier = Modifier.padding(top = 10.dp),
        color = colorResource(id = currentTheme.viewTextColor),
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 0.1.sp
    )
}

/**
 * Uses the same colour and spacing as the nickname, but smaller (12sp) and not bold.
 */
@Composable
fun AccountEmail(email: String, currentTheme: BaseTheme) {
    Text(
        text = email,
        modifier = Modifier.padding(top = 10.dp),
        color = colorResource(id = currentTheme.viewTextColor),
        fontSize = 12.sp,
        letterSpacing = 0.1.sp
    )
}

/**
 * Draws the caption as a pill with 12dp rounded corners on accountButtonAssociateBackgroundColor.
 * The transparent Surface only carries the 12dp top gap. An empty caption still draws a small
 * pill, sized by the 18dp horizontal and 2dp vertical padding.
 */
@Composable
fun SubscriptionCaption(subscriptionCaption: String, currentTheme: BaseTheme) {
    Surface(
        modifier = Modifier.padding(top = 12.dp),
        color = Color.Transparent
    ) {
        Box(
            modifier = Modifier
                .background(
                    colorResource(id = currentTheme.accountButtonAssociateBackgroundColor),
                    RoundedCornerShape(12.dp)
                ),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = subscriptionCaption,
                modifier = Modifier.padding(horizontal = 18.dp, vertical = 2.dp),
                color = colorResource(id = currentTheme.accountSubscriptionCaptionTextColor),
                fontSize = 14.sp
            )
        }
    }
}

/**
 * Emits nothing when isVisible is false, so the column closes up with no gap where the button
 * would be.
 */
@Composable
fun SubscribeButton(
    isVisible: Boolean,
    hasPlanChange: Boolean,
    onButtonClick: () -> Unit,
    currentTheme: BaseTheme
) {
    if (isVisible) {
        // wrapContentWidth centres the button, and fillMaxWidth(0.6f) then sizes it to 60 percent
        // of the available width, for example 216dp in a 360dp column. RoundedCornerShape(50) is a
        // percentage, which gives fully rounded ends.
        Button(
            onClick = onButtonClick,
            modifier = Modifier
                .wrapContentWidth(Alignment.CenterHorizontally)
                .fillMaxWidth(0.6f)
                .padding(top = 18.dp),
            shape = RoundedCornerShape(50),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = colorResource(
                    id = currentTheme.buttonBackgroundColor
                )
            ),
            contentPadding = PaddingValues(12.dp)

        ) {
            // hasPlanChange selects the change-plan label; otherwise the plain subscribe label is
            // shown.
            val subscribeText = if (!hasPlanChange) {
                stringResource(id = R.string.account_logged_in_subscribe_button)
            } else {
                stringResource(id = R.string.account_logged_in_subscribe_button_change_plan)
            }

            Text(
                text = subscribeText,
                color = colorResource(id = currentTheme.buttonTextColor),
                fontSize = 16.sp,
                letterSpacing = 0.1.sp
            )
        }
    }
}

/**
 * Shown only when showAssociateButton is true. The clickable modifier is on the whole column, so
 * the dividers above and below the header are tappable too.
 */
@Composable
fun AssociateAccountButton(
    onClickAssociateAccounts: () -> Unit,
    currentTheme: BaseTheme,
    isBrisatiaKids: Boolean,
    showAssociateButton: Boolean
) {
    if (showAssociateButton) {
        Column(
            modifier = Modifier
                .padding(top = 32.dp)
                .clickable {
                    onClickAssociateAccounts()
                },
            horizontalAlignment = Alignment.Start
        ) {
            // In the kids variant both dividers use 30 percent white. Otherwise they use the
            // lineDivider colour. The same choice is repeated for the bottom divider.
            if (!isBrisatiaKids) {
                Divider(
                    color = colorResource(id = R.color.lineDivider),
                    thickness = 1.dp
                )
            } else {
                Divider(color = Color.White.copy(alpha = 0.3F), thickness = 1.dp)
            }

            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = colorResource(currentTheme.accountAssociateBackgroundColor),
            ) {
                // The header content comes from
                // ComposableSingletonsAccountProfileComposable.associatedAccountsHeader. It is
                // drawn full width on the theme's accountAssociateBackgroundColor.
                ComposableSingletonsAccountProfileComposable.associatedAccountsHeader()
            }

            if (!isBrisatiaKids) {
                Divider(
                    color = colorResource(id = R.color.lineDivider),
                    thickness = 1.dp
                )
            } else {
                Divider(color = Color.White.copy(alpha = 0.3F), thickness = 1.dp)
            }
        }
    }
}


/**
 * A plain Column, not a lazy list, so every item is composed at once inside the parent's vertical
 * scroll.
 */
@Composable
fun OptionsList(
    itemChoose: (AccountOptionItem) -> Unit,
    currentTheme: BaseTheme,
    listItemsData: List<AccountOptionItem>,
    onClickItem: (AccountOptionItem) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .padding(top = 20.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Items render in list order and each type picks its own row style. For example, the list
        // TITLE_APPS, ITEM_APPS, ITEM_APPS gives a heading followed by two app cards. Any other
        // type renders nothing.
        listItemsData.forEach { accountOptionItem ->
            when (accountOptionItem.type) {
                AccountOptionItem.Type.DEFAULT -> {
                    // DEFAULT and ITEM_APPS rows get both callbacks. TITLE_APPS rows take no
                    // callbacks and are not tappable.
                    ItemOption(currentTheme, accountOptionItem, { itemChoose(it) }, onClickItem)
                }
                AccountOptionItem.Type.TITLE_APPS -> {
                    ItemTitle(currentTheme, accountOptionItem)
                }

                AccountOptionItem.Type.ITEM_APPS -> {
                    ItemApp(currentTheme, accountOptionItem, { itemChoose(it) }, onClickItem)
                }
                else -> {}
            }


        }


    }


}

/**
 * A single icon-and-label row. padding comes before clickable in the chain, so the surrounding
 * padding lies outside the touch area and only the icon and text respond to taps.
 */
@Composable
fun ItemOption(
    currentTheme: BaseTheme,
    accountOptionItem: AccountOptionItem,
    itemChoose: (AccountOptionItem) -> Unit,
    onClickItem: (AccountOptionItem) -> Unit
) {
    Surface(modifier = Modifier.fillMaxWidth(), color = Color.Transparent) {
        Row(
            modifier = Modifier
                .padding(start = 12.dp, top = 20.dp, end = 12.dp, bottom = 8.dp)
                .clickable {
                    // The item goes to the view model first and then to the caller's handler. Both
                    // receive the same AccountOptionItem.
                    itemChoose(accountOptionItem)
                    onClickItem(accountOptionItem)
                },
            verticalAlignment = Alignment.CenterVertically
        ) {

            // The go-to-kids drawable keeps its own colours. Every other option icon is tinted
            // with accountOptionItemIconColor, so its drawable colours are replaced.
            if (accountOptionItem.icon == R.drawable.ic_account_option_go_to_kids) {
                Image(
                    painter = painterResource(id = accountOptionItem.icon),
                    contentDescription = accountOptionItem.title,
                    modifier = Modifier.size(22.dp)
                )
            } else {
                Image(
                    painter = painterResource(id = accountOptionItem.icon),
                    contentDescription = accountOptionItem.title,
                    modifier = Modifier.size(22.dp),
                    colorFilter = ColorFilter.tint(colorResource(id = currentTheme.accountOptionItemIconColor))
                )
            }

            Text(
                text = accountOptionItem.title,
                modifier = Modifier.padding(start = 12.dp),
                color = colorResource(id = currentTheme.accountOptionItemTextColor),
                fontSize = 13.sp,
                letterSpacing = 0.1.sp
            )


        }
    }

}

/**
 * A non-clickable section heading in 24sp bold with 24dp padding on all sides, on a transparent
 * full-width Surface.
 */
@Composable
fun ItemTitle(currentTheme: BaseTheme, accountOptionItem: AccountOptionItem) {
    Surface(modifier = Modifier.fillMaxWidth(), color = Color.Transparent) {
        Text(
            text = accountOptionItem.title,
            modifier = Modifier.padding(24.dp),
            color = colorResource(id = currentTheme.accountOptionItemTextColor),
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.1.sp,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * A rounded card for an app entry that uses the item's image, icon, title and subTitle. The 8dp
 * and 4dp padding comes before clickable, so that margin lies outside the card's tappable area.
 */
@Composable
fun ItemApp(
    currentTheme: BaseTheme,
    accountOptionItem: AccountOptionItem,
    itemChoose: (AccountOptionItem) -> Unit,
    onClickItem: (AccountOptionItem) -> Unit
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 4.dp)
            .clickable {
                itemChoose(accountOptionItem)
                onClickItem(accountOptionItem)
            },
        shape = RoundedCornerShape(8.dp),
        color = colorResource(id = currentTheme.accountAppCardBackgroundColor)
    ) {
        Row(
            modifier = Modifier.padding(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 12.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A 68dp image on the left. The column after it takes the rest of the row width.
            Image(
                painter = painterResource(id = accountOptionItem.image),
                contentDescription = accountOptionItem.title, modifier = Modifier.size(68.dp)
            )

            // SpaceBetween pushes the title to the start and the 24dp icon, tinted with iconColor,
            // to the end of the first line.
            Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.Start) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = accountOptionItem.title,
                        modifier = Modifier.padding(start = 4.dp),
                        color = colorResource(id = currentTheme.accountOptionItemTextColor),
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 0.1.sp
                    )

                    Icon(
                        painter = painterResource(id = accountOptionItem.icon),
                        contentDescription = accountOptionItem.title, modifier = Modifier.size(24.dp),
                        tint = colorResource(id = currentTheme.iconColor)
                    )


                }

                // The subtitle uses the default font size and sits 8dp below the title line.
                Text(
                    text = accountOptionItem.subTitle,
                    modifier = Modifier.padding(start = 4.dp, top = 8.dp, end = 4.dp),
                    color = colorResource(id = currentTheme.accountOptionItemTextColor),
                    letterSpacing = 0.1.sp
                )
            }


        }

    }

}

/**
 * Preview entry point. FakeViewModel supplies the view model. The blank profilePictureUrl shows
 * the placeholder drawable, and hasPlanChange = false shows the plain subscribe label.
 */
@Preview
@Composable
fun PreviewAccountProfile(
    @PreviewParameter(FakeViewModel::class)
    viewModel: AccountProfileViewModel
) {
    AccountProfileScreen(
        viewModel = viewModel,
        showBackButton = true,
        onBackPressed = {},
        onSettingsClick = {},
        isBrisatiaKids = false,
        hasToolbarLogo = true,
        profilePictureUrl = "",
        textNick = "Nickname",
        email = "meuemail@email.example",
        subscriptionCaption = "premium",
        isSubscribeVisible = true,
        showAssociateButton = true,
        hasPlanChange = false,
        onSubscribeClick = {},
        onAssociateAccountsClick = {},
        onOptionClick = {}
    )
}
