/*
 * Stateless helper functions that the rest of the app calls directly: network checks, share and
 * report-issue intents, a web-view popup, time and index formatting, and text truncation with a
 * clickable "read more" tail. Most helpers resolve system services either through the passed
 * Context or through Application.instance, so that singleton must already be set up before any
 * network or preference check runs. Data flows one way: helpers read app preferences, customer
 * data and marketplace settings, then build an Intent, a Dialog or a string. The one required call
 * order is writeTxtFile before sendEmailWithIssue, because the second attaches the file the first
 * writes.
 */
package br.com.brisatia.ubookapp.utils

import android.app.Dialog
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.FileProvider

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.PopupWebMethodType
import br.com.brisatia.ubookapp.listener.ShowPopupWithURLListener
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.share.views.ShareFragment
import br.com.brisatia.ubookapp.web.WebAppInterface

import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.util.Logger

import java.io.File
import java.io.FileOutputStream
import java.net.URLEncoder
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Random
import java.util.concurrent.TimeUnit

object Utils {

    /**
     * Reports whether an active network is present; on the newer branch any cellular, Wi-Fi or
     * Ethernet transport counts, and other transports alone (for example Bluetooth) return false.
     */
    fun isNetworkAvailable(): Boolean {
        var result = false
        // Above API 30 the transport capabilities of the active network are inspected; on older
        // versions the legacy NetworkInfo connected flag decides.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) { // API 30 / Android 11
            val connectivityManager =
                Application.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val capabilities =
                connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            // A null capabilities object means no active network, so the result stays false.
            if (capabilities != null) {
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                ) {
                    result = true
                }
            }
        } else {
            val connectivityManager =
                Application.instance.getSystemService(
                    Context.CONNECTIVITY_SERVICE
                ) as ConnectivityManager
            if (connectivityManager.activeNetworkInfo != null && connectivityManager.activeNetworkInfo!!.isConnected) {
                result = true
            }
        }
        return result
    }

    /**
     * Unlike isNetworkAvailable, only a Wi-Fi transport counts here; mobile data or Ethernet
     * returns false. Used by the download and autoplay decisions below.
     */
    private fun isNetworkWifi(): Boolean {
        var result = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // API 30 / Android 11
            val connectivityManager =
                Application.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkCapabilities: NetworkCapabilities? =
                connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            if (networkCapabilities != null) {
                result = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            }
        } else {
            val connectivityManager =
                Application.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
            if (networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                result = true
            }
        }
        return result
    }

    /**
     * A null map yields an empty Bundle. Every entry is stored as a String extra under its own
     * key, and the Bundle is pre-sized to the map size.
     */
    fun convertMapToBundle(map: Map<String, String>?): Bundle {

        val bundle = Bundle(map?.size ?: 0)

        map?.entries?.forEach { bundle.putString(it.key, it.value) }

        return bundle
    }

    /**
     * Shares a product either through the app's ShareFragment or through the system chooser. Null
     * context or product silently does nothing. The analytics share event fires first unless
     * sendEvent is false.
     */
    fun share(context: Context?, product: Product?, forceDefault: Boolean = true, sendEvent: Boolean = true) {
        if (context == null) {
            return
        }
        if (product == null) {
            return
        }
        val productRef = ReferenceProduct(product.catalogId, product.catalogType, product.title,
            product.analyticsCategoryName, product.analyticsSubcategoryName)

        // Send Event
        if (sendEvent) {
            AppEvents.onProductShare(productRef)
        }
        // Computed before branching, although only the system-chooser branch uses it.
        val productShareUrl = Utils.getShareUrlForProduct(product)

        // Custom Share
        if (!forceDefault && EnvironmentUtil.useCustomShare()) {

            // The fragment needs a supportFragmentManager, so a context that is not a BaseActivity
            // shows nothing at all, with no fallback to the chooser.
            val contextActivity = when (context) {
                is BaseActivity -> context
                else -> null
            }
            contextActivity?.let {
                val shareFragment = ShareFragment.newInstance(product)
                shareFragment.show(it.supportFragmentManager, "share")
            }

        } else {
            // Send Event Share Others
            AppEvents.onShareOthersStart(productRef)
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_TEXT, productShareUrl)
            context.startActivity(Intent.createChooser(sendIntent,
                Kite.string.get(R.string.share_intent_title)))
        }
    }

    /**
     * Builds the public link for a product. The checks run in order: a non-empty productUrl wins,
     * then series, then the ebook types, then audiobook. Example: no productUrl, not a series,
     * catalogType "ebook-magazine", id 42 gives "<marketplace url>/ebook/42".
     */
    fun getShareUrlForProduct(product: Product): String {
        val url = MarketplaceHelper.getMarketplaceUrl()
        return when {
            product.productUrl.isNotEmpty() -> {
                product.productUrl!!
            }
            product.isSerie -> {
                "$url/browse/serie/id/${product.catalogId}"
            }
            product.catalogType == "ebook" || product.catalogType == "ebook-magazine" -> {
                "$url/ebook/${product.catalogId}"
            }
            else -> {
                "$url/audiobook/${product.catalogId}"
            }
        }
    }

    /**
     * Shares a chapter link. The text holds only the chapter id appended to the marketplace URL,
     * but a null product still cancels the share.
     */
    fun shareChapter(context: Context?, product: Product?, chapter: ProductChapter?) {
        if (context == null) {
            return
        }
        if (product == null) {
            return
        }
        if (chapter == null) {
            return
        }

        val chapterId = chapter.chapterId

        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_TEXT, MarketplaceHelper.getMarketplaceUrl() + "/chapter/" + chapterId)
        context.startActivity(
            Intent.createChooser(sendIntent,
            Kite.string.get(R.string.share_intent_title)
        ))
    }

    /**
     * Shares a news link built from the marketplace URL and the numeric news id. A null context is
     * ignored.
     */
    @JvmStatic
    fun shareNews(context: Context?, newsId: Long) {
        if (context == null) {
            return
        }

        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_TEXT, MarketplaceHelper.getMarketplaceUrl() + "/news/view/id/" + newsId)
        context.startActivity(Intent.createChooser(sendIntent,
            Kite.string.get(R.string.share_intent_title)))
    }

    /**
     * Inclusive on both ends. Example: randomInt(3, 5) calls nextInt(3), which gives 0..2, then
     * adds 3 for 3..5. Requires max >= min, because nextInt rejects a non-positive bound.
     */
    fun randomInt(min: Int, max: Int): Int {
        return Random().nextInt(max - min + 1) + min
    }

    /**
     * Converts milliseconds to "MM:SS", adding an "HH:" prefix only when at least one hour is
     * present. Example: 3,725,000 ms gives 3725 s, so 1 h, 2 min, 5 s, which is "01:02:05". 65,000
     * ms gives "01:05". Hours are not wrapped, so 100 hours prints as "100:…".
     */
    @JvmStatic
    fun toClockTimestampInSecondsFormat(ts: Long): String {

        val seconds = ts / 1000
        val hours = seconds / 3600
        // Taking seconds % 3600 first keeps minutes in 0..59 when hours are printed separately.
        val minutes = seconds % 3600 / 60
        val secs = seconds % 60

        var timer = String.format("%02d:", minutes)
        timer += String.format("%02d", secs)
        if (hours > 0) {
            timer = String.format("%02d:", hours) + timer
        }
        return timer
    }

    /**
     * Shows a full-screen translucent dialog with a JavaScript-enabled WebView. It loads the URL
     * by GET or by a form POST carrying the customer token. A null context or an empty URL returns
     * early, and any exception while building the dialog is printed and no dialog appears.
     */
    @JvmStatic
    fun showPopupWithURL(context: Context?, url: String?, methodType: PopupWebMethodType?,
                         refAction: ReferenceAction?, refScreen: ReferenceScreen?,
                         refActionForSubscription: ReferenceAction?, refScreenForSubscription: ReferenceScreen?,
                         listener: ShowPopupWithURLListener?) {

        if (context == null) {
            return
        }

        if (TextUtils.isEmpty(url)) {
            return
        }

        try {
            val dialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar)
            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val popupView = layoutInflater.inflate(R.layout.popup_webview, null, false)
            val webView = popupView.findViewById<WebView>(R.id.webView)
            val webSettings: WebSettings = webView.settings
            webSettings.javaScriptEnabled = true
            webView.webViewClient = WebViewClient()
            // Clears the WebView cache, including disk files, so each popup fetches its content
            // again.
            webView.clearCache(true)
            // Pages loaded in the popup can call the WebAppInterface methods through the
            // JavaScript name "AndroidApp". That interface receives the dialog, so page script can
            // act on the popup.
            webView.addJavascriptInterface(WebAppInterface(context, dialog, refAction, refScreen,
                refActionForSubscription, refScreenForSubscription),
                "AndroidApp")
            // Reference equality is enough because enum constants are singletons. A null or other
            // methodType loads nothing, yet the empty dialog is still shown.
            if (methodType === PopupWebMethodType.GET) {
                webView.loadUrl(url!!)
            } else if (methodType === PopupWebMethodType.POST) {
                // The token is URL-encoded so that characters such as '&' or '=' cannot break the
                // form body.
                val postData = "token=" + URLEncoder.encode(CustomerHelper.getToken(), "UTF-8")
                webView.postUrl(url!!, postData.toByteArray())
            } else if (methodType === PopupWebMethodType.POST_SUBSCRIPTION) {
                // The subscription variant sends the same token plus a fixed OS-name field.
                val postData = "token=" + URLEncoder.encode(CustomerHelper.getToken(), "UTF-8") +
                    "&system_os_name=android"
                webView.postUrl(url!!, postData.toByteArray())
            }
            popupView.findViewById<ImageView>(R.id.btCloseDialog)
                .setOnClickListener {
                    UIUtil.dismissDialog(dialog)
                    listener?.onDismiss()
                }
            // The container is looked up as nullable, so layouts without that id skip this
            // listener.
            popupView.findViewById<View?>(R.id.webViewContainer)?.setOnClickListener {
                UIUtil.dismissDialog(dialog)
                listener?.onDismiss()
            }
            // Cancel (back press or outside touch, both enabled below) and dismiss also notify the
            // listener, so callers learn about every way the popup can close.
            dialog.setOnCancelListener {
                listener?.onDismiss()
            }
            dialog.setOnDismissListener {
                listener?.onDismiss()
            }
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
            dialog.setContentView(popupView)
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The outcome is true unless the user chose Wi-Fi-only and the device is not currently on
     * Wi-Fi. Example: Wi-Fi-only set while on mobile data returns false; Wi-Fi-only not set
     * returns true on any network.
     */
    fun canDownloadOnAnyNetwork(): Boolean {
        return when {
            (Application.instance.appData.isCurrentNetworkChoiceAsWifi && isNetworkWifi()) -> {
                true
            }
            (Application.instance.appData.isCurrentNetworkChoiceAsWifi && !isNetworkWifi()) -> {
                false
            }
            else -> {
                !Application.instance.appData.isCurrentNetworkChoiceAsWifi
            }
        }
    }

    /**
     * The branches reduce to: autoPlay is true AND (the device is on Wi-Fi OR the "autoplay only
     * on Wi-Fi" preference is off). Example: on mobile data with that preference on, the result is
     * false even when autoPlay is true.
     */
    fun canAutoPlay(autoPlay: Boolean): Boolean {
        return when {
            isNetworkWifi() && autoPlay -> {
                true
            }
            isNetworkWifi() && !autoPlay -> {
                false
            }
            !isNetworkWifi() && Application.instance.appData.isCurrentAutoPlayOnlyOnWifi -> {
                false
            }
            !isNetworkWifi() && !Application.instance.appData.isCurrentAutoPlayOnlyOnWifi && autoPlay -> {
                true
            }
            else -> {
                !isNetworkWifi() && Application.instance.appData.isCurrentAutoPlayOnlyOnWifi
                false
            }
        }
    }

    /**
     * Maps a catalog type to its localized display name. A null or unlisted type, including values
     * such as "ebook" used elsewhere, falls to the "unknown" string.
     */
    fun getNameOfTypeProduct(catalogType: String?): String {
        return when (catalogType) {
            "magazine" -> {
                Kite.string.get(R.string.catalog_type_magazine)
            }
            "book" -> {
                Kite.string.get(R.string.catalog_type_book)
            }
            "newspaper" -> {
                Kite.string.get(R.string.catalog_type_newspaper)
            }
            "podcast" -> {
                Kite.string.get(R.string.catalog_type_podcast)
            }
            else -> {
                Kite.string.get(R.string.catalog_type_unknown)
            }
        }
    }

    /**
     * Same mapping as getNameOfTypeProduct, but uses the resource variants that include an
     * article. When articleCapitalized is true, only the first character is upper-cased, so a
     * string starting "x…" becomes "X…".
     */
    fun getNameWithArticleOfTypeProduct(catalogType: String?, articleCapitalized: Boolean): String {
        var typeArticle = when (catalogType) {
            "magazine" -> {
                Kite.string.get(R.string.catalog_type_with_article_magazine)
            }
            "book" -> {
                Kite.string.get(R.string.catalog_type_with_article_book)
            }
            "newspaper" -> {
                Kite.string.get(R.string.catalog_type_with_article_newspaper)
            }
            "podcast" -> {
                Kite.string.get(R.string.catalog_type_with_article_podcast)
            }
            else -> {
                Kite.string.get(R.string.catalog_type_with_article_unknown)
            }
        }
        if (articleCapitalized) {
            val firstChar = Character.toUpperCase(typeArticle[0])
            typeArticle = firstChar + typeArticle.substring(1)
        }
        return typeArticle
    }

    /**
     * Matches on Float.toString, so only these exact values hit, for example 1.25f gives "1.25",
     * which is index 2. Anything else, such as 1.1f, returns index 1, the same as normal speed.
     * Indices presumably follow the order of a speed list elsewhere, so changing one side means
     * changing the other.
     */
    fun getSpeedIndex(speed: Float): Int {
        return when (speed.toString()) {
            "0.75" -> {
                0
            }
            "1.0" -> {
                1
            }
            "1.25" -> {
                2
            }
            "1.5" -> {
                3
            }
            "1.75" -> {
                4
            }
            "2.0" -> {
                5
            }
            "2.5" -> {
                6
            }
            "3.0" -> {
                7
            }
            else -> {
                1
            }
        }
    }

    /**
     * Same string matching for skip intervals in seconds: 10.0 gives 0 and 90.0 gives 4. An
     * unlisted value such as 15f returns 2, the same index as 30 seconds.
     */
    fun getForwardRewindIndex(value: Float): Int {
        return when (value.toString()) {
            "10.0" -> {
                0
            }
            "20.0" -> {
                1
            }
            "30.0" -> {
                2
            }
            "60.0" -> {
                3
            }
            "90.0" -> {
                4
            }
            else -> {
                2
            }
        }
    }

    /**
     * Builds a plain-text device and customer report and writes it to the app's private files
     * directory as error_reporting.txt, replacing any earlier copy. It must run before
     * sendEmailWithIssue, which attaches that file.
     */
    fun writeTxtFile(context: Context) {

        val txtMsg = StringBuilder()
        txtMsg.append("DADOS DO DISPOSITIVO:\n")
        txtMsg.append("Customer Token: ").append(CustomerHelper.getToken()).append("\n")
        txtMsg.append("Device Token: ").append(ApplicationCore.shared().deviceData.uniqueIdentifier).append("\n")
        txtMsg.append("Push Notification Token: ")
            .append(TypeUtil.getSafeString(SharedDataHelper.getPushNotificationToken()))
            .append("\n")
        txtMsg.append("Firebase Push Notification Token: ")
            .append(TypeUtil.getSafeString(SharedDataHelper.getFirebasePushNotificationToken()))
            .append("\n")
        txtMsg.append("Customer ID: ").append(ApplicationCore.shared().customer.customerId).append("\n")
        txtMsg.append("Customer E-mail: ").append(ApplicationCore.shared().customer.email).append("\n")
        txtMsg.append("Versão: ").append(ApplicationCore.shared().deviceData.appVersion).append("\n")
        txtMsg.append("Build: ").append(ApplicationCore.shared().deviceData.appVersion).append("\n")
        txtMsg.append("Sistema - Nome: Android").append("\n")
        txtMsg.append("Sistema - Versão: ").append(ApplicationCore.shared().deviceData.systemVersion).append("\n")
        txtMsg.append("Dispositivo: ").append(android.os.Build.MODEL).append("\n")
        txtMsg.append("Aplicativo: ").append(ApplicationCore.shared().deviceData.appName).append("\n")

        try {

            // Write errors are only printed. Nothing is reported to the caller, and a later email
            // may then attach a missing or older file.
            val fileOutput: FileOutputStream = context.openFileOutput("error_reporting.txt", Context.MODE_PRIVATE)
            fileOutput.write(txtMsg.toString().toByteArray())
            fileOutput.close()

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens a chooser for a multi-attachment send intent. It carries the localized subject and
     * body, a recipient chosen by environment, and the report file exposed through a FileProvider
     * URI.
     */
    fun sendEmailWithIssue(context: Context) {

        // Email Body.
        val bodyMsg = String.format(Kite.string.get(R.string.report_issue_email_body),
            MarketplaceHelper.getMarketplaceUrl())
        // Email Subject.
        val emailSubject = Kite.string.get(R.string.report_issue_email_title)
        // Send Email File.
        val emailFile = File(context.filesDir, "error_reporting.txt")
        // Tipo.
        val emailIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
        // Assunto.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject)
        // Mensagem :).
        emailIntent.putExtra(Intent.EXTRA_TEXT, bodyMsg)
        emailIntent.type = "text/plain"
        // E-mail.
        when {
            // Exactly one recipient address is set. The two environment checks run in order, and
            // the general contact address is the fallback.
            EnvironmentHelper.isClaroAudiobooks() -> {
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("audiobooks@support.example"))
            }
            EnvironmentHelper.isClaroEbooks() -> {
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("ebooks@support.example"))
            }
            else -> {
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("contact@support.example"))
            }
        }
        // Anexos.
        val fileUri: Uri = FileProvider.getUriForFile(context, "br.com.brisatia.ubookgo.fileprovider", emailFile)
        val uris = ArrayList<Uri>()
        uris.add(fileUri)
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)

        try {
            // NEW_TASK lets this start from a non-Activity context. If no app can handle the
            // intent, the error is only logged.
            context.startActivity(Intent.createChooser(emailIntent, "Email:")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            Logger.d("[Utils : sendEmailWithIssue]")
        }
    }

    /**
     * True when the system accessibility manager reports any accessibility service enabled, not
     * specifically a screen reader.
     */
    fun isAccessibilityEnabled(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        return manager.isEnabled
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW. Null context or empty URL does nothing,
     * and a failed start (for example, no handler) is only logged.
     */
    @JvmStatic
    fun openExternalURL(context: Context?, urlToBeOpened: String?) {
        if (context == null) {
            return
        }
        if (TextUtils.isEmpty(urlToBeOpened)) {
            return
        }
        try {
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(urlToBeOpened)
            context.startActivity(i)
        } catch (e: Exception) {
            Logger.e("[Utils : openExternalURL] Error when open url: " + e.message)
        }
    }

    /**
     * Absolute whole-day distance between the date and now, truncated toward zero, so past and
     * future dates count the same. Example: 36 hours either way gives 1. A null date gives 0.
     */
    fun getNumberOfDays(accessDate: Date?): Int {
        var diffInDays = 0
        if (accessDate != null) {
            val date: Calendar = Calendar.getInstance()
            val diff = accessDate.time - date.timeInMillis
            diffInDays = TimeUnit.MILLISECONDS.toDays(Math.abs(diff)).toInt()
        }
        return diffInDays
    }

    /**
     * Rebuilds the TextView text as its first lineReadMore lines, then "..." and the read-more
     * label. The view must already be laid out, since tvStringHolder.layout is read, and it must
     * have at least lineReadMore lines.
     */
    fun addShowMoreDots(tvStringHolder: TextView?, context: Context?, lineReadMore: Int, onDotsMoreClickListener: View.OnClickListener?, readMoresString: String?) {
        if (context == null) {
            return
        }
        if (tvStringHolder == null) {
            return
        }
        var textReadMore: String = ""
        for (i in 0 until lineReadMore) {
            val lineStart: Int = tvStringHolder.layout.getLineStart(i)
            val lineEnd: Int = tvStringHolder.layout.getLineEnd(i)
            val str: CharSequence = tvStringHolder.text.subSequence(lineStart, lineEnd)
            if (i < lineReadMore) {
                // Earlier lines are copied whole, including their line breaks. Only the final kept
                // line is shortened.
                textReadMore += if (i == lineReadMore - 1) {
                    // Cut the last line at the first space found from the third character on
                    val lastLine: String = str.toString()
                    var cutIndex = 2
                    if (lastLine.length > 2) {
                        // Scans from index 2 to the first space and keeps the text before it.
                        // Example: "hello world again" stops at index 5 and keeps "hello". With no
                        // space, the whole line is kept.
                        while (cutIndex < lastLine.length && lastLine.substring(cutIndex, cutIndex + 1) != " ") {
                            cutIndex++
                        }
                    }
                    lastLine.substring(0, cutIndex)
                } else {
                    str
                }
            }
        }
        if (textReadMore.isNotEmpty()) {
            textReadMore += "..."
            textReadMore += readMoresString
        }
        // Spans are applied in a separate step so the clickable range can be computed from the
        // finished string.
        addShowMoreDotsClick(tvStringHolder, context, textReadMore, onDotsMoreClickListener, readMoresString)
    }

    private fun addShowMoreDotsClick(tvStringHolder: TextView?, context: Context?, textReadMore: String, onDotsMoreClickListener: View.OnClickListener?, readMoresString: String?) {
        if (context == null) {
            return
        }
        if (tvStringHolder == null) {
            return
        }
        val ss = SpannableString(textReadMore)
        val clickableSpanMore: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                onDotsMoreClickListener?.onClick(widget)
            }
        }

        // The span begins one character into the label. Example: "hello" + "..." + " more" is 13
        // characters and the label has 5, so startindex is 9, which covers "more" and skips the
        // leading space.
        val startindex: Int = textReadMore.length - (readMoresString?.length ?: 0) + 1

        // The same start and end are used for the click span and the color span, so exactly the
        // tappable part is tinted with the theme's read-more color.
        ss.setSpan(clickableSpanMore, startindex, textReadMore.length, 0)
        ss.setSpan(RelativeSizeSpan(1f), startindex + 1, textReadMore.length - 1, 0)
        ss.setSpan(ForegroundColorSpan(Kite.color.get(Application.instance.appData.currentTheme.readMoreColor).toInt()), startindex, textReadMore.length, 0)
        // LinkMovementMethod is required for a ClickableSpan inside a TextView to receive taps.
        tvStringHolder.movementMethod = LinkMovementMethod.getInstance()
        tvStringHolder.setText(ss, TextView.BufferType.SPANNABLE)
        // The spanned text is also stored in the view's tag so other code can read back the
        // truncated version.
        tvStringHolder.tag = tvStringHolder.text
        tvStringHolder.refreshDrawableState()
    }

    /**
     * Blocks the calling thread for the given milliseconds. An interruption ends the wait early
     * and is only logged.
     */
    fun sleep(time: Long) {
        try {
            Thread.sleep(time)
        } catch (e: Exception) {
            Logger.e("[Utils : sleep] Error when try sleep: " + e.message)
        }
    }

    /**
     * Recomputed on every read. From API 23 it returns FLAG_IMMUTABLE alone; older versions, where
     * that flag does not exist, get FLAG_UPDATE_CURRENT instead.
     */
    val pendingIntentFlag: Int get() {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // API 23
            PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
    }

    /**
     * Replaces the device's primary clip with the text as plain text, labelled "Copied Text".
     */
    fun setClipboardText(context: Context, text: String) {
        val clipboard: ClipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("Copied Text", text)
        clipboard.setPrimaryClip(clipData)
    }

}
