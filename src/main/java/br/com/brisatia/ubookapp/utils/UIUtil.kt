/*
 * Stateless helpers shared across the app's screens: they build and show dialogs, style system
 * bars and toolbars, convert between dp and pixels, tint drawables, format durations and colors,
 * and query accessibility. The dialog helpers all chain setters on CustomDialog or
 * SimpleBlackDialog builders, finish with show(), and forward each button click to an optional
 * caller lambda. The progress and rating dialogs are the only shared state: each is stored on
 * Application.instance.appData, so a new one first hides or dismisses the one already stored
 * there. Most helpers return early on a null Context, Activity or View; the dialog helpers that
 * take a nullable Context instead use !! and throw on null.
 */
package br.com.brisatia.ubookapp.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Looper
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.widget.CompoundButtonCompat
import androidx.viewpager2.adapter.FragmentStateAdapter

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.dialog.CustomDialog
import br.com.brisatia.ubookapp.dialog.SimpleBlackDialog
import br.com.brisatia.ubookapp.ui.dialog.RatingDialog
import br.com.brisatia.ubookapp.ui.product.details.adapters.ProductDetailsTabAdapter

import com.cioccarellia.kite.Kite
import com.brisatia.domain.ProductChapter
import com.brisatia.systemservice.ProductSystemServiceGetPodcastInfoByCatalogIdData
import com.brisatia.util.Logger

import java.util.Locale
import java.util.Random

@Suppress("TooManyFunctions")
object UIUtil {
    /**
     * Reads the system-wide display metrics from Resources.getSystem(), not those of a particular
     * Activity or window, so no Context is needed.
     */
    fun getScreenWidth(): Float = Resources.getSystem().displayMetrics.widthPixels.toFloat()
    /**
     * Pixel width divided by the density scale; e.g. 1080 px at density 3.0 gives 360 dp.
     */
    fun getScreenWidthInDp(): Float = getScreenWidth() / Resources.getSystem().displayMetrics.density
    fun getScreenHeight(): Float = Resources.getSystem().displayMetrics.heightPixels.toFloat()
    /**
     * Compares thread identity with the main looper's thread; used only by checkThread to label
     * log lines.
     */
    private fun isOnMainThread(): Boolean = (Looper.getMainLooper().thread === Thread.currentThread())

    fun showDoubleChoiceAlert(
        context: Context?,
        message: String?,
        title: String?,
        positiveButtonName: String?,
        negativeButtonName: String?,
        selectedOk: (() -> Unit)? = null,
        selectedNo: (() -> Unit)? = null
    ) {
        // The !! throws a NullPointerException on a null context before any dialog is built. Both
        // buttons use the info color, and a cancelable dialog can close with neither callback run.
        CustomDialog.InfoDialog(context!!)
            .setTitle(title)
            .setMessage(message)
            .setColoredCircle(R.color.dialogInfoBackgroundColor)
            .setDialogIconAndColor(
                R.drawable.ic_dialog_info,
                R.color.white,
                R.string.accessibility_uiutil_info
            )
            .setDialogCancelable(true)
            .setDialogBodyBackgroundColor(R.color.white)
            .setPositiveButtonText(positiveButtonName)
            .setPositiveButtonBackgroundColor(R.color.dialogInfoBackgroundColor)
            .setPositiveButtonTextColor(R.color.white)
            .setNegativeButtonText(negativeButtonName)
            .setNegativeButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
            .setNegativeButtonTextColor(R.color.white)
            .setPositiveButtonClick {
                // Runs only if a callback was given; with none, the click just reaches whatever
                // the dialog itself does on click.
                selectedOk?.invoke()
            }
            .setNegativeButtonClick {
                selectedNo?.invoke()
            }
            .show()
    }

    fun showMoreInfoMessage(
        context: Context,
        data: ProductSystemServiceGetPodcastInfoByCatalogIdData
    ) {
        // The title is a literal string rather than a resource, while the three labels come from
        // string resources and each is bolded and followed by the matching podcastInfo field.
        SimpleBlackDialog.InfoDialog(context)
            .setTitle("Informações")
            .setMessageFromHtml(
                "<br><b>${Kite.string.get(R.string.product_details_activity_copyright)}</b> ${data.podcastInfo.copyright}" +
                    "<br><br><b>${Kite.string.get(R.string.product_details_activity_author)}</b> ${data.podcastInfo.author}" +
                    "<br><br><b>${Kite.string.get(R.string.product_details_activity_link)}</b> ${data.podcastInfo.link}<br><br>"
            )
            .setDialogCancelable(true)
            .show()
    }

