/*
 * Turns an incoming deep-link or push Uri into in-app navigation. The manager validates the Uri,
 * takes its first path segment as the authority, and stores any reference action and UTM data from
 * the URL in the global app data. It then maps the authority to an enum and passes the path
 * segments to route. Route reads ids and sub-targets at fixed segment positions and calls the
 * matching AppLinkUtil screen opener.
 */
package br.com.brisatia.ubookapp.applink

import android.content.Context
import android.net.Uri
import android.text.TextUtils

import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.AppLinkAuthorityEnum
import br.com.brisatia.ubookapp.enums.AppLinkGoToEnum
import br.com.brisatia.ubookapp.event.EventChangeFeaturedTab
import br.com.brisatia.ubookapp.utils.AppLinkUtil
import br.com.brisatia.ubookapp.utils.TypeUtil

import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.ReferenceHelper
import com.brisatia.util.Logger

import java.util.Locale

import org.greenrobot.eventbus.EventBus

object AppLinkManager {

    /**
     * Each early return only logs and leaves navigation and the stored reference data untouched;
     * the reference data is written only once a non-empty authority has been found.
     */
    fun manager(context: Context?, intentUri: Uri) {
        context ?: return

        // validate uri
        if (!AppLinkHandler.validateScheme(intentUri)) {
            Logger.d("[ApplinkManager : manager] Applink has invalid scheme")
            return
        }

        val uriString = intentUri.toString()
        if (TextUtils.isEmpty(uriString)) {
            Logger.d("[ApplinkManager : manager] Applink uri is invalid")
            return
        }

        Logger.d(String.format(Locale.getDefault(), "[ApplinkManager : manager] Applink uri: %s", uriString))

        //Get uri
        val uri = Uri.parse(uriString) ?: run {
            Logger.d("[ApplinkManager : manager] Applink has invalid uri")
            return
        }

        // The authority is taken from the original intent Uri; a Uri with no path segments yields
        // an empty string and stops here.
        val authority = AppLinkHandler.getAuthority(intentUri)
        if (TextUtils.isEmpty(authority)) {
            Logger.d("[ApplinkManager : manager] Applink has invalid authority")
            return
        }

        val logAuthority = String.format(Locale.getDefault(),"[ApplinkManager : manager] Applink authority: %s", authority)
        Logger.d(logAuthority)

        // Check referenceAction
        val referenceAction = ReferenceHelper.getReferenceActionByUrl(uriString)
        val referenceUTM = ReferenceHelper.getReferenceUtmByUrl(uriString)

        //Set global variable
        if (referenceAction.refAction.isEmpty()) {
            Application.instance.appData.referenceAction = null
        } else {
            Application.instance.appData.referenceAction = referenceAction
        }

        //Set global variable
        if (referenceUTM.utmSource.isEmpty()) {
            Application.instance.appData.referenceUtm = null
        } else {
            Application.instance.appData.referenceUtm = referenceUTM
        }

        // Index 0 of this list is the authority itself, so route reads its parameters from index 1
        // onward.
        val pathList: MutableList<String> = ArrayList(AppLinkHandler.getPathList(uri))

        // An authority that does not match a known enum value gives null and is only logged as
        // unknown.
        val authorityEnum = AppLinkAuthorityEnum.fromValue(authority ?: "")

        authorityEnum?.let {
            // Any exception thrown while opening a screen is caught and logged, so a malformed
            // link does not propagate to the caller.
            try {
                route(context, it, pathList)
            } catch (exception: Exception) {
                exception.printStackTrace()
                Logger.d( "[ApplinkManager : manager] Applink route has problems")
            }
        } ?: run {
            Logger.d("[ApplinkManager : manager] Applink is unknown")
        }
    }

