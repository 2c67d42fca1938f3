/*
 * Draws a two-step mobile login screen: step 1 takes a DDD and a cellphone number, and step 2
 * takes a code with two timer texts and validate and cancel buttons. StartLoginMobilePage reads
 * the current view model values with collectAsState and passes them down as starting text. Each
 * step container keeps its own rememberSaveable field state and pushes every accepted edit back
 * through the view model update methods. The buttons only fire callbacks, so the caller must read
 * the entered values from the view model, which by then already holds them. isStep1 picks which
 * container shows its content.
 */
package br.com.brisatia.ubookapp.ui.start.loginmobile.composables

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import br.com.brisatia.ubookapp.ui.start.loginmobile.viewmodels.StartLoginMobileViewModel

import com.google.accompanist.appcompattheme.AppCompatTheme

/**
 * Both containers are always called, and each hides its own content through isVisible. Because
 * their rememberSaveable state is created before that check, text typed in a hidden step is kept
 * and reappears when the caller flips isStep1 back.
 */
@Composable
fun StartLoginMobilePage(
    viewModel: StartLoginMobileViewModel,
    isStep1: Boolean,
    onLoginClick: () -> Unit = {},
    onLoginSMSValidate: () -> Unit = {},
    onCancelClick: () -> Unit = {},
    fullTimeUntilSmsReach: String,
    timeUntilSmsReach: String,
    showTime: Boolean
) {
    Surface(
        color = colorResource(id = R.color.homeBackground)
    ) {
        // Close keyboard action
        val focusManager = LocalFocusManager.current
        // Controle orientação
        CheckOrientationCompose()
        // Remembered so the same interaction source survives recomposition; with indication =
        // null, a tap on the background clears focus and hides the keyboard without showing a
        // ripple.
        val interactionSource = remember { MutableInteractionSource() }
        Column(
            modifier = Modifier
                .clickable(interactionSource = interactionSource, indication = null) { focusManager.clearFocus() }
                .padding(horizontal = 40.dp, vertical = 0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TextTitleLogin()
            // The view model values are read through collectAsState, so a new emission recomposes
            // this page. The fields, however, only use these strings to seed their saved state the
            // first time, as the containers show.
            ContainerForStep1(
                isVisible = isStep1,
                (viewModel.loginPhoneDDD.collectAsState()).value.toString(),
                (viewModel.loginPhoneNumber.collectAsState()).value.toString(),
                updateDDD = { viewModel.dddUpdate(it) },
                updateCellPhone = { viewModel.cellPhoneUpdate(it) },
                onLoginClick = onLoginClick
            )
            // The negation of isStep1 makes the two steps mutually exclusive, so exactly one
            // container draws content in each composition.
            ContainerForStep2(
                isVisible = (isStep1 == false),
                code = (viewModel.activationCode.collectAsState()).value.toString(),
                updateCode = { viewModel.activationCodeUpdate(it) },
                fullTimeUntilSmsReach = fullTimeUntilSmsReach,
                timeUntilSmsReach = timeUntilSmsReach,
                onLoginSMSValidate = onLoginSMSValidate,
                onCancelClick = onCancelClick,
                showTime = showTime
            )
        }
    }
}

/**
 * Shows the centred bold title above both steps; wrapContentWidth inside fillMaxWidth centres the
 * text within the full row.
 */
@Composable
private fun TextTitleLogin() {
    // Title
    Text(text = stringResource(id = R.string.title_activity_home_login),
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth(Alignment.CenterHorizontally)
            .padding(start = 0.dp, top = 20.dp, end = 0.dp, bottom = 38.dp),
        style = MaterialTheme.typography.h5,
        color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
}

/**
 * Edits are held in local saved state and forwarded to the view model on each accepted change. The
 * Next button carries no values, so onLoginClick relies on those earlier updates.
 */
@Composable
private fun ContainerForStep1(
    isVisible: Boolean,
    ddd: String,
    cellPhone: String,
    updateDDD: (value: String) -> Unit,
    updateCellPhone: (value: String) -> Unit,
    onLoginClick: () -> Unit
) {
    // Keyboard action focus
    val focusManager = LocalFocusManager.current
    // Focus target for the cellphone field
    val focusRequesterPhoneTwo = FocusRequester()
    // Field state
    val dddRemember = rememberSaveable { mutableStateOf(ddd) }
    // rememberSaveable runs its initializer only once per saved entry. After that, the ddd and
    // cellPhone arguments no longer change what the fields show; only user edits do.
    val cellPhoneRemember = rememberSaveable { mutableStateOf(cellPhone) }
    // Step1
    if (isVisible) {
        Column(modifier = Modifier.padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 40.dp),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(text = stringResource(id = R.string.enterCellphone), color = Color.White, fontSize = 15.sp)
            Row(
                modifier = Modifier.padding(start = 0.dp, top = 10.dp, end = 0.dp, bottom = 50.dp),
                horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
            ) {
                // KeyboardType.Number only chooses the soft keyboard. It does not filter
                // characters, so the length checks below count any character typed or pasted.
                TextField(
                    value = dddRemember.value,
                    onValueChange = {
                        if (it.length <= 2) {
                            // An edit longer than two characters is dropped entirely rather than
                            // cut down. For example, pasting "123" into an empty field leaves it
                            // empty, and updateDDD is not called.
                            dddRemember.value = it
                            updateDDD(it)
                            // The check runs after the state is set, so focus jumps only when an
                            // edit lands on exactly two characters. Typing "1" then "11" moves
                            // focus on the second keystroke, and deleting back to one character
                            // does not move it.
                            if (dddRemember.value.length == 2) {
                                // Focus goes to the next focusable element in layout order, which
                                // here is the cellphone field placed right after in the same Row.
                                focusManager.moveFocus(FocusDirection.Next)
                            }
                        }
                    },
                    modifier = Modifier
                        .wrapContentHeight()
                        .fillMaxWidth(0.25F)
                        .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 0.dp),
                    textStyle = TextStyle(
                        color = Color(0xFF555555),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Center
                    ),
                    placeholder = { Text(text = "00") },
                    shape = RoundedCornerShape(8.dp),
                    colors = TextFieldDefaults.textFieldColors(backgroundColor = Color.White, focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent),
                    keyboardOptions = KeyboardOptions.Default.copy(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Next
                    ),
                    keyboardActions = KeyboardActions(
                        onGo = { focusManager.clearFocus() },
                        onNext = { focusManager.moveFocus(FocusDirection.Next) }),
                    singleLine = true,
                    maxLines = 1
                )
                // TextFiled Cellphone Two
                val onCellPhoneNumberValueChange = remember(cellPhoneRemember, updateCellPhone) {
                    // return@remember makes the lambda itself the remembered value. It is rebuilt
                    // only when cellPhoneRemember or updateCellPhone changes identity, so a new
                    // updateCellPhone from the caller replaces the old one.
                    return@remember { it: String ->
                        if (it.length <= 9) {
                            // Same whole-edit rule as the DDD field, with a nine-character cap: a
                            // tenth keystroke leaves both the field and the view model at nine
                            // characters.
                            cellPhoneRemember.value = it
                            updateCellPhone(it)
                        }
                    }
                }
                // ImeAction.Done ends step 1 input by clearing focus, which hides the keyboard. It
                // does not press the Next button; onLoginClick runs only from the button below.
                TextField(
                    value = cellPhoneRemember.value,
                    onValueChange = onCellPhoneNumberValueChange,
                    modifier = Modifier
                        .wrapContentHeight()
                        .focusRequester(focusRequesterPhoneTwo)
                        .padding(start = 10.dp, top = 0.dp, end = 0.dp, bottom = 0.dp),
                    textStyle = TextStyle(
                        color = Color(0xFF555555),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Center
                    ),
                    placeholder = { Text(text = "000000000") },
                    shape = RoundedCornerShape(8.dp),
                    colors = TextFieldDefaults.textFieldColors(backgroundColor = Color.White, focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent),
                    keyboardOptions = KeyboardOptions.Default.copy(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Done
                    ),
                    keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
                    singleLine = true,
                    maxLines = 1
                )
            }
            // Button next
            OutlinedButton(
                onClick = { onLoginClick() },
                border = BorderStroke(1.dp, Color.White), shape = RoundedCornerShape(50), // = 50% percent
                modifier = Modifier.fillMaxWidth(), // width Max of Parent
                colors = ButtonDefaults.buttonColors(backgroundColor = colorResource(id = R.color.transparent)), // Background
                contentPadding = PaddingValues(start = 12.dp, top = 12.dp, end = 12.dp, bottom = 12.dp),
            ) {
                // The arrow is appended after the resource lookup, so every translation of
                // nextButton gets the same suffix.
                Text(
                    modifier = Modifier.padding(0.dp),
                    text = stringResource(id = R.string.nextButton) + " ➜",
                    color = Color.White,
                )
            }
        }
    }
}