    fun showDoubleChoiceAlertMessage(
        context: Context,
        message: String?,
        title: String,
        positiveButtonName: String?,
        negativeButtonName: String?,
        selectedOk: (() -> Unit)? = null,
        selectedNo: (() -> Unit)? = null
    ) {
        // A dark alert whose message text size depends on whether a title is shown.
        SimpleBlackDialog.AlertDialog(context)
            .setTitle(title)
            .setMessage(message)
            .setSizeMessage(
                if (title == "") {
                    convertPixelsToDp(
                        context,
                        context.resources.getDimensionPixelSize(R.dimen.dialog_text_message_size18).toFloat()
                    )
                } else {
                    convertPixelsToDp(
                        context,
                        context.resources.getDimensionPixelSize(R.dimen.dialog_text_message_size14)
                            .toFloat()
                    )
                }
            )
            .setDialogCancelable(true)
            .setDialogMessage(true)
            .setPositiveButtonText(positiveButtonName)
            .setPositiveButtonTextColor(R.color.white)
            .setNegativeButtonText(negativeButtonName)
            .setNegativeButtonTextColor(R.color.white)
            .setPositiveButtonClick {
                selectedOk?.invoke()
            }
            .setNegativeButtonClick {
                selectedNo?.invoke()
            }
            .show()
    }

    fun showDoubleChoiceAlertSimpleWithoutMessage(
        context: Context?,
        message: String?,
        title: String?,
        positiveButtonName: String?,
        negativeButtonName: String?,
        selectedOk: (() -> Unit)? = null,
        selectedNo: (() -> Unit)? = null
    ) {
        // Same builder chain as showDoubleChoiceAlertMessage without the message size, so the
        // dialog's own default size applies; the !! throws on a null context.
        SimpleBlackDialog.AlertDialog(context!!)
            .setTitle(title)
            .setMessage(message)
            .setDialogCancelable(true)
            .setDialogMessage(true)
            .setPositiveButtonText(positiveButtonName)
            .setPositiveButtonTextColor(R.color.white)
            .setNegativeButtonText(negativeButtonName)
            .setNegativeButtonTextColor(R.color.white)
            .setPositiveButtonClick {
                selectedOk?.invoke()
            }
            .setNegativeButtonClick {
                selectedNo?.invoke()
            }
            .show()
    }

    fun showSingleChoiceAlert(
        context: Context?,
        message: String?,
        title: String?,
        positiveButtonName: String?,
        selectedOk: (() -> Unit)? = null
    ) {
        // One-button info dialog; cancelable, so the user may close it without the callback
        // running.
        CustomDialog.InfoDialog(context!!)
            .setTitle(title)
            .setMessage(message)
            .setColoredCircle(R.color.dialogInfoBackgroundColor)
            .setDialogIconAndColor(
                R.drawable.ic_dialog_info,
                R.color.white,
                R.string.accessibility_uiutil_alert
            )
            .setDialogCancelable(true)
            .setDialogBodyBackgroundColor(R.color.white)
            .setPositiveButtonText(positiveButtonName)
            .setPositiveButtonBackgroundColor(R.color.dialogInfoBackgroundColor)
            .setPositiveButtonTextColor(R.color.white)
            .setPositiveButtonClick {
                selectedOk?.invoke()
            }
            .show()
    }

    fun showUpgradeRequiredAlert(
        context: Context?,
        message: String?,
        title: String?,
        positiveButtonName: String?,
        selectedOk: (() -> Unit)? = null
    ) {
        // Unlike showSingleChoiceAlert this dialog is not cancelable, so the positive button is
        // the only way to close it and reach selectedOk.
        CustomDialog.InfoDialog(context!!)
            .setTitle(title)
            .setMessage(message)
            .setColoredCircle(R.color.dialogInfoBackgroundColor)
            .setDialogIconAndColor(
                R.drawable.ic_dialog_info,
                R.color.white,
                R.string.accessibility_uiutil_alert
            )
            .setDialogCancelable(false)
            .setDialogBodyBackgroundColor(R.color.white)
            .setPositiveButtonText(positiveButtonName)
            .setPositiveButtonBackgroundColor(R.color.dialogInfoBackgroundColor)
            .setPositiveButtonTextColor(R.color.white)
            .setPositiveButtonClick {
                selectedOk?.invoke()
            }
            .show()
    }

