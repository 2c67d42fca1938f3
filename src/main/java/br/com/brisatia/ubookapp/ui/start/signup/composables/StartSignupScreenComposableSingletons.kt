/*
 * Holds the signup screen's composable slot content as ready-made lambdas: centered hint texts in
 * one shared hint color, white button labels, 45 dp login images, and a preview of the whole page.
 * Each lambda is a val of a Kotlin object, so it is built once on first access and the same
 * instance is handed to every caller. The preview ties them together by rendering StartSignUpPage
 * with a new view model, an empty model and no-op callbacks.
 */
package br.com.brisatia.ubookapp.ui.start.signup.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.model.StartSignUp
import br.com.brisatia.ubookapp.ui.start.signup.viewmodel.StartSignUpViewModel

/**
 * Being an object, its properties are initialized together the first time any one of them is read,
 * and they live for the rest of the process.
 */
object StartSignupScreenComposableSingletons {
    /**
     * Only this hint sets maxLines to 1, so a long nickname label is cut to one line while the
     * other hints may wrap.
     */
    internal val nicknameHint: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.nickname),
            modifier = Modifier.fillMaxWidth(),
            color = colorResource(id = R.color.homeEditTextHintColor),
            fontSize = 16.sp,
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
    }

    /**
     * Same size, color and centering as the nickname hint, but with no line limit.
     */
    internal val usernameHint: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.signup_username),
            modifier = Modifier.fillMaxWidth(),
            color = colorResource(id = R.color.homeEditTextHintColor),
            fontSize = 16.sp,
            textAlign = TextAlign.Center,
        )
    }

    internal val passwordHint: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.password),
            modifier = Modifier.fillMaxWidth(),
            color = colorResource(id = R.color.homeEditTextHintColor),
            fontSize = 16.sp,
            textAlign = TextAlign.Center,
        )
    }

    // Only references the filled icon set; nothing is drawn.
    internal val passwordIcon: @Composable () -> Unit = {
        Icons.Filled
    }

    internal val passwordConfirmHint: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.password_confirm),
            modifier = Modifier.fillMaxWidth(),
            color = colorResource(id = R.color.homeEditTextHintColor),
            fontSize = 16.sp,
            textAlign = TextAlign.Center,
        )
    }

    // Only references the filled icon set; nothing is drawn.
    internal val passwordConfirmIcon: @Composable () -> Unit = {
        Icons.Filled
    }

    /**
     * The RowScope receiver lets this lambda fill a slot whose content is laid out in a row; the
     * label is white, bold and slightly letter-spaced.
     */
    internal val confirmButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.button_confirm),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.1.sp,
        )
    }

    /**
     * Draws the drawable at a fixed 45 by 45 dp square regardless of the image's own size.
     */
    internal val facebookLoginIcon: @Composable () -> Unit = {
        Image(
            painter = painterResource(id = R.drawable.ic_login_facebook),
            contentDescription = "contentDescription",
            modifier = Modifier.size(45.dp),
        )
    }

    internal val googleLoginIcon: @Composable () -> Unit = {
        Image(
            painter = painterResource(id = R.drawable.ic_login_google),
            contentDescription = "contentDescription",
            modifier = Modifier.size(45.dp),
        )
    }

    /**
     * Styled like confirmButtonContent except that it keeps the default font weight instead of
     * bold.
     */
    internal val telcelButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.button_login_telcel),
            color = Color.White,
            fontSize = 16.sp,
            letterSpacing = 0.1.sp,
        )
    }

    /**
     * Arguments are positional, so they must stay in StartSignUpPage's parameter order; each run
     * builds a new StartSignUpViewModel and a StartSignUp made of four empty strings.
     */
    internal val startSignUpPagePreview: @Composable () -> Unit = {
        StartSignUpPage(
            StartSignUpViewModel(),
            StartSignUp("", "", "", ""),
            false,
            { },
            { },
            { },
            { },
            { },
            { },
            true,
            true,
            true,
            false,
            { },
            { },
        )
    }
}
