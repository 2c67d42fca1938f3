/*
 * Draws a start screen with Jetpack Compose: a logo, a title with an HTML subtitle, a group of
 * signup and login buttons, and an optional marketplace selector, all placed inside a
 * ConstraintLayout that fills the safe content area. StartScreenContent is the entry point. It
 * turns the subtitle HTML into an AnnotatedString, picks one of two button groups from the
 * isBrisatiaKids flag, and anchors the marketplace row to the shared button reference so the row
 * follows whichever group is shown. Both button groups have the same structure and differ only in
 * styling; the kids group draws its login button with GradientButton. No state is kept here:
 * visibility flags and click callbacks all come from the caller.
 */
package br.com.brisatia.ubookapp.ui.start.intro.composables

import android.text.Spanned
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeContentPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.core.text.HtmlCompat
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.extensions.toComposableAnnotatedString
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import com.google.accompanist.appcompattheme.AppCompatTheme

/**
 * Each visual choice is made by the caller's flags. signupButtonIsVisible hides only the signup
 * button, marketplaceIsVisible drops the whole selector, and isBrisatiaKids swaps the styling of
 * the button group while keeping the same callbacks.
 */
@Composable
internal fun StartScreenContent(
    title: String,
    subtitle: String,
    @StringRes marketplaceTitleId: Int,
    @DrawableRes marketplaceIcon: Int,
    signupButtonIsVisible: Boolean,
    marketplaceIsVisible: Boolean,
    isBrisatiaKids: Boolean,
    onClickSignup: () -> Unit,
    onClickLogin: () -> Unit,
    onClickMarketplace: () -> Unit
) {

    // safeContentPadding insets the layout from system bars, display cutouts and the IME, so the
    // guidelines below are fractions of the inset area and not of the whole screen.
    ConstraintLayout(
        modifier =
        Modifier.fillMaxSize().safeContentPadding()
    ) {
        // Both button branches constrain the same buttonsRef, so the marketplace constraint can
        // point at it without knowing which variant was composed. marketplaceRef stays unused when
        // the selector is hidden.
        val (logoRef, subtitleRef, buttonsRef, marketplaceRef) = createRefs()
        // The guidelines sit at 58% and 60% of the layout height. For a 700dp inset area they fall
        // at 406dp and 420dp, which leaves a 14dp band between the text block and the buttons.
        val subtitleGuideline = createGuidelineFromTop(0.58f)
        val buttonsGuideline = createGuidelineFromTop(0.6f)

        CheckOrientationCompose()

        // The logo is limited to 60% of the parent's width; its position comes from the header
        // constraint helper applied to the ConstrainScope.
        AppLogo(
            modifier =
            Modifier
                .constrainAs(logoRef) { StartScreenHeaderConstraints(this) }
                .fillMaxWidth(fraction = 0.6f)
        )

        // The HTML is parsed again on every recomposition. FROM_HTML_MODE_COMPACT separates
        // block-level elements with a single line break, not a blank line.
        val subtitleStripped: Spanned = HtmlCompat.fromHtml(subtitle, HtmlCompat.FROM_HTML_MODE_COMPACT)
        // Compose Text does not accept an android Spanned, so the parsed text is converted with
        // the project's extension before it is passed on.
        val compAnnotatedText: AnnotatedString = subtitleStripped.toComposableAnnotatedString()
        TextBlock(
            title = title,
            subtitle = compAnnotatedText,
            modifier =
            Modifier.constrainAs(subtitleRef) {
                // The helper is called with the guideline and returns a function, which is then
                // invoked with the ConstrainScope receiver to apply the constraints.
                BottomBelowGuidelineTop(subtitleGuideline)(this)
            }
        )

        // Only the styling and the constraint helper differ between the branches. The string
        // resources, the visibility flag and the callbacks are passed identically.
        if (isBrisatiaKids) {
            ButtonsSignupLoginForBrisatiaKids(
                buttonSignUp = stringResource(id = R.string.button_start),
                buttonLogin = stringResource(id = R.string.button_login),
                isSignupVisible = signupButtonIsVisible,
                onClickSignup = onClickSignup,
                onClickLogin = onClickLogin,
                modifier =
                Modifier.constrainAs(buttonsRef) {
                    TopBelowGuidelineBottomAlt(buttonsGuideline)(this)
                }
            )
        } else {
            ButtonsSignupLogin(
                buttonSignUp = stringResource(id = R.string.button_start),
                buttonLogin = stringResource(id = R.string.button_login),
                isSignupVisible = signupButtonIsVisible,
                onClickSignup = onClickSignup,
                onClickLogin = onClickLogin,
                modifier =
                Modifier.constrainAs(buttonsRef) {
                    TopBelowGuidelineBottom(buttonsGuideline)(this)
                }
            )
        }

        // When this is false the selector is not composed at all, so it takes no space and cannot
        // receive clicks.
        if (marketplaceIsVisible) {
            MarketplaceSelector(
                marketplaceTitleId,
                marketplaceIcon,
                onClickMarketplace =
                onClickMarketplace,
                modifier =
                Modifier.constrainAs(marketplaceRef) {
                    // Anchoring to buttonsRef, not to a guideline, keeps the selector positioned
                    // relative to the button group whether or not the signup button inside it is
                    // shown.
                    TopBelowContainerButtons(buttonsRef)(this)
                }
            )
        }
    }
}

