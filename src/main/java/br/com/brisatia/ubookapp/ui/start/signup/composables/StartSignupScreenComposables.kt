/*
 * Builds a sign-up screen with Jetpack Compose. StartSignUpPage stacks a logo, a title, four text
 * fields, a terms checkbox with its links, a confirm button, optional social and TelcelButton
 * controls, and an existing-customer link in one scrolling column. Each text field keeps its own
 * text state, seeded from the StartSignUp value, and passes every edit to the matching
 * StartSignUpViewModel update method, so the view model sees each keystroke. Taps on buttons and
 * links go out through lambdas the caller supplies. The Boolean flags decide colors and which
 * controls are composed.
 */
package br.com.brisatia.ubookapp.ui.start.signup.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.material.Checkbox
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Alignment.Companion.CenterHorizontally
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.ContentScale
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
import androidx.core.text.HtmlCompat
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.extensions.toComposableAnnotatedString
import br.com.brisatia.ubookapp.model.StartSignUp
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import br.com.brisatia.ubookapp.ui.start.signup.viewmodel.StartSignUpViewModel
import com.google.accompanist.appcompattheme.AppCompatTheme
import com.brisatia.helper.EnvironmentHelper

/**
 * Lays out the whole sign-up page as one vertically scrolling column whose child order is the
 * on-screen order, top to bottom. Text values reach the view model straight from each field. The
 * acceptance flag, the feature flags and every click handler are hoisted to the caller, so this
 * function holds no sign-up data of its own. It only wires parameters to the private pieces below.
 */
@Composable
fun StartSignUpPage(
    viewModel: StartSignUpViewModel,
    startSignUp: StartSignUp,
    acceptance: Boolean,
    onToggleAcceptance: () -> Unit,
    onClickUseTerms: () -> Unit,
    onClickPrivacyPolicy: () -> Unit,
    onConfirmButton: () -> Unit,
    onClickFacebookLogin: () -> Unit,
    onClickGoogleLogin: () -> Unit,
    hasFacebookLogin: Boolean,
    hasGoogleLogin: Boolean,
    isTelcel: Boolean,
    isBrisatiaKids: Boolean,
    onClickTelcelButton: () -> Unit,
    onClickAlreadyCustomerLogin: () -> Unit
) {
    // Remembered so the scroll offset survives recomposition when any field's text changes; a
    // fresh ScrollState each time would jump the page back to the top.
    val scrollState = rememberScrollState()
    // Read once here for the page-level tap handler. Each text field reads its own copy for its
    // keyboard Done action.
    val focusManager = LocalFocusManager.current

    // Called before the column is laid out, on every composition of the page.
    CheckOrientationCompose()

    // The background color follows isBrisatiaKids, matching the kids color used for the checkmark so
    // the mark reads as cut out of the page.
    Column(
        modifier = Modifier
            .background(
                color = colorResource(
                    id = if (isBrisatiaKids) R.color.kidsBackground
                    else R.color.homeBackground
                )
            )
            .fillMaxSize()
            .verticalScroll(scrollState)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) {
                // A tap on any empty part of the page takes focus away from whichever field holds
                // it. The clickable has no indication, so the tap shows no ripple, and it sits
                // before padding so the 40dp margin also counts as tappable.
                focusManager.clearFocus()
            }
            .padding(40.dp)
    ) {
        // Composes nothing unless the environment check inside AppLogo passes; otherwise the title
        // becomes the first item.
        AppLogo()
        TextTitleSignup()
        // Each field receives only the starting value from startSignUp. Later changes to
        // startSignUp do not overwrite what the user has typed, because every field keeps its own
        // remembered state.
        NicknameTextField(
            nickname = startSignUp.nickname,
            viewModel = viewModel,
        )
        EmailTextField(startSignUp.username, viewModel)
        PasswordTextField(startSignUp.password, viewModel)
        ConfirmPasswordTextField(startSignUp.passwordConfirm, viewModel)
        // acceptance only seeds the checkbox. Each tap is reported through onToggleAcceptance
        // without the new value, so the caller must flip its own copy.
        TermsAcceptance(acceptance, onToggleAcceptance, isBrisatiaKids)
        UseTerms(onClickUseTerms)
        PrivacyPolicy(onClickPrivacyPolicy)
        ConfirmButton(onConfirmButton, isBrisatiaKids)
        // The block always adds 32dp of bottom space, even when both flags are false and no label
        // or icon appears.
        SocialLoginBlock(
            onClickFacebookLogin,
            onClickGoogleLogin,
            hasFacebookLogin,
            hasGoogleLogin,
        )
        // Adds nothing, not even spacing, when isTelcel is false.
        TelcelButton(isTelcel, onClickTelcelButton)
        AlreadyCustomerLogin(onClickAlreadyCustomerLogin)
    }
}

