/*
 * Holds ready-made composable lambdas for the start login screen: the username and password hints,
 * the login button label, the Facebook and Google icons, and a preview of the whole page. Each one
 * is a val on an object, so every caller shares the same lambda instance. Callers pass these
 * lambdas into slots such as a field hint, a button body or an icon.
 */
package br.com.brisatia.ubookapp.ui.start.login.composables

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
import br.com.brisatia.ubookapp.ui.start.login.viewmodels.StartLoginViewModel
import br.com.brisatia.ubookapp.utils.EnvironmentUtil

internal object ComposableSingletonsStartLoginComposable {
    // Username field hint; the text depends on whether login accepts only an e-mail.
    val usernameHint: @Composable () -> Unit = {
        if (EnvironmentUtil.loginHasOnlyEmailHint()) {
            // The condition is read on each composition, so the hint follows EnvironmentUtil at
            // that moment. Both branches share the same color, size and centring, and differ only
            // in the string.
            Text(
                stringResource(id = R.string.hint_login_username_only_email),
                modifier = Modifier.fillMaxWidth(),
                color = colorResource(id = R.color.homeEditTextHintColor),
                fontSize = 16.sp,
                textAlign = TextAlign.Center
            )
        } else {
            Text(
                stringResource(id = R.string.hint_login_username),
                modifier = Modifier.fillMaxWidth(),
                color = colorResource(id = R.color.homeEditTextHintColor),
                fontSize = 16.sp,
                textAlign = TextAlign.Center
            )
        }
    }

    /**
     * Uses the same grey, 16sp, full-width centred style as the username hint, so both fields look
     * alike.
     */
    val passwordHint: @Composable () -> Unit = {
        Text(
            stringResource(id = R.string.password),
            modifier = Modifier.fillMaxWidth(),
            color = colorResource(id = R.color.homeEditTextHintColor),
            fontSize = 16.sp,
            textAlign = TextAlign.Center
        )
    }

    // Only touches Icons.Filled and draws nothing.
    val emptyIcon: @Composable () -> Unit = {
        Icons.Filled
    }

    /**
     * The RowScope receiver lets this fill a Row-based slot such as a button's content. The label
     * is drawn in white so it shows on the button's fill.
     */
    val loginButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(id = R.string.button_login),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.1.sp
        )
    }

    /**
     * Drawn at a fixed 45dp square.
     */
    val facebookLoginIcon: @Composable () -> Unit = {
        Image(
            painterResource(id = R.drawable.ic_login_facebook),
            contentDescription = "contentDescription",
            modifier = Modifier.size(45.dp)
        )
    }

    /**
     * Uses the same 45dp size as the Facebook icon so the two line up.
     */
    val googleLoginIcon: @Composable () -> Unit = {
        Image(
            painterResource(id = R.drawable.ic_login_google),
            contentDescription = "contentDescription",
            modifier = Modifier.size(45.dp)
        )
    }

    /**
     * Builds the page with a new StartLoginViewModel, empty lambdas for every callback, and fixed
     * boolean flags (four true, one false).
     */
    val startLoginPagePreview: @Composable () -> Unit = {
        StartLoginPage(
            StartLoginViewModel(),
            {},
            {},
            {},
            {},
            true,
            true,
            true,
            true,
            false,
            {},
            {}
        )
    }
}