/**
 * Shows a fixed label, the selected marketplace name, its icon and an arrow in one row. The
 * clickable is chained onto the caller's modifier, so taps anywhere on the row, including the
 * gaps, call onClickMarketplace.
 */
@Composable
fun MarketplaceSelector(
    @StringRes marketplaceTitle: Int,
    @DrawableRes marketplaceIcon: Int,
    onClickMarketplace: () -> Unit,
    modifier: Modifier
) {
    // spacedBy(4.dp) places a 4dp gap only between adjacent children: four children give three
    // gaps, 12dp in total.
    Row(
        modifier =
        modifier.clickable { onClickMarketplace() },
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(id = R.string.home_marketplace_selector_label),
            color = colorResource(id = R.color.white),
            fontSize = 14.sp,
            fontWeight = FontWeight.W300,
            letterSpacing = 0.1.sp
        )

        Text(
            text = stringResource(marketplaceTitle),
            color = colorResource(id = R.color.white),
            fontSize = 14.sp,
            fontWeight = FontWeight.W600,
            letterSpacing = 0.1.sp
        )

        // The icon is cropped into a fixed 20dp square, so a drawable that is not square loses its
        // edges instead of being distorted.
        Image(
            painter = painterResource(marketplaceIcon),
            modifier =
            Modifier
                .height(20.dp)
                .width(20.dp),
            contentDescription = "",
            contentScale = ContentScale.Crop
        )

        // SrcAtop tinting paints white only where the arrow drawable is opaque, keeping its shape
        // while replacing its colours.
        Image(
            painter = painterResource(id = R.drawable.ic_arrow_up),
            modifier =
            Modifier
                .height(20.dp)
                .width(20.dp),
            contentDescription = "",
            contentScale = ContentScale.Crop,
            colorFilter = ColorFilter.tint(Color.White, BlendMode.SrcAtop)
        )
    }
}

/**
 * Login is always shown and signup is optional; each button takes 60% of the column's width and is
 * centred.
 */
