/*
 * Builds the email completion screen in Compose: a scaffold whose top bar holds a close icon and
 * the logo, and whose scrollable body holds a title, an email field and a confirm button. The
 * close and confirm callbacks pass down unchanged from the page to the leaf composables, so the
 * screen does no navigation itself. The email field keeps its own saveable text and also pushes
 * every edit into the view model's email flow. Tapping empty space in the body clears keyboard
 * focus.
 */
package br.com.brisatia.ubookapp.ui.start.completeregistration.composables

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.RowScope

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import br.com.brisatia.ubookapp.ui.start.completeregistration.viewmodels.StartCompleteRegistrationViewModel

//region Complete Registration Compose
@Composable
fun StartCompleteRegistrationPage(
    viewModel: StartCompleteRegistrationViewModel,
    onConfirmButton: () -> Unit = {},
    onClickClose: () -> Unit = {}
) {
    // Runs before the scaffold on each composition of the page; the preview entry point skips it.
    CheckOrientationCompose()

    CompleteRegistrationScaffold(
        viewModel = viewModel,
        onConfirmButton = onConfirmButton,
        onClickClose = onClickClose,
    )
}

@Composable
fun CompleteRegistrationScaffold(
    viewModel: StartCompleteRegistrationViewModel,
    onConfirmButton: () -> Unit,
    onClickClose: () -> Unit,
) {
    Scaffold(
        content = {
            CompleteRegistrationBody(
                viewModel = viewModel,
                onConfirmButton = onConfirmButton,
            )
        },
        backgroundColor = colorResource(id = R.color.homeBackground),
        topBar = {
            RegistrationBar(
                onClickClose = onClickClose
            )
        },
    )
}

//region Top App Bar - Logo
@Composable
fun RegistrationBar(onClickClose: () -> Unit) {
    // Box stacks both icons in one area: the close icon sits at the top start with a 12 dp inset,
    // and the logo spans the full width. The padding gives 18 dp above and below and none at the
    // sides.
    Box(
        modifier = Modifier.padding(0.dp, 18.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = stringResource(id = R.string.accessibility_back_button),
            tint = Color.White,
            modifier = Modifier
                .padding(start = 12.dp)
                .clickable(onClick = onClickClose),
        )

        // Declared after the close icon, so it is drawn over it; it has no click handler, so it
        // does not take taps away from the close icon.
        Icon(
            painter = painterResource(id = R.drawable.ic_logo_company),
            contentDescription = "Bookvale",
            modifier = Modifier.fillMaxWidth(),
            tint = Color.White,
        )
    }
}
//endregion

@Composable
fun CompleteRegistrationBody(
    viewModel: StartCompleteRegistrationViewModel,
    onConfirmButton: () -> Unit,
) {
    val scrollState = rememberScrollState()
    val focusManager = LocalFocusManager.current
    // The full-screen Surface is clickable with no ripple, so a tap anywhere outside the field
    // clears focus; the interaction source is remembered so one instance survives recompositions.
    Surface(
        Modifier
            .fillMaxSize()
            .clickable(indication = null, interactionSource = remember {
                MutableInteractionSource()
            }, onClick = { focusManager.clearFocus() }),
        color = Color.Transparent,
    ) {
        // Padding comes after verticalScroll, so the 40 dp side padding is part of the scrolled
        // content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(horizontal = 40.dp, vertical = 0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // No spacing arrangement is set; the gaps come from each child's own padding: 18 dp
            // above the title, 32 dp above and 18 dp below the field, and 32 dp below the button.
            TextTitleMessage()
            EmailTextField(viewModel)
            ConfirmButton(onConfirmButton)
        }
    }
}

@Composable
fun TextTitleMessage() {
    // fillMaxWidth then wrapContentWidth centers a line narrower than the column, and
    // TextAlign.Center centers wrapped lines; the explicit 18 sp bold settings override the h5
    // style.
    Text(
        text = stringResource(id = R.string.subtitle_activity_home_complete_register),
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth(Alignment.CenterHorizontally)
            .padding(0.dp, 18.dp, 0.dp, 0.dp),
        color = Color.White,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.h5,
    )
}

@Composable
private fun EmailTextField(viewModel: StartCompleteRegistrationViewModel) {
    // A null email in the flow becomes an empty string, so the field never gets null.
    val email = viewModel.email.collectAsState().value ?: ""
    // The initializer runs only on first composition or state restore, so later emissions of the
    // flow do not replace the text the user sees.
    val valueEditText = rememberSaveable { mutableStateOf(email) }
    val focusManager = LocalFocusManager.current
    val keyboardType = KeyboardOptions(keyboardType = KeyboardType.Email)
    val keyboardAction = KeyboardActions(onDone = {
        focusManager.clearFocus()
    })
    // Each keystroke updates the local state that drives the display, then copies the same text
    // into the view model.
    TextField(
        value = valueEditText.value,
        onValueChange = {
            valueEditText.value = it
            viewModel.emailUpdate(it)
        },
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth()
            .padding(top = 32.dp, bottom = 18.dp),
        textStyle = TextStyle(
            color = Color(0xFF555555),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
        ),
        placeholder = {
            Text(
                text = stringResource(id = R.string.hint_email),
                color = colorResource(id = R.color.hintNormalColorText)
            )
        },
        keyboardOptions = keyboardType,
        keyboardActions = keyboardAction,
        singleLine = true,
        maxLines = 1,
        shape = RoundedCornerShape(8.dp),
        colors = TextFieldDefaults.textFieldColors(
            backgroundColor = Color.White,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
        )
    )
}

@Composable
private fun ConfirmButton(onConfirmButton: () -> Unit) {
    // fillMaxWidth after wrapContentWidth makes the button full width; RoundedCornerShape(50) is a
    // percentage, so a 48 dp tall button gets 24 dp corners, a pill shape.
    Button(
        onClick = onConfirmButton,
        modifier = Modifier
            .wrapContentWidth(Alignment.CenterHorizontally)
            .fillMaxWidth()
            .padding(0.dp, 0.dp, 0.dp, 32.dp),
        shape = RoundedCornerShape(50),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = colorResource(id = R.color.buttonPressedBackgroundColor)
        ),
        contentPadding = PaddingValues(12.dp)
    ) {
        Text(
            text = stringResource(id = R.string.button_confirm),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            softWrap = true,
            style = MaterialTheme.typography.h6,
        )
    }
}
//endregion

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
    // Declared on RowScope, so it can only be called inside a Row-scoped lambda such as a Button's
    // content; unlike ConfirmButton's text it is bold, with 0.1 sp spacing and no style.
    Text(
        text = stringResource(id = R.string.button_confirm),
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 0.1.sp
    )
}

// region Preview Code
@Composable
fun StartCompleteRegistrationPagePreview(
    @PreviewParameter(FakeViewModel::class) viewModel: StartCompleteRegistrationViewModel,
    onConfirmButton: () -> Unit = {},
    onClickClose: () -> Unit = {}
) {
    // Renders the scaffold directly, with the view model supplied by FakeViewModel.
    CompleteRegistrationScaffold(
        viewModel = viewModel,
        onConfirmButton = onConfirmButton,
        onClickClose = onClickClose,
    )
}
// endregion
