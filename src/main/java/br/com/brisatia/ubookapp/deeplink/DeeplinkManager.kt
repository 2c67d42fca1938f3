/*
 * Handles an incoming deeplink Uri. It first checks the scheme, the string form and the authority,
 * then stores the reference action and UTM data parsed from the URL on the application's shared
 * appData. It then maps the authority to a DeeplinkAuthorityEnum, and route sends the user to one
 * AppLinkUtil screen, using path segments as ids or text. The GOTO authority goes on to routeGoto
 * via DeeplinkGoToEnum, and its FEATURED case to routeGotoFeatured, which posts a sticky tab
 * event. Exceptions from routing are caught and logged in manager.
 */
package br.com.brisatia.ubookapp.deeplink

import android.content.Context
import android.net.Uri
import android.text.TextUtils

import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.DeeplinkAuthorityEnum
import br.com.brisatia.ubookapp.enums.DeeplinkGoToEnum
import br.com.brisatia.ubookapp.event.EventChangeFeaturedTab
import br.com.brisatia.ubookapp.utils.AppLinkUtil
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.TypeUtil

import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.ReferenceHelper
import com.brisatia.util.Logger

import java.util.Locale

import org.greenrobot.eventbus.EventBus

object DeeplinkManager {

    /**
     * Each check below either passes or logs and returns. Nothing is routed unless the context is
     * non-null and the Uri has a scheme, a non-empty string form and a non-empty authority.
     */
    fun manager(context: Context?, intentUri: Uri) {
        context ?: return

        //Scheme
        if (!DeeplinkHandler.validateScheme(intentUri)) {
            Logger.d("[DeeplinkManager : manager] Deeplink has invalid scheme")
            return
        }

        //Uri
        val uriString = intentUri.toString()
        if (TextUtils.isEmpty(uriString)) {
            Logger.d("[DeeplinkManager : manager] Deeplink uri is invalid")
            return
        }

        Logger.d(String.format(Locale.getDefault(),"[DeeplinkManager : manager] Deeplink uri: %s", uriString))
        // The string form is parsed again, and this copy supplies the path segments, while the
        // scheme and authority are read from intentUri itself.
        val uri = Uri.parse(uriString)
        if (uri == null) {
            Logger.d("[DeeplinkManager : manager] Deeplink has invalid uri")
            return
        }

        //Authority
        val authority = DeeplinkHandler.getAuthority(intentUri)
        if (TextUtils.isEmpty(authority)) {
            Logger.d("[DeeplinkManager : manager] Deeplink has invalid authority")
            return
        }
        Logger.d(String.format(Locale.getDefault(),"[DeeplinkManager : manager] Deeplink authority: %s", authority))

        //Reference Action
        val referenceAction = ReferenceHelper.getReferenceActionByUrl(uriString)
        val referenceUtm = ReferenceHelper.getReferenceUtmByUrl(uriString)

        // An empty refAction stores null instead of keeping the old value, so each deeplink
        // replaces or clears what an earlier one left.
        if (referenceAction.refAction.isEmpty())
            Application.getInstance().appData.referenceAction = null
        else
            Application.getInstance().appData.referenceAction = referenceAction

        // The same rule applies to UTM data, keyed on whether utmSource is empty.
        if (referenceUtm.utmSource.isEmpty())
            Application.getInstance().appData.referenceUtm = null
        else
            Application.getInstance().appData.referenceUtm = referenceUtm


        //PathList
        val pathList = DeeplinkHandler.getPathList(uri).toMutableList()

        //Route
        val value = DeeplinkAuthorityEnum.fromValue(authority ?: "")
        if (value != null) {
            // Any exception thrown while routing, including the InterruptedException that route
            // declares, is printed and logged here instead of reaching the caller.
            try {
                route(
                    context,
                    value,
                    pathList
                )
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.d("[DeeplinkManager : manager] Deeplink route has problems")
            }
        } else {
            Logger.d("[DeeplinkManager : manager] Deeplink is unknown")
        }
    }