    @JvmStatic
    fun showErrorDialog(
        context: Context,
        title: String?,
        message: String?,
        selectedOk: (() -> Unit)? = null
    ) {
        // The single error button gets the OK text from resources; the error color is used for
        // both the circle and the button.
        CustomDialog.ErrorDialog(context)
            .setTitle(title)
            .setMessage(message)
            .setColoredCircle(R.color.dialogErrorBackgroundColor)
            .setDialogIconAndColor(
                R.drawable.ic_dialog_info,
                R.color.white,
                R.string.accessibility_uiutil_error
            )
            .setDialogCancelable(true)
            .setButtonText(Kite.string.get(R.string.dialog_ok_button))
            .setDialogBodyBackgroundColor(R.color.white)
            .setButtonBackgroundColor(R.color.dialogErrorBackgroundColor)
            .setButtonText(Kite.string.get(R.string.dialog_ok_button))
            .setErrorButtonClick {
                selectedOk?.invoke()
            }
            .show()
    }

    @JvmStatic
    fun showUpgradePlanDialog(
        context: Context,
        title: String?,
        message: String?,
        selectedOk: (() -> Unit)? = null
    ) {
        // Reuses the error dialog layout but with the deep orange color, the upgrade-plan icon and
        // the upgrade-subscription button label.
        CustomDialog.ErrorDialog(context)
            .setTitle(title)
            .setMessage(message)
            .setColoredCircle(R.color.deep_orange_500)
            .setDialogIconAndColor(
                R.drawable.ic_upgrade_plan,
                R.color.white,
                R.string.accessibility_uiutil_info
            )
            .setDialogCancelable(true)
            .setDialogBodyBackgroundColor(R.color.white)
            .setButtonBackgroundColor(R.color.deep_orange_500)
            .setButtonText(Kite.string.get(R.string.button_upgrade_subscription))
            .setErrorButtonClick {
                selectedOk?.invoke()
            }
            .show()
    }

    fun showSuccessDialog(
        context: Context,
        title: String?,
        message: String?,
        isCancelable: Boolean = true,
        selectedOK: (() -> Unit)? = null
    ) {
        // isCancelable defaults to true; pass false when the caller needs selectedOK to be the
        // only way out.
        CustomDialog.SuccessDialog(context)
            .setTitle(title)
            .setMessage(message)
            .setColoredCircle(R.color.dialogSuccessBackgroundColor)
            .setDialogIconAndColor(
                R.drawable.ic_dialog_success,
                R.color.white,
                R.string.accessibility_uiutil_success
            )
            .setDialogCancelable(isCancelable)
            .setDialogBodyBackgroundColor(R.color.white)
            .setPositiveButtonbackgroundColor(R.color.dialogSuccessBackgroundColor)
            .setPositiveButtonTextColor(R.color.white)
            .setDoneButtonText(Kite.string.get(R.string.dialog_ok_button))
            .setDoneButtonClick {
                selectedOK?.invoke()
            }
            .show()
    }

    @JvmStatic
    fun hideProgressDialog() {
        // The !! throws if Application.instance or its appData is null. The stored dialog is only
        // hidden, not dismissed, and stays referenced until showProgressDialog replaces it.
        if (Application.instance?.appData!!.progressDialog != null) {
            Application.instance?.appData!!.progressDialog!!.hide()
        }
    }

    /**
     * Show Progress dialog
     *
     * @param context
     */
    fun showProgressDialog(context: Context?, title: String?, message: String?, update: Boolean) {
        if (context == null) {
            return
        }

        /* Update message into ProgressDialog */
        if (update) {
            if (Application.instance?.appData!!.progressDialog != null
            ) Application.instance?.appData!!.progressDialog!!.setTitle(
                title
            )
            if (Application?.instance?.appData!!.progressDialog != null
            ) Application.instance?.appData!!.progressDialog!!.setMessage(
                message
            )
        } else {
            // Hides the previous dialog first so that at most one progress dialog is visible
            // before the reference is overwritten below.
            hideProgressDialog()
            val progressDialog = CustomDialog.CustomProgressDialog(context)
            progressDialog
                .setDialogBodyBackgroundColor(R.color.white)
                .setTitle(title)
                .setMessage(message)
                .setProgressBarColor(R.color.white)
                .setColoredCircle(R.color.colorPrimary)
                .setDialogCancelable(false)
                .show()

            // Stored so that hideProgressDialog and later update calls can reach this instance.
            Application?.instance?.appData!!.progressDialog = progressDialog
        }
    }

