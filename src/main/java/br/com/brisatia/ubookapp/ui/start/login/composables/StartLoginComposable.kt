/*
 * Builds the login screen as a scrollable column that stacks an optional logo, a title, email and
 * password fields, a forgot-password link, the confirm button, social-login icons, an activation
 * button and sign-up texts. StartLoginPage is the only non-private entry point. It receives the
 * view model, a set of flags and click callbacks, and passes each one to the private composable
 * that needs it. The two text fields keep their own saveable text state, which is seeded once from
 * viewModel.startLogin and sent back on every edit through loginUsernameUpdate and
 * loginPasswordUpdate. Button and link taps only invoke the caller's callbacks, sometimes also
 * clearing focus. Which pieces appear depends on the hasFacebookLogin, hasGoogleLogin, hasSignup,
 * isTelcel and isBrisatiaKids flags and on EnvironmentHelper checks.
 */
package br.com.brisatia.ubookapp.ui.start.login.composables

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import br.com.brisatia.ubookapp.ui.start.login.viewmodels.StartLoginViewModel

import com.google.accompanist.appcompattheme.AppCompatTheme
import com.brisatia.helper.EnvironmentHelper

/**
 * Lays out the children top to bottom in the fixed order below. isBrisatiaKids picks both the
 * background color and the confirm button style, and hasSignup shows or hides both sign-up texts
 * together. The view model is never read here; it is only handed to the two text fields.
 */
@Composable
fun StartLoginPage(
    viewModel: StartLoginViewModel,
    onConfirmButton: () -> Unit,
    onClickForgotPassword: () -> Unit,
    onClickFacebookLogin: () -> Unit,
    onClickGoogleLogin: () -> Unit,
    hasFacebookLogin: Boolean,
    hasGoogleLogin: Boolean,
    hasSignup: Boolean,
    isTelcel: Boolean,
    isBrisatiaKids: Boolean,
    onClickActivateAccountButton: () -> Unit,
    onClickSignUp: () -> Unit
) {

    // This makes columns scrollable
    val scrollState = rememberScrollState()
    // Taken once here so the background tap handler below can drop focus from whichever text field
    // is active.
    val focusManager = LocalFocusManager.current

    CheckOrientationCompose()

    // Modifier order matters here. verticalScroll comes before padding, so the 40dp inset on every
    // side is part of the scrolled content and moves with it. clickable also comes before padding,
    // so a tap anywhere in the column, inset included, clears focus, while buttons and links
    // consume their own taps first. The null indication with its own remembered interaction source
    // suppresses the ripple for these background taps.
    Column(
        modifier = Modifier
            .background(
                colorResource(
                    if (isBrisatiaKids) {
                        R.color.kidsBackground
                    } else {
                        R.color.homeBackground
                    }
                )
            )
            .fillMaxSize()
            .verticalScroll(scrollState)
            .clickable(interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { focusManager.clearFocus() })
            .padding(start = 40.dp, top = 40.dp, end = 40.dp, bottom = 40.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // AppLogo may emit nothing, in which case the title becomes the first visible element.
        AppLogo()
        TextTitleLogin()
        EmailTextField(viewModel = viewModel)
        PasswordTextField(viewModel = viewModel)
        ForgotPassword(onClickForgotPassword = onClickForgotPassword)
        ConfirmButton(onConfirmButton = onConfirmButton, isBrisatiaKids = isBrisatiaKids)
        // SocialLoginBlock is always composed, so even when both social flags are false it still
        // adds its 32dp bottom padding.
        SocialLoginBlock(
            onClickFacebookLogin = onClickFacebookLogin,
            onClickGoogleLogin = onClickGoogleLogin,
            hasFacebookLogin = hasFacebookLogin,
            hasGoogleLogin = hasGoogleLogin
        )

        // ActivateAccountButton and the two sign-up composables check their own conditions and
        // emit nothing when those conditions fail.
        ActivateAccountButton(
            isTelcel = isTelcel,
            onActivateAccountButton = onClickActivateAccountButton
        )
        DontHaveAccount(hasSignup = hasSignup)
        SignUp(onClickSignUp = onClickSignUp, hasSignup = hasSignup)

    }
}

/**
 * The logo appears only when EnvironmentHelper.isClaro() returns true. fillMaxWidth followed by
 * wrapContentWidth centers the image at its natural width, and the padding leaves 30dp on both
 * sides and below it.
 */
@Composable
private fun AppLogo() {
    if (EnvironmentHelper.isClaro()) {
        Image(
            painter = painterResource(id = R.drawable.logo_home),
            contentDescription = "contentDescription",
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentWidth(Alignment.CenterHorizontally)
                .padding(start = 30.dp, top = 0.dp, end = 30.dp, bottom = 30.dp)
        )
    }
}

@Composable
private fun TextTitleLogin() {
    // fillMaxWidth followed by wrapContentWidth(CenterHorizontally) centers the text at its
    // natural width. The explicit color, 18sp size and bold weight take precedence over the
    // matching values in the h5 style, so only the style's remaining attributes apply.
    Text(
        text = stringResource(id = R.string.title_activity_home_login),
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth(Alignment.CenterHorizontally),
        color = Color.White,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.h5
    )
}

@Composable
private fun EmailTextField(viewModel: StartLoginViewModel) {
    // Falls back to an empty string when startLogin holds no value or its username is null.
    val username = viewModel.startLogin.value?.username ?: ""
    // rememberSaveable runs this initializer only on the first composition. After that, including
    // after a saved-state restore, the field shows its own stored text and ignores later changes
    // to startLogin, so the view model is read once here and afterwards only written to.
    val emailRemember = rememberSaveable { mutableStateOf(username) }
    val focusManager = LocalFocusManager.current
    val emailTextField = emailRemember.value
    // Each edit writes the new text to the local state, which drives what is displayed, and
    // forwards the same text to loginUsernameUpdate, keeping the two in step. Text is centered,
    // the keyboard is the email type, and its Done action clears focus to end editing.
    TextField(
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth()
            .padding(start = 0.dp, top = 32.dp, end = 0.dp, bottom = 0.dp),
        value = emailTextField,
        onValueChange = {
            emailRemember.value = it
            viewModel.loginUsernameUpdate(it)
        },
        placeholder = {
            Text(
                text = "Digite seu e-mail",
                fontStyle = FontStyle.Normal,
                fontWeight = FontWeight.W400,
                fontSize = 16.sp
            )
        },
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Email,
        ),
        keyboardActions = KeyboardActions(
            onDone = { focusManager.clearFocus() }
        ),
        textStyle = TextStyle(
            color = Color(0xFF555555),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
        ),
        singleLine = true,
        maxLines = 1,
        shape = RoundedCornerShape(8.dp),
        colors = TextFieldDefaults.textFieldColors(
            backgroundColor = Color.White,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            placeholderColor = Color.Black
        )
    )
}