@Composable
private fun AppLogo() {
    // The logo and its 30dp bottom padding exist only when this check returns true.
    if (EnvironmentHelper.isClaro()) {
        // fillMaxWidth followed by wrapContentWidth(CenterHorizontally) gives the image the full
        // row and then centers it at its natural width. The same pattern centers the title and the
        // links below.
        Image(
            painter = painterResource(id = R.drawable.logo_home),
            contentDescription = "contentDescription",
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentWidth(CenterHorizontally)
                .padding(bottom = 30.dp)
        )
    }
}

@Composable
private fun TextTitleSignup() {
    // The explicit fontSize and fontWeight override the values in the h5 style, so only the rest
    // of that style, such as the font family, still applies.
    Text(
        text = stringResource(R.string.title_activity_home_signup),
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth(CenterHorizontally),
        color = Color.White,
        style = MaterialTheme.typography.h5,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * A single-line field for the nickname. Its text lives in rememberSaveable state, seeded from
 * nickname on first composition and restored when the activity is recreated, for example on
 * rotation. Each edit updates that state, so the field redraws, and sends the same string to
 * signUpNicknameUpdate. An empty edit, such as deleting the last character, is forwarded as ""
 * like any other value.
 */
@Composable
private fun NicknameTextField(
    nickname: String,
    viewModel: StartSignUpViewModel
) {
    // Used only by the keyboard's Done action to drop focus once typing is finished.
    val focusManager = LocalFocusManager.current
    // The initial nickname is read only when this state is first created. A later different value
    // for the nickname parameter is ignored while the state exists.
    var nicknameRemember by rememberSaveable { mutableStateOf(nickname) }

    // value and onValueChange form a controlled field: without the local assignment in
    // onValueChange, the field would keep showing the old text even though the view model received
    // the edit.
    TextField(
        value = nicknameRemember,
        onValueChange = { updated ->
            nicknameRemember = updated
            viewModel.signUpNicknameUpdate(updated)
        },
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth()
            .padding(top = 12.dp),
        textStyle = TextStyle(
            color = Color(0xFF555555),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        ),
        placeholder = {
            Text(
                text = stringResource(id = R.string.edittext_loginscreen_user),
                textAlign = TextAlign.Center,
                style = TextStyle(
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 14.sp,
                    color = Color.Black,
                    letterSpacing = 0.1.sp
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentWidth(CenterHorizontally)
            )
        },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
        singleLine = true,
        maxLines = 1,
        shape = RoundedCornerShape(8.dp),
        colors = TextFieldDefaults.textFieldColors(
            backgroundColor = Color.White,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent
        )
    )
}

/**
 * Works like the nickname field, but edits go to signUpUsernameUpdate. The default of "" applies
 * only when a caller leaves out email; the page always passes startSignUp.username.
 */
@Composable
private fun EmailTextField(
    email: String = "",
    viewModel: StartSignUpViewModel,
) {
    val focusManager = LocalFocusManager.current
    // Held with plain remember, so the text is seeded from email when this composable enters
    // composition and kept across recompositions after that.
    var emailRemember by remember { mutableStateOf(email) }

    // Transparent focused and unfocused indicator colors remove the underline, leaving only the
    // white rounded 8dp box. The other three fields use the same settings so the four look alike.
    TextField(
        value = emailRemember,
        onValueChange = { updated ->
            emailRemember = updated
            viewModel.signUpUsernameUpdate(updated)
        },
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth()
            .padding(top = 12.dp),
        textStyle = TextStyle(
            color = Color(0xFF555555),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        ),
        placeholder = {
            Text(
                text = stringResource(id = R.string.edittext_loginscreen_user),
                textAlign = TextAlign.Center,
                style = TextStyle(
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 14.sp,
                    color = Color.Black,
                    letterSpacing = 0.1.sp
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentWidth(CenterHorizontally)
            )
        },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
        singleLine = true,
        maxLines = 1,
        shape = RoundedCornerShape(8.dp),
        colors = TextFieldDefaults.textFieldColors(
            backgroundColor = Color.White,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent
        )
    )
}

/**
 * A password field with a show/hide toggle. The text is seeded from password, kept in
 * rememberSaveable state, and sent to signUpPasswordUpdate on every edit. Visibility is separate,
 * unsaved state, so the password is masked again whenever this field is composed afresh.
 */
@Composable
private fun PasswordTextField(
    password: String = "",
    viewModel: StartSignUpViewModel,
) {
    val focusManager = LocalFocusManager.current
    var passwordRemember by rememberSaveable { mutableStateOf(password) }
    // Starts false, so the first frame always shows the text masked.
    var passwordVisibility by remember { mutableStateOf(false) }

    // Computed on every recomposition from passwordVisibility. Flipping the flag in the trailing
    // icon therefore switches masking on the next frame without any other code.
    val visualTransformation =
        if (passwordVisibility) VisualTransformation.None
        else PasswordVisualTransformation()

    // KeyboardType.Password asks the keyboard for password entry, while the visualTransformation
    // below decides what the field draws. The two are independent, so showing the text does not
    // change the keyboard type.
    TextField(
        value = passwordRemember,
        onValueChange = { updated ->
            passwordRemember = updated
            viewModel.signUpPasswordUpdate(updated)
        },
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth()
            .padding(top = 12.dp),
        textStyle = TextStyle(
            color = Color(0xFF555555),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        ),
        placeholder = {
            Text(
                text = stringResource(id = R.string.edittext_loginscreen_password),
                textAlign = TextAlign.Center,
                style = TextStyle(
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 14.sp,
                    color = Color.Black,
                    letterSpacing = 0.1.sp
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentWidth(CenterHorizontally)
            )
        },
        leadingIcon = {
            Icon(
                imageVector = Icons.Filled.Lock,
                contentDescription = null
            )
        },
        trailingIcon = {
            val image =
                if (passwordVisibility) Icons.Filled.Visibility
                else Icons.Filled.VisibilityOff
            IconButton(
                onClick = { passwordVisibility = passwordVisibility.not() }
            ) {
                // The icon shows the current state: Visibility while the text is shown and
                // VisibilityOff while it is masked. Each tap on the enclosing IconButton inverts
                // the flag.
                Icon(
                    imageVector = image,
                    contentDescription = null
                )
            }
        },
        visualTransformation = visualTransformation,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
        singleLine = true,
        maxLines = 1,
        shape = RoundedCornerShape(8.dp),
        colors = TextFieldDefaults.textFieldColors(
            backgroundColor = Color.White,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent
        )
    )
}

/**
 * Built the same way as PasswordTextField, but with separate state. Edits go to
 * signUpPasswordConfirmUpdate, and its own visibility flag means showing one password field leaves
 * the other masked. Nothing here compares the two entries; that is left to whatever reads the view
 * model.
 */
@Composable
private fun ConfirmPasswordTextField(
    confirmPassword: String = "",
    viewModel: StartSignUpViewModel,
) {

    val focusManager = LocalFocusManager.current
    // Seeded from confirmPassword on first creation and saved across recreation, the same as the
    // main password field.
    var confirmPasswordRemember by rememberSaveable { mutableStateOf(confirmPassword) }
    // A separate flag from the one in PasswordTextField, so the two toggles never affect each
    // other.
    var passwordVisibility by remember { mutableStateOf(false) }

    // Rebuilt on each recomposition, so a tap on the trailing icon switches between masked and
    // plain text on the next frame.
    val visualTransformation =
        if (passwordVisibility) VisualTransformation.None
        else PasswordVisualTransformation()

    // Uses the same placeholder string resource as the main password field.
    TextField(
        value = confirmPasswordRemember,
        onValueChange = { updated ->
            confirmPasswordRemember = updated
            viewModel.signUpPasswordConfirmUpdate(updated)
        },
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth()
            .padding(top = 12.dp),
        textStyle = TextStyle(
            color = Color(0xFF555555),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        ),
        placeholder = {
            Text(
                text = stringResource(id = R.string.edittext_loginscreen_password),
                textAlign = TextAlign.Center,
                style = TextStyle(
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 14.sp,
                    color = Color.Black,
                    letterSpacing = 0.1.sp
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentWidth(CenterHorizontally)
            )
        },
        leadingIcon = {
            Icon(
                imageVector = Icons.Filled.Lock,
                contentDescription = null
            )
        },
        trailingIcon = {
            val image =
                if (passwordVisibility) Icons.Filled.Visibility
                else Icons.Filled.VisibilityOff
            IconButton(
                onClick = { passwordVisibility = passwordVisibility.not() }
            ) {
                // Tapping the surrounding IconButton toggles only this field's passwordVisibility.
                Icon(
                    imageVector = image,
                    contentDescription = null
                )
            }
        },
        visualTransformation = visualTransformation,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
        singleLine = true,
        maxLines = 1,
        shape = RoundedCornerShape(8.dp),
        colors = TextFieldDefaults.textFieldColors(
            backgroundColor = Color.White,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent
        )
    )
}

/**
 * Puts the acceptance checkbox and its label side by side, with the label padded 4dp from the box.
 * The 18dp top and 12dp bottom padding separate this row from the last password field and from the
 * links below.
 */
@Composable
private fun TermsAcceptance(
    acceptance: Boolean,
    onToggleAcceptance: () -> Unit,
    isBrisatiaKids: Boolean
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 18.dp, bottom = 12.dp, start = 10.dp)
    ) {
        // The named arguments acceptance, onToggleAcceptance and isBrisatiaKids match only the
        // private Checkbox in this file, so this call resolves to that wrapper rather than to the
        // Material Checkbox.
        Checkbox(
            acceptance = acceptance,
            onToggleAcceptance = onToggleAcceptance,
            isBrisatiaKids = isBrisatiaKids
        )
        Text(
            modifier = Modifier.padding(start = 4.dp),
            text = stringResource(R.string.accept_terms_and_privacy_policy),
            fontSize = 12.sp,
            color = Color.White,
            letterSpacing = 0.1.sp,
        )
    }
}

/**
 * Wraps the Material Checkbox with its own checked state and colors chosen by isBrisatiaKids.
 * acceptance is read only when checkedState is first created. After that, each tap sets
 * checkedState to the value Material passes and calls onToggleAcceptance.
 */
@Composable
private fun Checkbox(
    acceptance: Boolean,
    onToggleAcceptance: () -> Unit,
    isBrisatiaKids: Boolean,
) {
    // Plain remember seeds from acceptance once, so a later change to the acceptance parameter
    // does not move the box by itself.
    var checkedState by remember { mutableStateOf(acceptance) }

    // Both branches keep a white box whether checked or not; only the checkmark color differs,
    // black normally and the kidsBackground color resource when isBrisatiaKids is true.
    val checkboxColors =
        if (isBrisatiaKids.not()) {
            CheckboxDefaults.colors(
                checkedColor = Color.White,
                uncheckedColor = Color.White,
                checkmarkColor = Color.Black
            )
        }
        else {
            CheckboxDefaults.colors(
                checkedColor = Color.White,
                uncheckedColor = Color.White,
                checkmarkColor = colorResource(id = R.color.kidsBackground)
            )
        }

    // Named arguments checked, onCheckedChange and colors match the Material Checkbox, not this
    // wrapper, so the call does not recurse.
    Checkbox(
        checked = checkedState,
        onCheckedChange = {
            onToggleAcceptance()
            checkedState = it
        },
        colors = checkboxColors
    )
}

/**
 * A centered, clickable label that runs onClickUseTerms when tapped.
 */
@Composable
private fun UseTerms(onClickUseTerms: () -> Unit) {
    // clickable comes after padding, so the 8dp bottom padding is outside the tap area. Because
    // wrapContentWidth precedes it, only the text's own width responds to taps, not the whole row.
    Text(
        text = stringResource(R.string.terms),
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth(CenterHorizontally)
            .padding(bottom = 8.dp)
            .clickable { onClickUseTerms() },
        color = colorResource(R.color.white),
        fontSize = 12.sp,
        fontWeight = FontWeight.W700,
        fontStyle = FontStyle.Normal,
        letterSpacing = 0.1.sp,
        textAlign = TextAlign.Center,
    )
}

/**
 * Same pattern as UseTerms, with the privacy-policy text, onClickPrivacyPolicy and 16dp of bottom
 * spacing before the confirm button.
 */
@Composable
private fun PrivacyPolicy(onClickPrivacyPolicy: () -> Unit) {
    Text(
        text = stringResource(R.string.privacy_policy),
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth(CenterHorizontally)
            .padding(bottom = 16.dp)
            .clickable { onClickPrivacyPolicy() },
        color = colorResource(R.color.white),
        fontSize = 12.sp,
        fontWeight = FontWeight.W700,
        fontStyle = FontStyle.Normal,
        letterSpacing = 0.1.sp,
        textAlign = TextAlign.Center,
    )
}

/**
 * Draws the confirm button in one of two styles chosen by isBrisatiaKids. Both styles call the
 * same onConfirmButton, so the caller's handling does not change with the style.
 */
@Composable
private fun ConfirmButton(
    onConfirmButton: () -> Unit,
    isBrisatiaKids: Boolean
) {
    // When isBrisatiaKids is false, this draws a filled full-width pill: RoundedCornerShape(50)
    // means 50 percent corners, so the ends are fully rounded.
    if (isBrisatiaKids.not()) {
        // wrapContentWidth comes before fillMaxWidth, so the later fillMaxWidth still stretches
        // the button across the column.
        Button(
            onClick = onConfirmButton,
            modifier =
            Modifier
                .wrapContentWidth(CenterHorizontally)
                .fillMaxWidth()
                .padding(bottom = 32.dp),
            shape = RoundedCornerShape(50),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = colorResource(R.color.buttonPressedBackgroundColor)
            ),
            contentPadding = PaddingValues(12.dp)
        ) {
            Text(
                text = stringResource(R.string.button_confirm),
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.W700,
                letterSpacing = 0.05.sp,
                style = MaterialTheme.typography.h4,
            )
        }
    }
    else {
        // A two-stop vertical gradient, first color at the top and second at the bottom, painted
        // by the Box inside the button.
        val gradient = Brush.verticalGradient(
            colors = listOf(
                Color(0xFFFFD76C),
                Color(0xFFFBBD07)
            )
        )
        // The kids style sets only bottom padding on the button, without fillMaxWidth. Its
        // transparent background lets the gradient Box supply the fill, and the pill shape clips
        // that Box.
        OutlinedButton(
            onClick = onConfirmButton,
            modifier = Modifier.padding(bottom = 32.dp),
            shape = RoundedCornerShape(50),
            border = BorderStroke(2.dp, Color(0xFFDB9600)), // Outline
            colors = ButtonDefaults.buttonColors(
                backgroundColor = Color.Transparent
            ),
            contentPadding = PaddingValues(0.dp), // padding interno será do Box
            elevation = ButtonDefaults.elevation(
                defaultElevation = 4.dp,
                pressedElevation = 6.dp,
                disabledElevation = 0.dp
            )
        ) {
            // The Box carries both the gradient and the padding, so the colored area covers the
            // whole button face, with the text centered inside it.
            Box(
                modifier = Modifier
                    .background(gradient)
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                contentAlignment = Alignment.Center
            ) {
                // A shadow in the outline color, offset by half a pixel and blurred over 8 pixels,
                // sets the white label off from the light gradient.
                Text(
                    text = stringResource(R.string.button_confirm),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W700,
                    letterSpacing = 0.05.sp,
                    style = MaterialTheme.typography.h4.copy(
                        shadow = Shadow(
                            color = Color(0xFFDB9600),
                            offset = Offset(0.5f, 0.5f),
                            blurRadius = 8f
                        )
                    )
                )
            }
        }
    }
}

/**
 * Shows a label and up to two provider buttons, centered. Each button appears only when its flag
 * is true and calls its own lambda. For example, hasFacebookLogin true and hasGoogleLogin false
 * yields the label and one icon. Both false yields an empty Row and only the 32dp bottom spacing.
 */
@Composable
private fun SocialLoginBlock(
    onClickFacebookLogin: () -> Unit,
    onClickGoogleLogin: () -> Unit,
    hasFacebookLogin: Boolean,
    hasGoogleLogin: Boolean
){
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The label appears when at least one provider is on, so it never sits above an empty row
        // of icons.
        if (hasFacebookLogin || hasGoogleLogin) {
            Text(
                modifier = Modifier.padding(bottom = 14.dp),
                text = "ou cadastre com",
                color = Color.White,
                letterSpacing = 0.1.sp,
            )
        }

        // spacedBy(18dp) puts space only between items, so a single icon gets no extra gap.
        Row(
            horizontalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            if (hasFacebookLogin) {
                // IconButton gives the image a tappable area and calls onClickFacebookLogin
                // directly.
                IconButton(
                    onClick = onClickFacebookLogin
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_facebook),
                        contentDescription = "My Icon",
                        alignment = Alignment.Center
                    )
                }
            }

            // Checked separately from the Facebook flag, so either icon can appear alone or both
            // can appear together.
            if (hasGoogleLogin) {
                // Calls onClickGoogleLogin; the drawable is set the same way as the Facebook one.
                IconButton(
                    onClick = onClickGoogleLogin
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_google),
                        contentDescription = "My Icon",
                        alignment = Alignment.Center
                    )
                }
            }
        }
    }
}