    /**
     * Maps each authority to one navigation call. Numeric ids go through getSafeStringFromList
     * with default "0" and getLongFromObject with fallback 0L, so a missing or non-numeric segment
     * becomes id 0. Authorities without a branch fall to the empty else and do nothing.
     */
    @Throws(InterruptedException::class)
    private fun route(context: Context?, value: DeeplinkAuthorityEnum, pathList: MutableList<String>) {
        context ?: return

        when (value) {
            DeeplinkAuthorityEnum.SUBSCRIPTION -> AppLinkUtil.openSubscription(context, ReferenceAction("deeplink", "Deeplink"), ReferenceScreen("deeplink", "Deeplink"))

            DeeplinkAuthorityEnum.PRODUCT -> {
                // Takes the last path segment, so segments [book, title, 42] give product id 42.
                val productId = TypeUtil.getLongFromObject(
                    TypeUtil.getSafeStringFromList(
                        pathList,
                        pathList.size - 1,
                        "0"
                    ), 0L
                )
                AppLinkUtil.openProductDetails(context, productId, ReferenceAction("deeplink", "Deeplink"), ReferenceScreen("deeplink", "Deeplink"), null, ReferenceAction("popular-suggestions", "Deeplink"))
            }

            DeeplinkAuthorityEnum.PRODUCT_CHAPTER -> {
                // With exactly two segments the id comes from index 1, so [chapters, 77] gives 77.
                // Any other count reads index 0, so [77] gives 77. The screen opens only for ids
                // above zero.
                val productId = when (pathList.size) {
                    2 -> TypeUtil.getLongFromObject(TypeUtil.getSafeStringFromList(pathList, 1, "0"), 0L)
                    else -> TypeUtil.getLongFromObject(TypeUtil.getSafeStringFromList(pathList, 0, "0"), 0L)
                }

                if (productId > 0)
                    AppLinkUtil.openProductMoreDetails(context, productId, ReferenceScreen("deeplink", "Deeplink"))
            }

            DeeplinkAuthorityEnum.NEWS -> {
                // Switches to the news tab before opening the details for the id in the first
                // segment.
                AppLinkUtil.goToNewsNavigationItem(context, true)

                val newsId = TypeUtil.getLongFromObject(TypeUtil.getSafeStringFromList(pathList, 0, "0"), 0L)
                AppLinkUtil.openNewsDetails(context, newsId, ReferenceAction("deeplink", "Deeplink"), ReferenceScreen("deeplink", "Deeplink"))
            }

            DeeplinkAuthorityEnum.CATEGORY -> {
                val categoryId = TypeUtil.getLongFromObject(TypeUtil.getSafeStringFromList(pathList, 0, "0"), 0L)
                val productId = TypeUtil.getLongFromObject(TypeUtil.getSafeStringFromList(pathList, 1, "0"), 0L)

                // The order of checks matters. A missing category stops here; [12] alone opens
                // category 12's screen; [12, 34] opens category 12's product list with product 34.
                when {
                    categoryId <= 0 -> Logger.d("[DeepLinkManager : route] Invalid category id")

                    productId <= 0 -> AppLinkUtil.openCategoryScreen(context, categoryId)

                    else -> AppLinkUtil.openProductListFromCategory(context, categoryId, productId, ReferenceAction("deeplink", "Deeplink"), ReferenceScreen("deeplink", "Deeplink"), null, ReferenceAction("popular-suggestions", "Deeplink"))
                }
            }

            DeeplinkAuthorityEnum.RADIO -> {
                // The id is read from index 1, so index 0 is ignored.
                val radioCategoryId = TypeUtil.getLongFromObject(TypeUtil.getSafeStringFromList(pathList, 1, "0"), 0L)
                AppLinkUtil.openRadioCategoryDetails(context, radioCategoryId)
            }

            DeeplinkAuthorityEnum.PLAYER -> {
                val productId = TypeUtil.getLongFromObject(TypeUtil.getSafeStringFromList(pathList, 0, "0"), 0L)
                AppLinkUtil.goToPlayer(context, productId, ReferenceAction("deeplink", "Deeplink"), ReferenceScreen("deeplink", "Deeplink"), null, ReferenceAction("deeplink", "pricing-page"), ReferenceScreen("deeplink", "Deeplink"))
            }

            DeeplinkAuthorityEnum.SEARCH -> {
                // Search text, plan ids and URLs are taken as raw strings from index 0, with ""
                // when the segment is missing.
                val text = TypeUtil.getSafeStringFromList(pathList, 0, "")
                AppLinkUtil.goToSearchNavigationItem(context, text)
            }

            DeeplinkAuthorityEnum.SUBSCRIBE -> {
                val planId = TypeUtil.getSafeStringFromList(pathList, 0, "")
                AppLinkUtil.openGoogleIABSubscription(context, planId, refAction = ReferenceAction("deeplink", "Deeplink"), refScreen = ReferenceScreen("deeplink", "Deeplink"))
            }

            DeeplinkAuthorityEnum.POPUP_URL -> {
                val url = TypeUtil.getSafeStringFromList(pathList, 0, "")
                AppLinkUtil.openPopupURL(context, url, ReferenceAction("deeplink", "Deeplink"), ReferenceScreen("deeplink", "Deeplink"))
            }

            DeeplinkAuthorityEnum.INTERNAL_URL -> {
                val url = TypeUtil.getSafeStringFromList(pathList, 0, "")
                AppLinkUtil.openInternalURL(context, url)
            }

            DeeplinkAuthorityEnum.EXTERNAL_URL -> {
                val url = TypeUtil.getSafeStringFromList(pathList, 0, "")
                AppLinkUtil.openExternalURL(context, url)
            }

            DeeplinkAuthorityEnum.GOTO -> {
                // The first segment names the destination. A value DeeplinkGoToEnum cannot match
                // gives null, and nothing happens.
                val goToValue = TypeUtil.getSafeStringFromList(pathList, 0, "")
                val deeplinkGoTo = DeeplinkGoToEnum.fromValue(goToValue)
                deeplinkGoTo?.let {
                    routeGoto(
                        context,
                        it,
                        pathList
                    )
                }
            }

            DeeplinkAuthorityEnum.CAROUSEL -> {
                // As with RADIO, the id comes from index 1.
                val carouselId = TypeUtil.getLongFromObject(TypeUtil.getSafeStringFromList(pathList, 1, "0"), 0L)
                AppLinkUtil.openProductListFromCarousel(context, carouselId, ReferenceAction("deeplink", "Deeplink"), ReferenceScreen("deeplink", "Deeplink"), null)
            }

            DeeplinkAuthorityEnum.RATING -> AppUtil.rateAppOnStore(context)

            else -> {}
        }
    }