@Composable
private fun PasswordTextField(viewModel: StartLoginViewModel) {
    // Seeded the same way as the email field: an empty string when startLogin has no value or no
    // password.
    val password = viewModel.startLogin.value?.password ?: ""
    // As with the email field, the initial value is read only once, and the typed text survives a
    // saved-state restore.
    val passwordRemember = rememberSaveable { mutableStateOf(password) }
    val passwordTextField = passwordRemember.value
    // This uses plain remember rather than rememberSaveable. The show/hide choice therefore starts
    // masked (false) and returns to masked whenever this state is recreated, while the password
    // text itself is restored.
    val passwordVisibility = remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    // The text is masked with PasswordVisualTransformation unless passwordVisibility is true. The
    // trailing IconButton flips that flag and shows the Visibility icon while the text is readable
    // and VisibilityOff while it is masked. Masking is display only: both the local state and
    // loginPasswordUpdate receive the plain text on every edit.
    TextField(
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth()
            .padding(start = 0.dp, top = 12.dp, end = 0.dp, bottom = 16.dp),
        value = passwordTextField,
        onValueChange = {
            passwordRemember.value = it
            viewModel.loginPasswordUpdate(it)
        },
        visualTransformation = if (passwordVisibility.value) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Password,
        ),
        keyboardActions = KeyboardActions(
            onDone = { focusManager.clearFocus() }
        ),
        placeholder = {
            Text(
                text = "Senha",
                fontStyle = FontStyle.Normal,
                fontWeight = FontWeight.W400,
                fontSize = 16.sp
            )
        },
        leadingIcon = {
            Icon(
                imageVector = Icons.Default.Lock,
                contentDescription = "lock"
            )
        },
        trailingIcon = {
            val image = if (passwordVisibility.value)
                Icons.Filled.Visibility
            else
                Icons.Filled.VisibilityOff

            IconButton(onClick = {
                passwordVisibility.value = passwordVisibility.value.not()
            }) {
                Icon(imageVector = image, contentDescription = null)
            }
        },
        textStyle = TextStyle(
            color = Color(0xFF555555),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
        ),
        singleLine = true,
        maxLines = 1,
        shape = RoundedCornerShape(8.dp),
        colors = TextFieldDefaults.textFieldColors(
            backgroundColor = Color.White,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            leadingIconColor = Color(0xFF555555),
            trailingIconColor = Color(0xFF555555),
            placeholderColor = Color.Black
        )
    )
}