    @JvmStatic
    fun showProgressDialog(context: Context?) {
        if (context == null) {
            return
        }

        // Uses the default title and processing text and always creates a new dialog, since update
        // is false.
        showProgressDialog(
            context,
            Kite.string.get(R.string.dialog_title),
            Kite.string.get(R.string.dialog_progress_processing),
            false
        )
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp      A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent px equivalent to dp depending on device density
     */
    fun convertDpToPixel(context: Context?, dp: Float): Float {
        return if (context != null) {
            val resources = context.resources
            val metrics = resources.displayMetrics
            // DENSITY_DEFAULT is 160, so the factor is densityDpi / 160; e.g. 10 dp at 480 dpi
            // gives 10 * 3 = 30 px. A null context yields 0.
            dp * (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
        } else {
            0F
        }
    }

    fun convertPixelsToDp(context: Context?, px: Float): Float {
        return if (context != null) {
            val resources = context.resources
            val metrics = resources.displayMetrics
            // Inverse of convertDpToPixel; e.g. 30 px at 480 dpi gives 10 dp, and a null context
            // yields 0.
            px / (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
        } else {
            0F
        }
    }

    /**
     * Returns early without changes if activity, view or window is null. The view is handed to
     * WindowInsetsControllerCompat only when hideToolbar is true.
     */
    fun setStatusBarConfiguration(activity: Activity?, view: View?, hideToolbar: Boolean) {
        if (activity == null) {
            return
        }

        if (view == null) {
            return
        }

        val window = activity.window ?: return
        if (hideToolbar) {
            // Content fits inside the system bars; the status bar is then hidden and reappears
            // only briefly after a swipe.
            WindowCompat.setDecorFitsSystemWindows(window, true)
            val windowInsetsController = WindowInsetsControllerCompat(window, view)
            // Hide the status bar
            windowInsetsController.hide(WindowInsetsCompat.Type.statusBars())
            // Configure the behavior of the hidden system bars
            windowInsetsController.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        } else {
            // Content is laid out edge to edge under the status bar, which stays visible.
            WindowCompat.setDecorFitsSystemWindows(window, false)
        }

        // In both branches the window must draw the system bar backgrounds for the statusBarColor
        // assignment to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
    }

    fun makeActivityFitSystemWindows(
        activity: Activity?,
        statusBarTransparent: Boolean = false,
        statusBarColor: Int? = null,
        navBarTransparent: Boolean = false,
        navBarColor: Int? = null
    ) {
        if (activity == null) return
        val win = activity.window
        // Always lays content out edge to edge. For each bar, the transparent flag wins over a
        // given color, and a null color with the flag off leaves that bar's current color
        // untouched.
        WindowCompat.setDecorFitsSystemWindows(win, false)
        if (statusBarTransparent) {
            win.statusBarColor = Color.TRANSPARENT
        } else {
            statusBarColor?.let { win.statusBarColor = it }
        }

        if (navBarTransparent) {
            win.navigationBarColor = Color.TRANSPARENT
        } else {
            navBarColor?.let { win.navigationBarColor = it }
        }
    }

    fun setActivityStatusBarColor(activity: Activity?, color: Int) {
        if (activity == null) {
            return
        }
        val window = activity.window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // color is passed to Kite.color.get as a color resource id, not an ARGB value.
        window.statusBarColor = Kite.color.get(color)
    }

    fun setStatusBarColorForKids(activity: Activity?) {
        if (activity == null) {
            return
        }
        val window = activity.window
        // Both bars take fixed kids-theme color resources; unlike setActivityStatusBarColor,
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is not added here.
        window.statusBarColor = Kite.color.get(R.color.kidsBackground)
        window.navigationBarColor = Kite.color.get(R.color.kidsBackgroundFooter)
    }

    /**
     * The view argument serves only as a null guard; padding goes to the view with id R.id.toolbar
     * in the activity, which must exist or setPadding throws.
     */
    fun adjustToolbarPadding(activity: Activity, view: View?) {
        if (view == null) {
            return
        }

        val statusHeight = getStatusBarHeight(activity)

        val tv = TypedValue()
        // The theme attribute R.attr.drawableSize supplies the height added to the status bar
        // height; the resolved data is converted to pixels with the activity's metrics.
        activity.theme.resolveAttribute(
            R.attr.drawableSize,
            tv,
            true
        )
        val actionBarHeight = TypedValue.complexToDimensionPixelOffset(
            tv.data,
            activity.resources.displayMetrics
        )

        // Set padding to toolbar
        activity.findViewById<View>(R.id.toolbar).setPadding(0, statusHeight + actionBarHeight, 0, 0)
    }

    /**
     * Uses GONE rather than INVISIBLE so a hidden toolbar also frees its layout space; the layout
     * must contain R.id.toolbar.
     */
    fun setToolbarVisibility(activity: Activity?, visible: Boolean) {
        if (activity != null) {
            if (visible) {
                activity.findViewById<View>(R.id.toolbar).visibility = View.VISIBLE
            } else {
                activity.findViewById<View>(R.id.toolbar).visibility = View.GONE
            }
        }
    }

    fun getStatusBarHeight(activity: Activity): Int {
        var result = 0
        // Looks up the framework's own dimension by name; an identifier of 0 means it was not
        // found and the height stays 0.
        val resourceId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = activity.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    fun getNavigationBarHeight(activity: Activity): Int {
        var result = 0
        // Same lookup as getStatusBarHeight for the navigation bar; returns 0 when the framework
        // has no such dimension.
        val resourceId = activity.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = activity.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    fun drawableColorChange(icon: Int, color: Int): Drawable {

        val drawable: Drawable = Kite.drawable.get(icon)
        // SRC_IN keeps the drawable's alpha shape and replaces all its visible pixels with the
        // single color; both arguments are resource ids resolved through Kite.
        drawable.colorFilter = PorterDuffColorFilter(Kite.color.get(color), PorterDuff.Mode.SRC_IN)
        return drawable
    }

    /**
     * visibility is one of View.VISIBLE, INVISIBLE or GONE. A null view or an unchanged visibility
     * returns early, so no animation is restarted.
     */
    fun changeVisibility(view: View?, visibility: Int, animate: Boolean) {
        if (view == null) {
            return
        }

        // Same visibility. No need to touch it.
        if (visibility == view.visibility) {
            return
        }

        // Clears any fade still attached from an earlier call before the new one is set.
        view.clearAnimation()

        if (animate) {
            // VISIBLE gets a fade-in; INVISIBLE and GONE both get a fade-out.
            val animRes =
                if (visibility == View.VISIBLE) android.R.anim.fade_in else android.R.anim.fade_out
            val animation = AnimationUtils.loadAnimation(view.context, animRes)
            view.animation = animation
        }

        view.visibility = visibility
    }

    fun drawableToBitmap(drawable: Drawable): Bitmap {
        // A BitmapDrawable's backing bitmap is returned as it is, not copied, so drawing on the
        // result changes the drawable too.
        if (drawable is BitmapDrawable) {
            if (drawable.bitmap != null) {
                return drawable.bitmap
            }
        }

        // Drawables with no intrinsic size report zero or a negative value, such as a plain color,
        // so they are rendered into a 1x1 bitmap instead.
        val bitmap = if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
            Bitmap.createBitmap(
                1,
                1,
                Bitmap.Config.ARGB_8888
            ) // Single color bitmap will be created of 1x1 pixel
        } else {
            Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
        }

        val canvas = Canvas(bitmap)
        // Setting bounds to the canvas size stretches the drawable to fill the bitmap; it also
        // leaves these bounds on the drawable after the call.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * A null dialog counts as not showing.
     */
    fun checkIfAlertDialogIsShowing(alertDialog: AlertDialog?): Boolean {
        if (alertDialog == null) return false
        return alertDialog.isShowing
    }

    fun dismissDialog(dialog: Dialog?) {
        if (dialog == null) {
            return
        }

        // Any exception from dismiss is printed and swallowed, so callers need no guard of their
        // own.
        try {
            dialog.dismiss()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun dismissDialogInterface(dialogInterface: DialogInterface?) {
        if (dialogInterface == null) {
            return
        }

        // Same guard as dismissDialog, for callers that hold only a DialogInterface.
        try {
            dialogInterface.dismiss()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun showPlayerNoConnectionAlertDialog(alertDialog: AlertDialog?) {
        if (alertDialog == null) {
            return
        }

        // An exception from show is printed and swallowed, leaving the dialog unshown.
        try {
            alertDialog.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    @JvmStatic
    fun applyFadeAnimation(context: Context?) {
        // Only an AppCompatActivity gets the transition: no enter animation and the fade-out as
        // exit. Other contexts are ignored, and the override affects only a transition that starts
        // immediately before this call.
        if (context is AppCompatActivity) {
            (context as Activity).overridePendingTransition(0, R.anim.activity_fade_out)
        }
    }

    fun setActivityAsFullScreen(activity: Activity?) {
        if (activity == null) return

        // Sets FLAG_FULLSCREEN in both the flags and the mask, turning only that flag on.
        activity.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    fun hideKeyboard(activity: Activity?) {
        if (activity != null) {
            // The keyboard is hidden through the focused view's window token; with no focused
            // view, nothing is done.
            val windowToken = activity.currentFocus?.windowToken
            if (windowToken != null) {
                try {
                    val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE)
                    (inputMethodManager as InputMethodManager).hideSoftInputFromWindow(
                        windowToken, 0
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Sets the color of the cursor drawable.
     */
    fun setCursorDrawableColor(editText: EditText?, color: Int) {
        if (editText == null) {
            return
        }

        // Reads TextView's private cursor resource id and its Editor instance by reflection, tints
        // that drawable with an ARGB color (not a resource id), then stores it twice in the
        // Editor's private cursor array.
        try {
            val cursorDrawableRes: Int = TextView::class.java
                .getDeclaredField("mCursorDrawableRes")
                .apply {
                    isAccessible = true
                }.getInt(editText)

            val editor: Any? = TextView::class.java
                .getDeclaredField("mEditor")
                .apply {
                    isAccessible = true
                }.get(editText)

            val drawable: Drawable = Kite.drawable.get(cursorDrawableRes).apply {
                colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
            }

            editor?.javaClass
                ?.getDeclaredField("mCursorDrawable")
                ?.apply {
                    isAccessible = true
                }
                ?.set(editor, arrayOf(drawable, drawable))

        } catch (e: Exception) {
            // Ignore
        }
    }

    fun randomString(size: Int): String {
        val random = Random()
        val builder = StringBuilder()
        for (i in 0 until size) {
            // nextInt(96) gives 0 to 95, so each character code is between 32 and 127 inclusive.
            val c: Char = (32 + random.nextInt(96)).toChar()
            builder.append(c)
        }
        return builder.toString()
    }

    fun buildColorStateList(pressedColorRes: Int, defaultColorRes: Int): ColorStateList {

        // Both arguments are color resource ids; colors[i] pairs with states[i].
        val colors = intArrayOf(
            Kite.color.get(pressedColorRes),
            Kite.color.get(defaultColorRes)
        )

        // The first set matches only when the view is both selected and checked; the empty set
        // matches every state, so it must stay last or it would shadow the first.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_selected, android.R.attr.state_checked),
            intArrayOf()
        )

        return ColorStateList(states, colors)
    }

    fun checkThread(prefixArg: String) {
        var prefix = prefixArg
        // A non-empty prefix gets a trailing space so the log reads "prefix Main thread"; an empty
        // prefix logs the bare label.
        if (!TextUtils.isEmpty(prefix)) {
            prefix += " "
        }

        if (isOnMainThread()) {
            Logger.i("${prefix}Main thread")
        } else {
            Logger.i("${prefix}Background thread")
        }
    }

    fun setGradientBackground(view: View?, topColor: Int, bottomColor: Int) {
        if (view == null) {
            return
        }

        // topColor and bottomColor are ARGB values used as they are; any existing background is
        // replaced.
        view.background = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(topColor, bottomColor)
        )
    }

    fun setMenuTextColor(context: Context?, toolbar: Toolbar?, menuResId: Int, colorRes: Int) {
        context ?: return
        toolbar ?: return

        // Posted so the lookup runs after the toolbar has laid out its menu item views; before
        // that, findViewById may not find them.
        toolbar.post {
            // Set text color for the menu item view
            val view = toolbar.findViewById<View>(menuResId)
            // An action shown in the bar as text is a TextView and is recolored directly;
            // otherwise the item sits in the overflow menu and its title is recolored through a
            // span.
            if (view is TextView) {
                view.setTextColor(Kite.color.get(colorRes))
            } else {
                // Set color for menu title that is being hide by overflow icon
                val menu = toolbar.menu ?: return@post
                // Missing menu, item or title ends the posted block without change.
                val item = menu.findItem(menuResId) ?: return@post
                val title = item.title ?: return@post

                val spanString = SpannableString(item.title)
                // The span covers the whole title from 0 to its length.
                spanString.setSpan(
                    ForegroundColorSpan(Kite.color.get(colorRes)),
                    0,
                    spanString.length,
                    0
                )
                item.title = spanString
            }
        }
    }

    /**
     * duration is in seconds. Larger units appear only when non-zero; e.g. 45 gives "45s", 125
     * gives "02m05s", 3725 gives "1h02m05s".
     */
    fun getFormattedDuration(duration: Int): String {
        val locale: Locale = Locale.getDefault()
        val hours = duration / 3600
        val minutes = duration % 3600 / 60
        val seconds = duration % 60

        val formattedDuration =
            if (seconds == 0 && minutes == 0 && hours == 0)
                ""
            else if (minutes == 0 && hours == 0)
                String.format(locale, "%02ds", seconds)
            else if (hours == 0)
                String.format(locale, "%02dm%02ds", minutes, seconds)
            else
                String.format(locale, "%dh%02dm%02ds", hours, minutes, seconds)

        return formattedDuration
    }

    fun isTalkbackEnable(context: Context?): Boolean {
        context ?: return false
        val am = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // Requires touch exploration as well as accessibility being enabled, so other
        // accessibility services alone do not count.
        return am.isEnabled && am.isTouchExplorationEnabled
    }

    fun sendMessageToTalkback(context: Context?, message: String?) {
        context ?: return

        val am = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        if (am.isEnabled) {
            // AccessibilityEvent.obtain() is deprecated from Android R onward, so the constructor
            // is used there and obtain() before it.
            val event: AccessibilityEvent = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                AccessibilityEvent.obtain()
            } else {
                AccessibilityEvent()
            }
            // An announcement event makes an active screen reader speak the text without moving
            // focus.
            event.eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT
            event.text.add(message)
            am.sendAccessibilityEvent(event)
        }
    }

    /**
     * Both arguments are resource ids resolved through Kite. Only the right slot is set, so any
     * left, top or bottom drawable is removed.
     */
    fun setTintedRightCompoundDrawable(bt: AppCompatButton, drawableRes: Int, tintRes: Int) {
        bt.setCompoundDrawablesWithIntrinsicBounds(
            /* left = */ null,
            /* top = */ null,
            /* right = */
            tintDrawable(Kite.drawable.get(drawableRes), Kite.color.get(tintRes)),
            /* bottom = */ null
        )
        // The padding is 12 raw pixels, not dp, so the on-screen gap shrinks on denser screens.
        bt.compoundDrawablePadding = 12
    }

    private fun tintDrawable(
        drawableArg: Drawable?,
        tint: Int
    ): Drawable {
        // The !! throws if the drawable could not be loaded. Wrapping through DrawableCompat lets
        // the tint apply on all supported API levels.
        var drawable = drawableArg!!
        drawable = DrawableCompat.wrap(drawable)
        DrawableCompat.setTint(drawable, tint)
        // SRC_ATOP lays the tint over the drawable's opaque pixels only.
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_ATOP)
        return drawable
    }

    fun setCompoundButtonStateColor(compoundButton: CompoundButton, color: Int) {
        // color is a color state list resource id, so the tint can vary with the button's checked
        // state.
        CompoundButtonCompat.setButtonTintList(compoundButton, Kite.colorStateList.get(color))
    }

    fun getScreenPercentageOfWidth(percentage: Float): Float {
        // percentage is on a 0 to 100 scale; e.g. 25 on a 1080 px wide screen gives 270 px.
        return Resources.getSystem().displayMetrics.widthPixels * percentage / 100
    }

    /**
     * Maps the exact densityDpi to a label of scale factor and bucket. In-between densities share
     * a label (260, 280 and 300 map to xhdpi; 340 to 440 map to xxhdpi; 560 maps to xxxhdpi), and
     * any unlisted value gives "unknown".
     */
    fun getDeviceDensity(context: Context) =
        when (context.resources.displayMetrics.densityDpi) {
            DisplayMetrics.DENSITY_LOW -> { // 120
                "0.75 ldpi"
            }
            DisplayMetrics.DENSITY_MEDIUM -> { // 160
                "1.0 mdpi"
            }
            DisplayMetrics.DENSITY_HIGH -> { // 240
                "1.5 hdpi"
            }
            DisplayMetrics.DENSITY_XHIGH -> { // 320
                "2.0 xhdpi"
            }
            DisplayMetrics.DENSITY_560 -> { // 560
                "4.0 xxxhdpi"
            }
            DisplayMetrics.DENSITY_XXHIGH -> { // 480
                "3.0 xxhdpi"
            }
            DisplayMetrics.DENSITY_400 -> { // 400
                "3.0 xxhdpi"
            }
            DisplayMetrics.DENSITY_XXXHIGH -> { // 640
                "4.0 xxxhdpi"
            }
            DisplayMetrics.DENSITY_260 -> { // 260
                "2.0 xhdpi"
            }
            DisplayMetrics.DENSITY_340 -> { // 340
                "3.0 xxhdpi"
            }
            DisplayMetrics.DENSITY_360 -> { // 360
                "3.0 xxhdpi"
            }
            DisplayMetrics.DENSITY_420 -> { // 420
                "3.0 xxhdpi"
            }
            DisplayMetrics.DENSITY_440 -> { // 440
                "3.0 xxhdpi"
            }
            DisplayMetrics.DENSITY_280 -> { // 280
                "2.0 xhdpi"
            }
            DisplayMetrics.DENSITY_300 -> { // 300
                "2.0 xhdpi"
            }
            DisplayMetrics.DENSITY_TV -> { // 213
                "1.5 hdpi"
            }
            else -> {
                "unknown"
            }
        }

    /**
     * True only when the chapter exists and both its cover image and its most common color are
     * non-empty.
     */
    fun useChapterColor(chapter: ProductChapter?): Boolean {
        // Must have coverimage
        if (chapter == null || chapter.coverImage.isEmpty()) return false
        // Must have mostCommonColor value
        if (chapter.mostCommonColor.isEmpty()) return false

        return true
    }

    /**
     * hexArg must be "#" followed by at least six hex digits, or substring or toInt throws. Each
     * channel is shifted by 255 * num, clamped to 0 to 255, and rounded up.
     */
    fun setSeekBarThumbColor(hexArg: String, num: Double): String {
        var hex = hexArg
        hex = hex.substring(1) // strip the hash
        var rgb = "#"
        for (i in 0..2) {
            var rgbDigit = hex.substring(i * 2, i * 2 + 2).toInt(16)
            var temp = Math.min(Math.max(0.0, rgbDigit + 255 * num), 255.0)
            // Any fractional part rounds the channel up; e.g. "#336699" with num 0.1 gives 76.5,
            // 127.5, 178.5, which become 77, 128, 179 and so "#4d80b3".
            if (temp - temp.toInt() > 0.0) temp = (temp.toInt() + 1).toDouble()
            rgbDigit = temp.toInt()
            var colorDigit = Integer.toHexString(rgbDigit)
            // Pads single hex digits so every channel keeps two characters, e.g. 10 becomes "0a".
            if (colorDigit.length < 2) colorDigit = "0$colorDigit"
            rgb += colorDigit
        }

        return rgb
    }

    fun showRatingDialog(context: Context?) {
        context ?: return

        // Dismisses and clears any stored rating dialog first, so at most one is tracked and shown
        // at a time.
        if (Application?.instance?.appData!!.ratingDialog != null) {
            dismissDialog(Application?.instance?.appData!!.ratingDialog)
            Application?.instance?.appData!!.ratingDialog = null
        }

        // The new dialog is stored in appData so a later call can dismiss it.
        Application?.instance?.appData!!.ratingDialog = RatingDialog(context)
        Application?.instance?.appData!!.ratingDialog?.show()
    }

    fun getAdapterSafeItemCount(adapter: FragmentStateAdapter?, isLowRamDevice: Boolean): Int {
        // A null adapter counts as 1 item, and a zero or negative count is raised to 1.
        var itemCount = adapter?.itemCount ?: 1

        if (itemCount <= 0) {
            Logger.d("[UIUtil : getAdapterSafeItemCount] Item count is one because of adapter item count")
            itemCount = 1
        }

        // On a low-RAM device the result is -1, replacing any count computed above.
        if (isLowRamDevice) {
            Logger.d("[UIUtil : getAdapterSafeItemCount] Item count is one because is low ram device")
            itemCount = -1
        }

        return itemCount
    }

    /**
     * Same rules as the FragmentStateAdapter overload, for ProductDetailsTabAdapter.
     */
    fun getAdapterSafeItemCount(adapter: ProductDetailsTabAdapter?, isLowRamDevice: Boolean): Int {
        var itemCount = adapter?.itemCount ?: 1

        if (itemCount <= 0) {
            Logger.d("[UIUtil : getAdapterSafeItemCount] Item count is one because of adapter item count")
            itemCount = 1
        }

        if (isLowRamDevice) {
            Logger.d("[UIUtil : getAdapterSafeItemCount] Item count is one because is low ram device")
            itemCount = -1
        }

        return itemCount
    }

    fun getScreenDensityDpi(context: Context?) : Float {
        return if (context != null) {
            val resources: Resources = context.resources
            val metrics: DisplayMetrics = resources.displayMetrics
            // Returns the scale factor densityDpi / 160, e.g. 3.0 at 480 dpi; a null context
            // yields 0.
            metrics.densityDpi / (DisplayMetrics.DENSITY_DEFAULT.toFloat())
        } else {
            0.toFloat()
        }
    }

    fun cellWidthThatFitScreen(
        minCellWidth: Float,
        amount: Int,
        offset: Float,
        itemSpace: Float?
    ): Float {
        // The space left for cells is the screen width in dp minus offset and the amount - 1 gaps
        // between cells; e.g. 360 - 32 - 8 * 2 = 312 for three cells. A null itemSpace counts as
        // 0.
        return cellWidthThatFitContainer(
            getScreenWidthInDp() - offset - (itemSpace ?: 0F) * (amount - 1F),
            minCellWidth,
            amount
        )
    }

    fun cellWidthThatFitContainer(
        containerWidth: Float,
        minCellWidth: Float,
        amount: Int
    ): Float {
        // Splits the width evenly but never returns less than minCellWidth; e.g. 312 / 3 = 104
        // with a minimum of 120 gives 120, which may exceed the container.
        val cellWidth = containerWidth / amount
        return if (cellWidth > minCellWidth) cellWidth else minCellWidth
    }

    @DrawableRes
    fun getVideoPlaceholder(width: Int, height: Int): Int {
        // Equal width and height select the square placeholder; any other ratio gets the standard
        // one.
        return if (width == height) R.drawable.ic_video_placeholder_square else R.drawable.ic_video_placeholder
    }
}
