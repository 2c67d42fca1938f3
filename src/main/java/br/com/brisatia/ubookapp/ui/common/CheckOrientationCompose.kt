/*
 * Composable that, after every composition, sets the hosting activity's requested orientation to
 * portrait or landscape, following EnvironmentUtil.forcePortraitScreenOrientation.
 */
package br.com.brisatia.ubookapp.ui.common

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext

import br.com.brisatia.ubookapp.utils.EnvironmentUtil

/**
 * The Compose form of BaseActivity.checkOrientation: locks the hosting activity in portrait or
 * landscape, as EnvironmentUtil asks. It runs again whenever the configuration's orientation
 * changes, so a rotation is turned back.
 */
@Composable
fun CheckOrientationCompose() {
    val context = LocalContext.current
    val orientation = LocalConfiguration.current.orientation

    SideEffect {
        // When no activity is found up the context chain, nothing is set.
        val activity = context.findActivity() ?: return@SideEffect
        val wanted = if (EnvironmentUtil.forcePortraitScreenOrientation) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        // Assigns only on a real difference, because setting requestedOrientation can rotate the
        // activity and so start another composition.
        if (activity.requestedOrientation != wanted) {
            activity.requestedOrientation = wanted
        }
    }
}

/**
 * Follows ContextWrapper base contexts until it reaches an Activity, and returns null if the chain
 * ends on anything else; tailrec turns the recursion into a loop.
 */
private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