@Composable
private fun ForgotPassword(onClickForgotPassword: () -> Unit) {
    // wrapContentWidth(Start) shrinks the node to the text's own width, and clickable is applied
    // after the padding. The tap target is therefore only the text itself, not the rest of the row
    // or the 24dp margin below it.
    Text(
        text = stringResource(id = R.string.button_forgot_password),
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth(Alignment.Start)
            .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 24.dp)
            .clickable {
                onClickForgotPassword()
            },
        color = colorResource(id = R.color.white),
        fontSize = 16.sp,
        textAlign = TextAlign.Center,
        fontStyle = FontStyle.Normal,
        fontWeight = FontWeight.W700,
        letterSpacing = 0.1.sp
    )
}

/**
 * Offers two visual styles for the same login action, chosen by isBrisatiaKids. In both cases the
 * only effect on the rest of the screen is the caller's onConfirmButton callback.
 */
@Composable
private fun ConfirmButton(onConfirmButton: () -> Unit, isBrisatiaKids: Boolean) {
    val focusManager = LocalFocusManager.current

    // Default branch: a full-width filled button that calls onConfirmButton and then clears focus,
    // so the active text field loses focus once the tap is handled.
    if (isBrisatiaKids.not()) {
        // The integer overload of RoundedCornerShape is a percentage, so 50 makes each corner
        // radius half the button's height. For example, a 48dp-tall button gets 24dp corners and
        // fully rounded ends.
        Button(
            modifier = Modifier
                .wrapContentWidth(Alignment.CenterHorizontally)
                .fillMaxWidth()
                .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 32.dp),
            onClick = {
                onConfirmButton()
                //Action to clean TextField focus after click on button
                focusManager.clearFocus()
            }, shape = RoundedCornerShape(50),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = colorResource(id = R.color.buttonPressedBackgroundColor)
            ),
            contentPadding = PaddingValues(
                start = 12.dp,
                top = 12.dp,
                end = 12.dp,
                bottom = 12.dp
            )
        ) {
            Text(text = stringResource(R.string.button_login), fontSize = 16.sp, color = Color.White)
        }
    } else {
        // Kids branch: contentPadding is set to zero so the gradient Box fills the button's
        // interior up to the 2dp border. The Box's own 16dp horizontal and 10dp vertical padding
        // supplies the space around the label. This click only calls onConfirmButton.
        OutlinedButton(
            modifier = Modifier
                .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 32.dp),
            onClick = { onConfirmButton() },
            elevation = ButtonDefaults.elevation(
                defaultElevation = 4.dp, pressedElevation = 6.dp, disabledElevation = 0.dp
            ),
            shape = RoundedCornerShape(50),
            border = BorderStroke(width = 2.dp, color = Color(0xFFDB9600)),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = Color.Transparent
            ),
            contentPadding = PaddingValues()
        ) {
            // Paints a vertical gradient running from the first listed color at the top to the
            // second at the bottom, behind the centered label.
            Box(
                modifier = Modifier
                    .background(
                        brush = Brush.verticalGradient(
                            listOf(
                                Color(0xFFFFD76C),
                                Color(0xFFFBBD07)
                            )
                        )
                    )
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                contentAlignment = Alignment.Center
            ) {
                // The shadow is offset 0.5px right and down with an 8px blur. The explicit color,
                // size, weight and letter spacing override the matching values of the copied h4
                // style.
                Text(
                    text = stringResource(R.string.button_login),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W700,
                    style = MaterialTheme.typography.h4.copy(
                        shadow = Shadow(
                            color = Color(0xFFDB9600),
                            offset = Offset(x = 0.5f, y = 0.5f),
                            blurRadius = 8f
                        )
                    ),
                    letterSpacing = 0.05.sp
                )
            }
        }
    }
}

