/*
 * Defines the contract for a visual theme: a string id, a single Boolean flag, and a long set of
 * Int properties that a concrete theme must fill in. In the shown subclass these Ints are Android
 * resource ids, mostly R.color entries and a few R.drawable entries. Nothing here has a value or a
 * default, and the class holds no state. Because a variable typed as BaseTheme can hold any
 * subclass, changing the instance changes every value read through it.
 */
package br.com.brisatia.ubookapp.theme

/**
 * Every member is abstract, so a property added here must be overridden in each non-abstract
 * subclass, DarkTheme included, or that subclass stops compiling.
 */
abstract class BaseTheme {
    /**
     * The string key naming the theme; DarkTheme returns "dark". Nothing here keeps ids unique
     * across themes.
     */
    abstract val id: String
    /**
     * In the shown subclass, Int members are resource ids rather than packed ARGB values, so they
     * must be resolved through a Context before being applied as a color.
     */
    abstract val textColor: Int
    abstract val viewTextColor: Int
    abstract val buttonBackgroundColor: Int
    abstract val buttonTextColor: Int
    abstract val viewIconColor: Int
    abstract val iconColor: Int
    abstract val menuIconColor: Int
    abstract val containerBackgroundColor: Int
    abstract val toolbarBackgroundColor: Int
    abstract val toolbarTextColor: Int
    abstract val toolbarIconColor: Int
    abstract val toolbarIconMoveColor: Int
    /**
     * The three cursor colors cover the general, home and toolbar cases separately. DarkTheme uses
     * themeColor1 for the first two and white for the toolbar, where the background is black.
     */
    abstract val cursorColor: Int
    abstract val cursorColorForHome: Int
    abstract val cursorColorForToolbar: Int
    abstract val editTextTextColor: Int
    abstract val listBackgroundColor: Int
    abstract val myProductsFilterBackgroundColor: Int
    abstract val myProductsFilterButtonColor: Int
    /**
     * Overrides must repeat this exact spelling, because Kotlin matches overridden properties by
     * name.
     */
    abstract val myProductsSerchTermsEditTextColor: Int
    abstract val listDividerColor: Int
    abstract val myProductsCardBackgroundColor: Int
    abstract val myProductsDownloadProgressColor: Int
    abstract val myProductsItemInfiniteProgressBarColor: Int
    abstract val notificationBackgroundColor: Int
    abstract val myProductsShadowEffectColor: Int
    /**
     * Paired with myProductsShadowEffectColor above; DarkTheme sets that one to grey_900 and this
     * one to black.
     */
    abstract val myProductsShadowEffectColorBlack: Int
    abstract val checkboxColor: Int
    abstract val subtitleTextColor: Int
    abstract val progressBarColor: Int
    abstract val tabTextColor: Int
    abstract val tabTextEnableColor: Int
    abstract val tabBackgroundColor: Int
    abstract val tabIndicatorColor: Int
    abstract val tabDetailBackgroundColor: Int
    abstract val favoritesOptionsButtonColor: Int
    abstract val favoritesOptionsBackgroundColor: Int
    /**
     * The only Boolean member, so it carries no resource id, unlike its Int neighbours.
     */
    abstract val paintToolbarLogo: Boolean
    abstract val searchBackgroundColor: Int
    abstract val searchTextColor: Int
    abstract val featuredButtonSeeMoreTextColor: Int
    abstract val searchButtonSeeMoreTextColor: Int
    abstract val productsDetailColorBackGround: Int
    abstract val productDetailsChapterTextColor: Int
    abstract val productDetailsSerieTextColor: Int
    abstract val bottomBarBackground: Int
    /**
     * Although it is typed Int like the color members, DarkTheme returns an R.drawable id here.
     * Passing it where a color id is expected would resolve the wrong resource type.
     */
    abstract val bottomBarLogo: Int
    abstract val bottomBarActiveItemColor: Int
    abstract val bottomBarDefaultItemColor: Int
    abstract val accountBackgroundColor: Int
    abstract val accountAppCardBackgroundColor: Int
    abstract val accountButtonBackgroundColor: Int
    abstract val accountButtonAssociateBackgroundColor: Int
    abstract val accountOptionItemIconColor: Int
    abstract val accountOptionItemTextColor: Int
    abstract val accountSubscriptionBackgroundColor: Int
    abstract val accountAssociateBackgroundColor: Int
    abstract val accountSubscriptionCaptionTextColor: Int
    abstract val newsItemButtonColor: Int
    abstract val newsItemCheckedButtonColor: Int
    abstract val newsItemTitleTextColor: Int
    abstract val newsItemChannelColor: Int
    abstract val categoryItemBackgroundColor: Int
    abstract val newsDetailTitleTextColor: Int
    abstract val newsDetailContentTextColor: Int
    abstract val newsDetailAuthorTextColor: Int
    abstract val newsDetailDateTextColor: Int
    abstract val newsDetailButtonColor: Int
    abstract val newsDetailButtonCheckedColor: Int
    abstract val newsDetailChannelTitleTextColor: Int
    abstract val newsDetailChannelTitleIconColor: Int
    abstract val newsDetailPlayButtonBackgroundColor: Int
    abstract val newsDetailPlayButtonTextColor: Int
    abstract val newsDetailBackgroundColor: Int
    abstract val newsDetailDialogBackgroundColor: Int
    abstract val newsDetailDialogDefaultColor: Int
    abstract val newsDetailDialogFeatureColor: Int
    abstract val newsListImageBackgroundColor: Int
    abstract val newsListNewNewsBackgroundColor: Int
    abstract val newsChannelItemBackgroundColor: Int
    abstract val newsManageChannelItemIconColor: Int
    abstract val newsManageChannelItemTitleTextColor: Int
    abstract val newsManageChannelItemButtonColor: Int
    abstract val newsManageChannelItemCheckedButtonColor: Int
    abstract val newsManageChannelTitleTextColor: Int
    abstract val newsManageChannelButtonTextColor: Int
    abstract val myProductsFilterDialogBackgroundColor: Int
    abstract val myProductsFilterDialogTextColor: Int
    abstract val myProductsItemBackgroundColor: Int
    abstract val myProductsItemButtonColor: Int
    abstract val myProductsItemCheckedButtonColor: Int
    abstract val snackbarBackgroundColor: Int
    abstract val switchUncheckedColor: Int
    abstract val switchCheckedColor: Int
    abstract val loadingAnimationColor: Int
    abstract val preferenceTextColor: Int
    abstract val preferenceSummaryTextColor: Int
    abstract val preferenceTitleTextColor: Int
    abstract val segmentedGroupTintColor: Int
    abstract val segmentedGroupCheckedTextColor: Int
    abstract val toolbarDisabledTextColor: Int
    abstract val recommendedProductListTextColor: Int
    abstract val featuredProductListBackgroundColor: Int
    abstract val navigationBarAndStatusBarColor: Int
    abstract val readMoreColor: Int
    abstract val badgeBackgroundColor: Int
    abstract val pageIndicatorBackgroundColor: Int
    abstract val pageIndicatorDividerColor: Int
    abstract val pageIndicatorSelectedIndicatorColor: Int
    abstract val pageIndicatorTextColor: Int
    abstract val stickerBackgroundColor: Int
    abstract val stickerIconColor: Int
    /**
     * A drawable id in DarkTheme, while toolbarLogoColor on the next line is a color id; the logo
     * and its color are separate values.
     */
    abstract val toolbarLogo: Int
    abstract val toolbarLogoColor: Int
    /**
     * Also a drawable id. DarkTheme gives it the same drawable as toolbarLogo, but the two members
     * stay independent so a theme may use different logos.
     */
    abstract val productDetailsToolbarLogo: Int
}