    @Throws(InterruptedException::class)
    private fun route(context: Context?, authority: AppLinkAuthorityEnum, pathList: List<String>) {
        context ?: return

        when (authority) {

            // Segment 1 is forwarded as the featured tab value, with an empty string as the
            // default.
            AppLinkAuthorityEnum.HOME -> routeGotoFeatured(context, TypeUtil.getSafeStringFromList(pathList, 1, ""))

            AppLinkAuthorityEnum.BROWSE -> {
                val carouselId = TypeUtil.getLongFromObject(TypeUtil.getSafeStringFromList(pathList, 3, "0"), 0)
                val itemId = TypeUtil.getLongFromObject(TypeUtil.getSafeStringFromList(pathList, 5, "0"), 0)

                //CHECK 1 - PATH[1] GOTO
                val goTo : String = TypeUtil.getSafeStringFromList(pathList, 1, "0")

                val goToEnum = AppLinkGoToEnum.fromValue(goTo)

                // A missing or unrecognised target falls back to the explore tab.
                when (goToEnum) {
                    null -> AppLinkUtil.goToExploreNavigationItem(context)
                    AppLinkGoToEnum.CATEGORY -> {

                        // A category needs a positive id. Without a positive item id, the category
                        // screen opens. With one, the product list for that category opens.
                        if (carouselId <= 0) {
                            return Logger.d("[AppLinkManager : route] Invalid category id")
                        }

                        if (itemId <= 0) {
                            return AppLinkUtil.openCategoryScreen(context, carouselId)
                        }

                        return AppLinkUtil.openProductListFromCategory(context, carouselId, itemId,
                                ReferenceAction("applink", "Applink"),
                                ReferenceScreen("applink", "Applink"),
                                null,
                                ReferenceAction("popular-suggestions", "Applink"))
                    }
                    AppLinkGoToEnum.CAROUSEL -> return AppLinkUtil.openProductListFromCarousel(context, carouselId,
                                ReferenceAction("applink", "Applink"),
                                ReferenceScreen("applink", "Applink"),
                                null)
                    // For a series, the id at segment 3 is used as the product id.
                    AppLinkGoToEnum.SERIE -> return AppLinkUtil.openProductDetails(context, carouselId,
                                ReferenceAction("applink", "Applink"),
                                ReferenceScreen("applink", "Applink"),
                                null,
                                ReferenceAction("popular-suggestions", "Applink"))
                    else -> run {
                        return Logger.e("[AppLinkManager: route] Invalid Enum " + AppLinkGoToEnum.Companion.fromValue(goTo))
                    }
                }
            }

            AppLinkAuthorityEnum.AUDIOBOOK -> {
                // Segment 1 holds the product id, so a path of /<authority>/123 opens details for
                // 123. The EBOOK and PODCAST branches below read the same position.
                val itemId = TypeUtil.getLongFromObject(TypeUtil.getSafeStringFromList(pathList, 1, "0"), 0)
                AppLinkUtil.openProductDetails(context, itemId,
                        ReferenceAction("applink", "Applink"),
                        ReferenceScreen("applink", "Applink"),
                        null,
                        ReferenceAction("popular-suggestions", "Applink"))
            }

            AppLinkAuthorityEnum.EBOOK -> {
                val itemId = TypeUtil.getLongFromObject(TypeUtil.getSafeStringFromList(pathList, 1, "0"), 0)
                AppLinkUtil.openProductDetails(context, itemId,
                        ReferenceAction("applink", "Applink"),
                        ReferenceScreen("applink", "Applink"),
                        null,
                        ReferenceAction("popular-suggestions", "Applink"))
            }
            AppLinkAuthorityEnum.PODCAST -> {
                val itemId = TypeUtil.getLongFromObject(TypeUtil.getSafeStringFromList(pathList, 1, "0"), 0)
                AppLinkUtil.openProductDetails(context, itemId,
                        ReferenceAction("applink", "Applink"),
                        ReferenceScreen("applink", "Applink"),
                        null,
                        ReferenceAction("popular-suggestions", "Applink"))
            }

            AppLinkAuthorityEnum.NEWS -> {
                // The news tab is selected before the details open, and the article id is read
                // from segment 3.
                AppLinkUtil.goToNewsNavigationItem(context, true)
                val itemId = TypeUtil.getLongFromObject(TypeUtil.getSafeStringFromList(pathList, 3, "0"), 0)
                AppLinkUtil.openNewsDetails(context, itemId,
                        ReferenceAction("applink", "Applink"),
                        ReferenceScreen("applink", "Applink"))
            }

            AppLinkAuthorityEnum.SUBSCRIPTION -> AppLinkUtil.goToSubscription(context,
                    ReferenceAction("applink", "Applink"),
                    ReferenceScreen("applink", "Applink"))

            AppLinkAuthorityEnum.LOGIN -> AppLinkUtil.goToHomeLoginActivity(context)

            AppLinkAuthorityEnum.REGISTER -> AppLinkUtil.goToHomeSignUpActivity(context)

            AppLinkAuthorityEnum.PLAYER -> {
                // The player reads its item id from segment 4.
                val idItem = TypeUtil.getLongFromObject(TypeUtil.getSafeStringFromList(pathList, 4, "0"), 0)
                AppLinkUtil.goToPlayer(context, idItem,
                        ReferenceAction("applink", "Applink"),
                        ReferenceScreen("applink", "Applink"),
                        null,
                        ReferenceAction("applink", "pricing-page"),
                        ReferenceScreen("applink", "Applink"))
            }

            AppLinkAuthorityEnum.ACCOUNT -> {
                //CHECK 1 - PATH[1] GOTO SUBSCRIBER
                val goTo = TypeUtil.getSafeStringFromList(pathList, 1, "0")

                // Only a SHELF target in segment 1 goes to the user's products; any other value,
                // including none, opens the account tab.
                if (AppLinkGoToEnum.fromValue(goTo) == AppLinkGoToEnum.SHELF) {
                    AppLinkUtil.goToMyProductsNavigationItem(context)
                } else {
                    AppLinkUtil.goToAccountNavigationItem(context)
                }
            }

            AppLinkAuthorityEnum.PRODUCT_CHAPTER -> {
                // Segment 1 is read as the chapter id for the extended product details screen.
                val chapterId = TypeUtil.getLongFromObject(TypeUtil.getSafeStringFromList(pathList, 1, "0"), 0)
                AppLinkUtil.openProductMoreDetails(context, chapterId,
                    ReferenceScreen("applink", "Applink"))
            }
        }
    }

    /**
     * The featured tab is switched only for a logged-in customer; otherwise the link does nothing.
     */
    private fun routeGotoFeatured(context: Context?, value: String?) {
        context ?: return

        if (!CustomerHelper.isLogged())
            return

        AppLinkUtil.goToHomeNavigationItem(context)
        // The event is posted as sticky, so a subscriber that registers after the home tab opens
        // still receives the requested tab value.
        EventBus.getDefault().postSticky(EventChangeFeaturedTab(value))
    }


}