/**
 * Only the instruction text sits inside the local Column. The code field, timer row and buttons
 * are emitted straight into the caller's Column, so they take its 40.dp side padding and top
 * alignment. The code field has no length limit, unlike the step 1 fields.
 */
@Composable
private fun ContainerForStep2(
    isVisible: Boolean,
    code: String,
    updateCode: (value: String) -> Unit,
    fullTimeUntilSmsReach: String,
    timeUntilSmsReach: String,
    onLoginSMSValidate: () -> Unit,
    onCancelClick: () -> Unit,
    showTime: Boolean
) {
    // Keyboard action focus
    val focusManager = LocalFocusManager.current
    // Field state
    val codeRemember = rememberSaveable { mutableStateOf(code) }
    // Step 2
    if (isVisible) {
        // This Column holds the instruction text alone. Adding more items here would change their
        // layout, because the caller's Column would no longer place them.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(id = R.string.type_code),
                modifier = Modifier.fillMaxWidth(),
                color = Color.White, fontSize = 15.sp, textAlign = TextAlign.Center
            )
        }
        // TextFiled
        TextField(
            value = codeRemember.value,
            onValueChange = {
                codeRemember.value = it
                updateCode(it)
            },
            modifier = Modifier
                .wrapContentHeight()
                .padding(start = 20.dp, top = 10.dp, end = 20.dp, bottom = 12.dp),
            textStyle = TextStyle(
                color = Color(0xFF555555),
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center
            ),
            placeholder = { Text(text = "000000") },
            shape = RoundedCornerShape(8.dp),
            colors = TextFieldDefaults.textFieldColors(backgroundColor = Color.White, focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
            singleLine = true,
            maxLines = 1
        )
        // Time until the SMS arrives
        Row(
            modifier = Modifier
                .wrapContentHeight()
                .fillMaxWidth()
                .padding(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 20.dp),
            horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top
        ) {
            // SpaceBetween pushes the full time to the left edge and the countdown to the right.
            // When showTime is false, both are omitted, but the Row still adds its bottom padding
            // of 20.dp.
            FullTimeUntilSmsReach(fullTimeUntilSmsReach, showTime)
            TimeUntilSmsReach(timeUntilSmsReach, showTime)
        }
        // Button next
        OutlinedButton(
            onClick = { onLoginSMSValidate() },
            border = BorderStroke(1.dp, Color.White), shape = RoundedCornerShape(50), // = 50% percent
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(backgroundColor = colorResource(id = R.color.transparent)), // Background
            contentPadding = PaddingValues(start = 12.dp, top = 12.dp, end = 12.dp, bottom = 12.dp),
        ) {
            // Validation fires onLoginSMSValidate with no arguments; the code has already reached
            // the view model through updateCode on each edit.
            Text(
                modifier = Modifier.padding(0.dp),
                text = stringResource(id = R.string.next) + " ➜",
                color = Color.White,
            )
        }
        // Cancel
        OutlinedButton(
            onClick = { onCancelClick(); codeRemember.value = "" },
            border = BorderStroke(1.dp, Color.White), shape = RoundedCornerShape(50), // = 50% percent
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 0.dp, top = 40.dp, end = 0.dp, bottom = 40.dp),
            colors = ButtonDefaults.buttonColors(backgroundColor = colorResource(id = R.color.transparent)), // Background
            contentPadding = PaddingValues(start = 12.dp, top = 12.dp, end = 12.dp, bottom = 12.dp),
        ) {
            // The cancel handler calls onCancelClick first and then empties only the local field.
            // updateCode is not called, so the view model's activationCode changes only if
            // onCancelClick does so. The local reset matters because this state outlives the
            // hidden step and would otherwise show the old code on the next visit.
            Text(
                modifier = Modifier.padding(0.dp),
                text = stringResource(id = R.string.cancel),
                color = Color.White,
            )
        }
    }
}