    // route for DeeplinkGoToEnum
    private fun routeGoto(context: Context?, value: DeeplinkGoToEnum, pathList: MutableList<String>) {
        context ?: return

        // The tab and screen targets need no path data; only FEATURED reads a further segment.
        when (value) {
            DeeplinkGoToEnum.HOME -> AppLinkUtil.goToHomeNavigationItem(context)

            DeeplinkGoToEnum.CATEGORIES -> AppLinkUtil.goToExploreNavigationItem(context)

            DeeplinkGoToEnum.NEWS -> AppLinkUtil.goToNewsNavigationItem(context, true)

            DeeplinkGoToEnum.MUSIC -> AppLinkUtil.goToRadioNavigationItem(context, true)

            DeeplinkGoToEnum.MY_PRODUCTS -> AppLinkUtil.goToMyProductsNavigationItem(context)

            DeeplinkGoToEnum.ACCOUNT -> AppLinkUtil.goToAccountNavigationItem(context)

            DeeplinkGoToEnum.KIDS -> AppLinkUtil.goToKids(context)

            DeeplinkGoToEnum.MY_DIGITAL_LICENSES -> AppLinkUtil.goToPurchaseHistoryActivity(context)

            DeeplinkGoToEnum.MY_NEXT_DIGITAL_LICENSES -> AppLinkUtil.goToMyDigitalLicences(context)

            DeeplinkGoToEnum.FEATURED -> {
                // Index 0 holds the goto name itself, so the featured tab type is the next
                // segment.
                val type = TypeUtil.getSafeStringFromList(pathList, 1, "")
                routeGotoFeatured(context, type)
            }

            else -> Logger.e("[DeeplinkManager: routeGoto] Invalid enum $value")
        }
    }

    private fun routeGotoFeatured(context: Context?, value: String) {
        context ?: return

        // Customers who are not logged in get neither the navigation nor the event.
        if (!CustomerHelper.isLogged()) return

        AppLinkUtil.goToHomeNavigationItem(context)
        // The event is posted after switching to home, and as a sticky event, so EventBus keeps it
        // and delivers it to subscribers that register later.
        EventBus.getDefault().postSticky(EventChangeFeaturedTab(value))
    }
}