@Composable
fun ButtonsSignupLogin(
    buttonSignUp: String,
    buttonLogin: String,
    isSignupVisible: Boolean,
    onClickSignup: () -> Unit,
    onClickLogin: () -> Unit,
    modifier: Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // When signup is hidden the outer column has only one child, so the 8dp spacing is not
        // applied and the prompt moves to the top of the group.
        if (isSignupVisible) {
            Button(
                onClick = onClickSignup,
                modifier = Modifier.fillMaxWidth(fraction = 0.6f),
                shape = RoundedCornerShape(50),
                colors = ButtonDefaults.buttonColors(backgroundColor = colorResource(id = R.color.buttonSignupBackground)),
                contentPadding = PaddingValues(start = 12.dp, top = 12.dp, end = 12.dp, bottom = 12.dp),
            ) {
                Text(
                    text = buttonSignUp,
                    color = Color.White,
                    fontSize = 16.sp,
                    letterSpacing = 0.1.sp
                )
            }
        }

        // The prompt and the login button share an inner column with Top arrangement, so no 8dp
        // gap is inserted between them, only the text's own 4dp padding.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(id = R.string.home_question),
                modifier =
                Modifier
                    .fillMaxWidth()
                    .wrapContentWidth(Alignment.CenterHorizontally)
                    .padding(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 4.dp),
                color = colorResource(id = R.color.white),
                fontSize = 14.sp,
                fontWeight = FontWeight.W400,
                letterSpacing = 0.1.sp,
                textAlign = TextAlign.Center
            )

            // buttonColors with a transparent background together with a 1dp white border draws an
            // outline-only button over whatever is behind the screen.
            OutlinedButton(
                onClick = onClickLogin,
                modifier = Modifier.fillMaxWidth(fraction = 0.6f),
                shape = RoundedCornerShape(50),
                border = BorderStroke(1.dp, Color.White),
                colors = ButtonDefaults.buttonColors(backgroundColor = colorResource(id = R.color.transparent)),
                contentPadding = PaddingValues(start = 12.dp, top = 12.dp, end = 12.dp, bottom = 12.dp)
            ) {
                Text(
                    text = buttonLogin,
                    color = Color.White,
                    fontSize = 16.sp,
                    letterSpacing = 0.1.sp
                )
            }
        }
    }
}

/**
 * Same layout as ButtonsSignupLogin, but signup is an outlined button with a 2dp border and login
 * is a GradientButton filled with the brush defined below.
 */
@Composable
fun ButtonsSignupLoginForBrisatiaKids(
    buttonSignUp: String,
    buttonLogin: String,
    isSignupVisible: Boolean,
    onClickSignup: () -> Unit,
    onClickLogin: () -> Unit,
    modifier: Modifier
) {
    // The brush runs from the first colour at the top of the button to the second at the bottom.
    // It is rebuilt on each recomposition because it is not remembered.
    val brush =
        Brush.verticalGradient(
            listOf(
                Color(0xFFFFD76C),
                Color(0xFFFBBD07)
            )
        )
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (isSignupVisible) {
            OutlinedButton(
                onClick = onClickSignup,
                modifier = Modifier.fillMaxWidth(fraction = 0.6f),
                shape = RoundedCornerShape(50),
                border = BorderStroke(2.dp, Color.White),
                colors = ButtonDefaults.buttonColors(backgroundColor = colorResource(id = R.color.transparent)),
                contentPadding = PaddingValues(start = 12.dp, top = 12.dp, end = 12.dp, bottom = 12.dp),
            ) {
                Text(
                    text = buttonSignUp,
                    color = Color.White,
                    fontSize = 16.sp,
                    letterSpacing = 0.1.sp
                )
            }
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(id = R.string.home_question),
                modifier =
                Modifier
                    .fillMaxWidth()
                    .wrapContentWidth(Alignment.CenterHorizontally)
                    .padding(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 4.dp),
                color = colorResource(id = R.color.white),
                fontSize = 14.sp,
                fontWeight = FontWeight.W400,
                letterSpacing = 0.1.sp,
                textAlign = TextAlign.Center
            )

            // GradientButton takes no modifier, so the caller cannot set its width; its width
            // comes from the inner Box's 60% fraction instead.
            GradientButton(
                text = buttonLogin,
                textColor = Color.White,
                gradient = brush,
                onClick = onClickLogin
            )
        }
    }
}

/**
 * Removing the content padding lets the gradient Box reach the edges of the button, and the
 * button's surface clips it to the 50% rounded shape inside the 2dp border.
 */