/**
 * Shows the caller's text unchanged when isVisible is true. Nothing is emitted when it is false,
 * so the Row's SpaceBetween has nothing to place on the left.
 */
@Composable
private fun FullTimeUntilSmsReach(fullTime: String, isVisible: Boolean) {
    if (isVisible) {
        Text(
            text = fullTime,
            color = Color.White, fontSize = 12.sp
        )
    }
}

/**
 * Same visibility rule as the full-time text, so both timer texts appear or vanish together with
 * showTime.
 */
@Composable
private fun TimeUntilSmsReach(timeUntil: String, isVisible: Boolean) {
    if (isVisible) {
        Text(
            text = timeUntil,
            color = Color.White,
            fontSize = 12.sp
        )
    }
}

/**
 * FakeViewModel supplies the view model through PreviewParameter, so the preview can render
 * without a real view model instance.
 */
@Preview(showBackground = true)
@Composable
private fun Preview(@PreviewParameter(FakeViewModel::class) model: StartLoginMobileViewModel) {
    AppCompatTheme {
        // With isStep1 = true only step 1 is drawn, so the timer strings and showTime have no
        // visible effect in this preview.
        StartLoginMobilePage(
          viewModel = model,
          isStep1 = true,
          onLoginClick = {},
          onLoginSMSValidate = {},
          onCancelClick = {},
          fullTimeUntilSmsReach = "1.0",
          timeUntilSmsReach = "1.0",
          showTime = true,
        )
    }
}
