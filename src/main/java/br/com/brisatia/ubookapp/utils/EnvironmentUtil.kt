/*
 * Collects device and app facts and per-flavour feature switches in one place. Read-only getters
 * take device details from Application.instance, Build and system services, and deviceData and
 * initializationData pack them into DeviceData and InitializationData objects. The remaining
 * properties and functions answer show/hide and capability questions by combining
 * EnvironmentHelper flavour checks, the marketplace and customer held by ApplicationCore.shared(),
 * and CustomerHelper subscription status. No getter caches a result, so each read reflects the
 * shared state at that moment, and the device getters need Application.instance to be set before
 * they run.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.core.content.pm.PackageInfoCompat
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ItemNavigationEnum
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.DeviceData
import com.brisatia.domain.InitializationData
import com.brisatia.domain.Product
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.ProductHelper
import java.util.Locale

object EnvironmentUtil {

    /**
     * Reads the platform's per-device id string. A null or empty result becomes an empty string,
     * so callers always get a non-null value.
     */
    val androidId: String
        get() {
            val androidId = Settings.Secure.getString(
                Application.instance.contentResolver,
                Settings.Secure.ANDROID_ID
            )

            return if (TextUtils.isEmpty(androidId)) "" else androidId
        }


    /**
     * Example: release 13 on SDK 33 gives "Android 13 (API 33)".
     */
    val formattedSystemVersion: String
        get() = String.format("Android %s (API %s)", Build.VERSION.RELEASE, Build.VERSION.SDK_INT)


    /**
     * Pixel sizes come from the current display metrics, so they can change when the orientation
     * changes. screenScale is the density factor, for example 2.0 at 320 dpi.
     */
    val screenWidth: Int
        get() = Application.instance.resources.displayMetrics.widthPixels

    val screenHeight: Int
        get() = Application.instance.resources.displayMetrics.heightPixels

    val screenScale: Float
        get() = Application.instance.resources.displayMetrics.density

    val IMEI: String
        get() {
            return ""
        }

    /**
     * Uses the mobile network's country code, lowercased. It falls back to the default locale's
     * country when that code is empty or when the lookup throws, for example on a device without
     * telephony.
     */
    val currentRegionCode: String
        get() {
            try {
                val telephonyManager =
                    Application.instance.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val iso: String = telephonyManager.networkCountryIso.lowercase(Locale.US)

                if (!TextUtils.isEmpty(iso)) {
                    return iso
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The locale's country can itself be empty. deviceData then sends an empty regionCode.
            return Locale.getDefault().country.lowercase(Locale.US)
        }

    /**
     * Falls back to an empty string when the package lookup throws.
     */
    val appVersionName: String
        get() {
            try {
                return packageInfo.versionName
            } catch (nnfe: PackageManager.NameNotFoundException) {
                nnfe.printStackTrace()
            }

            return ""
        }

    /**
     * The compat helper reads the full long version code on every API level. The result is 0 when
     * the lookup fails.
     */
    val appVersionCode: Long
        get() {
            try {
                return PackageInfoCompat.getLongVersionCode(packageInfo)
            } catch (nnfe: PackageManager.NameNotFoundException) {
                nnfe.printStackTrace()
            }

            return 0
        }

    /**
     * Serves both version getters and lets NameNotFoundException reach them to be caught. API 33
     * and later use the flags overload, earlier levels use the deprecated int overload, and both
     * pass no extra flags.
     */
    private val packageInfo: PackageInfo
        @Throws(PackageManager.NameNotFoundException::class)
        get() {
            val context: Context = Application.instance
            val packageManager: PackageManager = context.packageManager

            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(
                    context.packageName, PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(context.packageName, 0)
            }
        }

    /**
     * loadLabel resolves the app's label resource to text. The result is an empty string when
     * there is no application info or no label.
     */
    val appName: String
        get() {
            val applicationInfo: ApplicationInfo? = Application.instance.applicationInfo

            if (applicationInfo != null) {
                val appName: CharSequence? =
                    applicationInfo.loadLabel(Application.instance.packageManager)

                if (appName != null) {
                    return appName.toString()
                }
            }

            return ""
        }


    /**
     * Reads every device fact afresh on each access and packs them into a DeviceData. system and
     * originType are fixed literals, and storeName comes from appStoreName.
     */
    val deviceData: DeviceData
        get() {
            val deviceAndroidId: String = androidId
            val deviceModel: String = Build.MODEL
            val deviceSystem = "Android"
            val deviceSystemVersion: String = formattedSystemVersion
            val deviceName: String = Build.DEVICE
            val deviceBrand: String = Build.DEVICE
            // appVersion carries the numeric version code as text, and appShortVersion carries the
            // version name. For example, code 120 and name "2.3.1" give "120" and "2.3.1".
            val deviceAppBuild: String = appVersionCode.toString()
            val deviceAppVersion: String = appVersionName
            val deviceAppName: String = appName
            // The integer pixel sizes are widened to Float, which is the type DeviceData takes.
            val deviceScreenWidth: Float = screenWidth.toFloat()
            val deviceScreenHeight: Float = screenHeight.toFloat()
            val deviceScreenScale: Float = screenScale
            val deviceOriginType = "android"
            val deviceLanguage: String = Locale.getDefault().language
            val deviceIMEI: String = IMEI
            val deviceRegionCode: String = currentRegionCode
            val deviceStoreName: String = appStoreName
            return DeviceData(
                uniqueIdentifier = if (TextUtils.isEmpty(deviceAndroidId)) {
                    ""
                } else {
                    deviceAndroidId
                },
                model = deviceModel,
                system = deviceSystem,
                systemVersion = if (TextUtils.isEmpty(deviceSystemVersion)) {
                    ""
                } else {
                    deviceSystemVersion
                },
                name = deviceName,
                brand = deviceBrand,
                appVersion = if (TextUtils.isEmpty(deviceAppBuild)) {
                    ""
                } else {
                    deviceAppBuild
                },
                appShortVersion = if (TextUtils.isEmpty(deviceAppVersion)) {
                    ""
                } else {
                    deviceAppVersion
                },
                appName = if (TextUtils.isEmpty(deviceAppName)) {
                    ""
                } else {
                    deviceAppName
                },
                screenWidth = deviceScreenWidth,
                screenHeight = deviceScreenHeight,
                screenScale = deviceScreenScale,
                originType = deviceOriginType,
                language = if (TextUtils.isEmpty(deviceLanguage)) {
                    ""
                } else {
                    deviceLanguage
                },
                imei = if (TextUtils.isEmpty(deviceIMEI)) {
                    ""
                } else {
                    deviceIMEI
                },
                regionCode = if (!TextUtils.isEmpty(deviceRegionCode)) {
                    deviceRegionCode
                } else {
                    ""
                },
                storeName = deviceStoreName
            )
        }

    /**
     * Builds start-up settings from the app's private files directory, its package name, a fixed
     * device key, proxy port 0 and proxy auth off. It never returns null, even though the type is
     * nullable.
     */
    val initializationData: InitializationData?
        get() {
            val deviceKey: String
        val deviceLocalStoragePath: String?
        val deviceBundleId: String?
        val deviceServerProxyPort = 0
        val deviceHasServerProxyAuth = false

            deviceLocalStoragePath = Application.instance.filesDir.absolutePath
            deviceBundleId = Application.instance.packageName
            deviceKey = "brisatiaGo"

            return InitializationData(
                bundleId = if (TextUtils.isEmpty(deviceBundleId)) {
                    ""
                } else {
                    deviceBundleId
                },
                deviceKey = deviceKey,
                localStoragePath = if (TextUtils.isEmpty(deviceLocalStoragePath)) {
                    ""
                } else {
                    deviceLocalStoragePath
                },
                serverProxyPort = deviceServerProxyPort,
                hasServerProxyAuth = deviceHasServerProxyAuth
            )
        }


    //Environment intances

    val isLicenceOnlyApp: Boolean
        get() = EnvironmentHelper.isUreader()

    /**
     * Fixed store name that deviceData sends as storeName.
     */
    val appStoreName: String
        get() = "google"

    val canShowPlayerDetails: Boolean
        get() = !EnvironmentHelper.isVolkswagen()

    /**
     * Sharing is off for the licence-only (isUreader) flavour and for the one flavour check that
     * also hides player details, reading and news details.
     */
    val canShareContent: Boolean
        get() = !EnvironmentHelper.isUreader() && !EnvironmentHelper.isVolkswagen()

    val canReadContent: Boolean
        get() = !EnvironmentHelper.isVolkswagen()


    val canShowNewsDetails: Boolean
        get() = !EnvironmentHelper.isVolkswagen()

    /**
     * This flag inverts the pattern of its neighbours: it is true for that same flavour and also
     * for the BrisatiaJornais flavour.
     */
    val canShowNewsLeftSide: Boolean
        get() = EnvironmentHelper.isVolkswagen() || EnvironmentHelper.isBrisatiaJornais()


    val canApplyEqualSpacing: Boolean
        get() = !EnvironmentHelper.isVolkswagen()

    /**
     * DRM is available only in the Brisatia flavour.
     */
    val canUseDRM: Boolean
        get() = EnvironmentHelper.isBrisatia()

    /**
     * The answer comes from a flavour check alone. The device is not queried for the services
     * here.
     */
    val hasGooglePlayServices: Boolean
        get() = !EnvironmentHelper.isVolkswagen()

    val showDownloadWhenCannotAccess: Boolean
        get() {
            // Both "cannot access" getters use the same order: one flavour check first, then the
            // licence-only flavour. Every other flavour gets true.
            if (EnvironmentHelper.isClaro()) {
                return false
            }
            return if (EnvironmentHelper.isUreader()) {
                false
            } else {
                true
            }
        }

    val showAddToMyProductsWhenCannotAccess: Boolean
        get() {
            if (EnvironmentHelper.isClaro()) {
                return false
            }
            return if (EnvironmentHelper.isUreader()) {
                false
            } else {
                true
            }
        }

    /**
     * Favorites are hidden on Claro and BrisatiaGo.
     */
    val hasAddToFavorite: Boolean
        get() {
            if (EnvironmentHelper.isClaro()) {
                return false
            }
            return if (EnvironmentHelper.isBrisatiaGo()) {
                false
            } else {
                true
            }
        }

    val hasAppRating: Boolean
        get() {
            return if (EnvironmentHelper.isClaro()) {
                true
            } else {
                false
            }
        }

    /**
     * True for BrisatiaGo, Brisatia, Ureader and Claro, false for all other flavours.
     */
    val hasDigitalLicenses: Boolean
        get() {
            if (EnvironmentHelper.isBrisatiaGo() ||
                EnvironmentHelper.isBrisatia() ||
                EnvironmentHelper.isUreader()
            ) {
                return true
            }
            return if (EnvironmentHelper.isClaro()) {
                true
            } else {
                false
            }
        }

    /**
     * Same flavour set and result as hasDigitalLicenses. It is a separate property, so a change to
     * one does not affect the other.
     */
    val hasBundleDigitalLicensesCheckOnProductDetails: Boolean
        get() {
            if (EnvironmentHelper.isBrisatiaGo() ||
                EnvironmentHelper.isBrisatia() ||
                EnvironmentHelper.isUreader()
            ) {
                return true
            }
            return if (EnvironmentHelper.isClaro()) {
                true
            } else {
                false
            }
        }

    /**
     * Constant true for every flavour.
     */
    val forcePortraitScreenOrientation: Boolean
        get() = true

    /**
     * Order matters only for short-circuiting. Ureader, BrisatiaGo, active subscribers and podcasts
     * never get the label.
     */
    fun hasPremiumAvailableOnlyLabel(product: Product): Boolean {
        if (EnvironmentHelper.isUreader()) {
            return false
        }
        if (EnvironmentHelper.isBrisatiaGo()) {
            return false
        }
        if (CustomerHelper.isAppSubscriptionActive()) {
            return false
        }
        // Example: for a non-subscriber in the Brisatia flavour, a podcast gets false and any
        // other product gets true.
        return if (ProductHelper.isPodcastType(product)) {
            false
        } else {
            true
        }
    }

    /**
     * Only BrisatiaGo suppresses this subscription prompt. showSubscriptionIfCannotDownloadProduct
     * applies the same rule to downloads.
     */
    fun showSubscriptionIfCannotAccessProduct(): Boolean {
        if (EnvironmentHelper.isBrisatiaGo()) {
            return false
        }
        return true
    }

    /**
     * The denied-access dialog is tied to the same flavour check that hides downloads and
     * favourites.
     */
    fun showDeniedAccessDialog(): Boolean {
        return if (EnvironmentHelper.isClaro()) {
            true
        } else {
            false
        }
    }

    fun showSubscriptionIfCannotDownloadProduct(): Boolean {
        return if (EnvironmentHelper.isBrisatiaGo()) {
            false
        } else true
    }

    fun canShowTelCelLoginButton(): Boolean {
        // Only the Brisatia flavour in the "mx" marketplace shows this button.
        return if (EnvironmentHelper.isBrisatia() && ApplicationCore.shared().marketplace.marketplaceId == "mx") {
            true
        } else false
    }

    fun showBtAccountRight(): Boolean {
        if (EnvironmentHelper.isVolkswagen()) {
            return true
        }
        return false
    }

    /**
     * Hidden for Music, Jornais, Claro, and for BrisatiaPlus in the "ec" marketplace.
     */
    fun showBtAccountLeft(): Boolean {
        if (EnvironmentHelper.isBrisatiaMusic()) {
            return false
        }

        if (EnvironmentHelper.isBrisatiaJornais()) {
            return false
        }

        if (EnvironmentHelper.isBrisatiaJornais()) {
            return false
        }
        if (EnvironmentHelper.isClaro()) {
            return false
        }

        if (EnvironmentHelper.isBrisatiaPlus() && ApplicationCore.shared().marketplace.marketplaceId.equals("ec")) {
            return false
        }

        return true
    }

    fun showMediaTypeicon(): Boolean {
        if (EnvironmentHelper.isClaro()) return false
        return true
    }
    /**
     * Returns true for the News and Jornais flavours. Otherwise the current marketplace must
     * enable both radio and news content.
     */
    fun showBtExploreOnMainFeaturedFragment(item: ItemNavigationEnum?): Boolean {
        val hasRadioContent: Boolean = ApplicationCore.shared().marketplace.hasRadioContent
        val hasNewsContent: Boolean = ApplicationCore.shared().marketplace.hasNewsContent
        if (EnvironmentHelper.isBrisatiaNews()) {
            return true
        }
        if (EnvironmentHelper.isBrisatiaJornais()) {
            return true
        }
        return hasRadioContent && hasNewsContent
    }

    //Settings

    fun showAccountOptionsPurchasedProducts(): Boolean {
        if (EnvironmentHelper.isClaro()) {
            return false
        }

        // After the flavour exclusion, the entry appears only when the shared customer reports
        // licences.
        if (ApplicationCore.shared().customer.hasLicenses) return true
        return false
    }

    /**
     * Hidden for two flavours first. Otherwise the entry shows when any of the four subscription
     * entries below would show; they are checked in order and the first true one wins. Example: a
     * marketplace with Google subscriptions shows this entry through
     * showSettingsOptionsIabSubscription, even for a customer with no app subscription.
     */
    fun showAccountOptionsManageSubscriptions(): Boolean {
        if (EnvironmentHelper.isClaro()) {
            return false
        }

        if(EnvironmentHelper.isBrisatiaJornais()){
            return false
        }

        if (showSettingsOptionsCancelSubscription()) {
            return true
        }

        if (showSettingsOptionsIabSubscription()) {
            return true
        }

        if (showSettingsOptionsSubscriptionDetails()) {
            return true
        }

        if (showSettingsOptionsVoucherSubscription()) {
            return true
        }

        return false
    }

    /**
     * The contact, terms and privacy entries are shown for one flavour check only.
     */
    fun showAccountOptionsContact(): Boolean {
        if (EnvironmentHelper.isClaro()) {
            return true
        }
        return false
    }

    fun showAccountOptionsTermsAndConditions(): Boolean {
        if (EnvironmentHelper.isClaro()) {
            return true
        }
        return false
    }

    fun showAccountOptionsPrivacyPolicy(): Boolean {
        if (EnvironmentHelper.isClaro()) {
            return true
        }
        return false
    }

    fun showAccountOptionsMyData() =
        true


    /**
     * Hidden for the licence-only flavour and for one other flavour check.
     */
    fun showSettingsOptionsPlayerSettings(): Boolean {
        if (EnvironmentHelper.isClaroEbooks()) return false
        if (EnvironmentHelper.isUreader()) return false
        return true
    }

    fun showSettingsOptionsVideoSettings(): Boolean {
        if (EnvironmentHelper.isClaro()) return false
        return true
    }


    /**
     * The three flavours listed first return true ahead of the exclusion below. For all other
     * flavours, the button follows whether the marketplace has radio content.
     */
    fun showAccountBackButton(): Boolean {
        if (EnvironmentHelper.isBrisatiaNews()) return true
        if (EnvironmentHelper.isBrisatiaMusic()) return true
        if (EnvironmentHelper.isBrisatiaKids()) return true

        if(EnvironmentHelper.isClaro()) return false

        val hasRadioContent: Boolean = ApplicationCore.shared().marketplace.hasRadioContent

        if (hasRadioContent) return true
        return false
    }

    /**
     * Subscription state is read on every call, so this entry follows CustomerHelper as the state
     * changes.
     */
    fun showSettingsOptionsSubscriptionDetails(): Boolean {
        if (CustomerHelper.isAppSubscriptionActive()) return true
        return false
    }



    /**
     * This entry and the voucher entry depend on marketplace capabilities, not on the customer's
     * status.
     */
    fun showSettingsOptionsIabSubscription(): Boolean {
        if (ApplicationCore.shared().marketplace.hasGoogleSubscription) return true
        return false
    }

    fun showSettingsOptionsVoucherSubscription(): Boolean {
        if (ApplicationCore.shared().marketplace.hasVoucherSubscription) return true
        return false
    }

    /**
     * Requires an app subscription in any state, active or expired, and excludes two flavours. An
     * expired subscriber therefore still sees the cancel entry.
     */
    fun showSettingsOptionsCancelSubscription(): Boolean {
        return if (CustomerHelper.hasAppSubscription() && !EnvironmentHelper.isClaro() && !EnvironmentHelper.isBrisatiaJornais()) true else false
    }


    /**
     * Custom sharing is limited to the Brisatia flavour.
     */
    fun useCustomShare(): Boolean {
        if (EnvironmentHelper.isBrisatia()) {
            return true
        }
        return false
    }

    fun loginHasOnlyEmailHint(): Boolean {
        if (EnvironmentHelper.isClaro()) {
            return true
        }

        return false
    }

    //URLS
    val urlForContact: String
        get() {
            // Each URL getter checks the audio sub-flavour before the e-book one. Every other
            // flavour gets an empty string.
            if (EnvironmentHelper.isClaroAudiobooks()) {
                return "https://audio.store-one.example/contact"
            }
            if (EnvironmentHelper.isClaroEbooks()) {
                return "https://reader.store-two.example/contact"
            }
            return ""
        }

    val urlForTermsOfUse: String
        get() {
            if (EnvironmentHelper.isClaroAudiobooks()) {
                return "https://audio.store-one.example/termosDeUso"
            }
            if (EnvironmentHelper.isClaroEbooks()) {
                return "https://reader.store-two.example/termosDeUso"
            }
            return ""
        }

    val urlForPrivacyPolicy: String
        get() {
            if (EnvironmentHelper.isClaroAudiobooks()) {
                return "https://audio.store-one.example/privacidade"
            }
            if (EnvironmentHelper.isClaroEbooks()) {
                return "https://reader.store-two.example/privacidade"
            }
            return ""
        }

}