@Composable
fun GradientButton(
    text: String,
    textColor: Color,
    gradient: Brush,
    onClick: () -> Unit
) {
    // The transparent background keeps the button's own fill from covering the gradient; the
    // elevation values only change the shadow when pressed or disabled.
    OutlinedButton(
        onClick = { onClick() },
        elevation = ButtonDefaults.elevation(
            defaultElevation = 4.dp,
            pressedElevation = 6.dp,
            disabledElevation = 0.dp
        ),
        shape = RoundedCornerShape(50),
        border = BorderStroke(2.dp, Color(0xFFDB9600)),
        colors = ButtonDefaults.buttonColors(backgroundColor = Color.Transparent),
        contentPadding = PaddingValues()
    ) {
        // background is chained before padding, so the gradient also covers the 16dp by 10dp
        // padding. The 0.6 fraction applies to the maximum width the button receives from its
        // parent.
        Box(
            modifier =
            Modifier
                .background(gradient)
                .fillMaxWidth(fraction = 0.6f)
                .padding(horizontal = 16.dp, vertical = 10.dp),
            contentAlignment = Alignment.Center
        ) {
            // The explicit fontSize, fontWeight and letterSpacing override the values taken from
            // typography.h4; in effect the copied style contributes only the shadow and its other
            // attributes.
            Text(
                text = text,
                color = textColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.W700,
                letterSpacing = 0.05.sp,
                style =
                MaterialTheme.typography.h4.copy(
                    shadow =
                    Shadow(
                        color = Color(0xFFDB9600),
                        offset = Offset(0.5f, 0.5f),
                        blurRadius = 8f
                    )
                )
            )
        }
    }
}

/**
 * Crop scaling fills the available space and cuts off overflow. With no modifier, the image's size
 * is set only by its painter and the incoming constraints.
 */
@Composable
fun ScreenBackgroundImages(
    @DrawableRes image: Int
) {
    Image(
        painter = painterResource(image),
        contentDescription = "",
        contentScale = ContentScale.Crop
    )
}

/**
 * The logo carries a string-resource description, unlike the other images here, so accessibility
 * services can announce it.
 */
@Composable
fun AppLogo(
    modifier: Modifier
) {
    Image(
        painter = painterResource(R.drawable.logo_home),
        modifier = modifier,
        contentDescription = stringResource(id = R.string.accessibility_app_name)
    )
}

/**
 * Both lines are white and centred; the title uses wider horizontal padding (32dp against 16dp) so
 * it wraps sooner than the subtitle.
 */
@Composable
fun TextBlock(
    title: String,
    subtitle: AnnotatedString,
    modifier: Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // fillMaxWidth followed by wrapContentWidth centres the text's measured width inside the
        // full row; the padding is applied inside that centred box.
        Text(
            text = title,
            modifier =
            Modifier
                .fillMaxWidth()
                .wrapContentWidth(Alignment.CenterHorizontally)
                .padding(start = 32.dp, top = 8.dp, end = 32.dp, bottom = 8.dp),
            color = colorResource(id = R.color.white),
            fontSize = 26.sp,
            fontStyle = FontStyle.Normal,
            fontWeight = FontWeight.W700,
            textAlign = TextAlign.Center
        )

        Text(
            text = subtitle,
            modifier =
            Modifier
                .fillMaxWidth()
                .wrapContentWidth(Alignment.CenterHorizontally)
                .padding(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 4.dp),
            color = colorResource(id = R.color.white),
            fontSize = 16.sp,
            fontWeight = FontWeight.W400,
            textAlign = TextAlign.Center
        )
    }
}

@Preview(
    name = "Home slide preview - First page",
    showBackground = true
)
@Composable
fun PreviewTop() {
    val fakeClickSignup: () -> Unit = {}
    val fakeClickLogin: () -> Unit = {}
    val fakeClickMarketplace: () -> Unit = {}
    // AppCompatTheme builds the Material theme from the AppCompat theme. The background image and
    // the content are siblings with no container, so the image is drawn first and the content over
    // it.
    AppCompatTheme {
        ScreenBackgroundImages(R.drawable.home_slide_page_image_1)
        StartScreenContent(
            title = "Titulo",
            subtitle = "Um texto qualquer etc e etc!",
            marketplaceTitleId = R.string.marketplace_title_br,
            marketplaceIcon = R.drawable.ic_marketplace_br,
            signupButtonIsVisible = true,
            marketplaceIsVisible = true,
            isBrisatiaKids = false,
            onClickSignup = fakeClickSignup,
            onClickLogin = fakeClickLogin,
            onClickMarketplace = fakeClickMarketplace
        )
    }
}