@Composable
private fun SocialLoginBlock(
    onClickFacebookLogin: () -> Unit,
    onClickGoogleLogin: () -> Unit,
    hasFacebookLogin: Boolean,
    hasGoogleLogin: Boolean
) {
    // Centers the optional caption and the icon row horizontally, with 32dp of space below the
    // whole block.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The caption appears when at least one provider is enabled. For example, hasFacebookLogin
        // false and hasGoogleLogin true shows the caption and only the Google icon, while both
        // false shows neither the caption nor any icon.
        if (hasFacebookLogin || hasGoogleLogin) {
            Text(
                text = stringResource(R.string.or_login_with),
                modifier = Modifier
                    .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 14.dp),
                color = Color.White,
                letterSpacing = 0.1.sp
            )
        }
        // spacedBy adds 18dp only between icons, so a single icon gets no extra gap.
        Row(
            horizontalArrangement = Arrangement.spacedBy(space = 18.dp),
            verticalAlignment = Alignment.Top
        ) {
            if (hasFacebookLogin) {
                // The caller's callback is passed straight to the IconButton, and no focus
                // handling happens here.
                IconButton(onClick = onClickFacebookLogin) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_facebook),
                        contentDescription = "Facebook app"
                    )
                }
            }

            if (hasGoogleLogin) {
                IconButton(onClick = onClickGoogleLogin) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_google),
                        contentDescription = "Google app"
                    )
                }
            }
        }
    }
}

@Composable
private fun ActivateAccountButton(isTelcel: Boolean, onActivateAccountButton: () -> Unit) {
    // The button is shown when isTelcel is true or when either EnvironmentHelper check returns
    // true. Otherwise it contributes nothing, including its 24dp bottom padding.
    if (isTelcel || EnvironmentHelper.isClaro() || EnvironmentHelper.isBrisatiaJornais()) {
        OutlinedButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 24.dp),
            onClick = { onActivateAccountButton() },
            shape = RoundedCornerShape(50),
            border = BorderStroke(width = 2.dp, color = Color.White),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = colorResource(id = R.color.transparent)
            ),
            contentPadding = PaddingValues(
                start = 12.dp,
                top = 12.dp,
                end = 12.dp,
                bottom = 12.dp
            )
        ) {
            // isTelcel is checked first, so when it and an EnvironmentHelper check both hold, the
            // Telcel label is shown.
            val text = if (isTelcel) {
                stringResource(R.string.button_login_telcel)
            } else if (EnvironmentHelper.isClaro() || EnvironmentHelper.isBrisatiaJornais()) {
                stringResource(R.string.button_login_activate_account)
            } else {
                ""
            }
            Text(text = text, color = Color.White, fontSize = 16.sp, letterSpacing = 0.1.sp)
        }
    }
}

@Composable
private fun DontHaveAccount(hasSignup: Boolean) {
    // Shares the hasSignup condition with SignUp, so the prompt and the link below it always
    // appear or disappear together.
    if (hasSignup) {
        Text(
            text = stringResource(id = R.string.home_login_title_dont_have_account),
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentWidth(Alignment.CenterHorizontally)
                .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 8.dp),
            color = colorResource(id = R.color.white),
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            letterSpacing = 0.1.sp
        )
    }
}

@Composable
private fun SignUp(onClickSignUp: () -> Unit, hasSignup: Boolean) {
    // The clickable is applied after wrapContentWidth and the padding, so only the centered text,
    // not the full width or the 8dp margin below it, responds to taps by calling onClickSignUp.
    if (hasSignup) {
        Text(
            text = stringResource(id = R.string.title_activity_home_signup),
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentWidth(Alignment.CenterHorizontally)
                .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 8.dp)
                .clickable {
                    onClickSignUp()
                },
            color = colorResource(id = R.color.white),
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.1.sp
        )
    }
}

@Preview
@Composable
private fun Preview() {
    AppCompatTheme {
    }
}