/**
 * An outlined full-width pill holding an image, shown only when isTelcel is true. Its 24dp bottom
 * padding is part of the button, so no space is left when the flag is false.
 */
@Composable
private fun TelcelButton(
    isTelcel: Boolean,
    onClickTelcelButton: () -> Unit
) {
    if (isTelcel) {
        // A white 2dp border on a transparent background keeps the page background visible inside
        // the outline.
        OutlinedButton(
            onClick = onClickTelcelButton,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 24.dp),
            shape = RoundedCornerShape(50),
            border = BorderStroke(2.dp, Color.White),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = colorResource(R.color.transparent)
            ),
            contentPadding = PaddingValues(12.dp)
        ) {
            // ContentScale.FillWidth scales the image to the button's inner width, inside the 12dp
            // content padding, and keeps its aspect ratio.
            Image(
                painter = painterResource(R.drawable.logo_cliente_telcel),
                contentDescription = stringResource(R.string.content_desc_app_logo),
                contentScale = ContentScale.FillWidth,
                modifier = Modifier.wrapContentHeight()
            )
        }
    }

}

/**
 * Renders a string resource that contains HTML markup as styled, clickable text. The whole Text is
 * the tap target, so any tap on it calls onClickAlreadyCustomerLogin, whatever part of the text is
 * touched.
 */
@Composable
private fun AlreadyCustomerLogin(onClickAlreadyCustomerLogin: () -> Unit) {
    // FROM_HTML_MODE_COMPACT parses the resource into a Spanned with tags turned into spans. This
    // runs on every composition of this function.
    val spannedFaq =
        HtmlCompat.fromHtml(
            stringResource(R.string.button_already_customer),
            HtmlCompat.FROM_HTML_MODE_COMPACT,
        )
    // The extension from this project's extensions package converts the Spanned into an
    // AnnotatedString, because Compose Text cannot take an Android Spanned directly.
    val annotatedString = spannedFaq.toComposableAnnotatedString()

    // color, fontSize and fontWeight set the base style, and styles carried in the AnnotatedString
    // apply on top of them for their own ranges.
    Text(
        text = annotatedString,
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth(CenterHorizontally)
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .clickable { onClickAlreadyCustomerLogin() },
        color = colorResource(R.color.white),
        fontSize = 16.sp,
        fontWeight = FontWeight.W400,
        textAlign = TextAlign.Center,
    )
}

@Composable
@Preview(showSystemUi = true)
private fun Preview() {
    AppCompatTheme {
    }
}
