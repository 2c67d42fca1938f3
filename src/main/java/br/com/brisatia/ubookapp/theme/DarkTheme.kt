/*
 * Supplies the dark palette by mapping every BaseTheme property to a fixed Android resource id.
 * Surfaces use black and grey_* shades, most text and icons use white, themeColor1 serves as the
 * accent, and green_A200 marks progress and checked states. Each override is a getter with no
 * backing field, so every read returns the same constant id and the instance holds no mutable
 * state. Three members, bottomBarLogo, toolbarLogo and productDetailsToolbarLogo, return drawable
 * ids, while every other Int returns a color id.
 */
package br.com.brisatia.ubookapp.theme

import br.com.brisatia.ubookapp.R

/**
 * Takes no constructor arguments and keeps no state, so any two instances return identical values.
 */
class DarkTheme: BaseTheme() {
    /**
     * Any comparison against this theme's id has to use exactly the lowercase string "dark".
     */
    override val id: String get() = "dark"
    override val textColor: Int get() = R.color.white
    override val viewTextColor: Int get() = R.color.white
    /**
     * themeColor1 is the accent reused for buttons, cursors, notifications, the checkbox, progress
     * bar, tab indicator, active bottom-bar item, switches, preference titles, read-more, badges
     * and stickers. Changing that one color resource therefore recolors all of them.
     */
    override val buttonBackgroundColor: Int get() = R.color.themeColor1
    override val buttonTextColor: Int get() = R.color.white
    override val viewIconColor: Int get() = R.color.white
    override val iconColor: Int get() = R.color.white
    override val menuIconColor: Int get() = R.color.white
    /**
     * Black is used for the container, toolbar, tab, product-details, bottom-bar, snackbar,
     * featured-list and navigation/status-bar backgrounds. Lists, cards and search sit one step
     * lighter at grey_900.
     */
    override val containerBackgroundColor: Int get() = R.color.black
    override val toolbarBackgroundColor: Int get() = R.color.black
    override val toolbarTextColor: Int get() = R.color.white
    override val toolbarIconColor: Int get() = R.color.white
    /**
     * indigo_800 appears nowhere else in this theme.
     */
    override val toolbarIconMoveColor: Int get() = R.color.indigo_800
    override val cursorColor: Int get() = R.color.themeColor1
    override val cursorColorForHome: Int get() = R.color.themeColor1
    /**
     * White here matches the white toolbar text and icons on the black toolbar, while cursorColor
     * and cursorColorForHome keep the accent.
     */
    override val cursorColorForToolbar: Int get() = R.color.white
    override val editTextTextColor: Int get() = R.color.white
    override val listBackgroundColor: Int get() = R.color.grey_900
    override val myProductsFilterBackgroundColor: Int get() = R.color.grey_900
    override val myProductsFilterButtonColor: Int get() = R.color.grey_500
    override val myProductsSerchTermsEditTextColor: Int get() = R.color.grey_500
    override val listDividerColor: Int get() = R.color.grey_700
    override val myProductsCardBackgroundColor: Int get() = R.color.grey_900
    /**
     * green_A200 is shared by download progress, newsItemCheckedButtonColor and
     * myProductsItemCheckedButtonColor.
     */
    override val myProductsDownloadProgressColor: Int get() = R.color.green_A200
    override val myProductsItemInfiniteProgressBarColor: Int get() = R.color.grey_400
    override val notificationBackgroundColor: Int get() = R.color.themeColor1
    override val myProductsShadowEffectColor: Int get() = R.color.grey_900
    override val myProductsShadowEffectColorBlack: Int get() = R.color.black
    override val checkboxColor: Int get() = R.color.themeColor1
    override val subtitleTextColor: Int get() = R.color.grey_500
    override val progressBarColor: Int get() = R.color.themeColor1
    /**
     * grey_300 is a lighter shade than the grey_400 used by tabTextEnableColor on the next line.
     */
    override val tabTextColor: Int get() = R.color.grey_300
    override val tabTextEnableColor: Int get() = R.color.grey_400
    override val tabBackgroundColor: Int get() = R.color.black
    override val tabIndicatorColor: Int get() = R.color.themeColor1
    /**
     * transparent lets whatever lies behind the tab detail area show through instead of painting a
     * fill.
     */
    override val tabDetailBackgroundColor: Int get() = R.color.transparent
    override val favoritesOptionsButtonColor: Int get() = R.color.grey_500
    override val favoritesOptionsBackgroundColor: Int get() = R.color.grey_700
    /**
     * The flag is false for this theme, even though toolbarLogoColor further down is still given
     * white.
     */
    override val paintToolbarLogo: Boolean get() = false
    override val searchBackgroundColor: Int get() = R.color.grey_900
    override val searchTextColor: Int get() = R.color.white
    override val featuredButtonSeeMoreTextColor: Int get() = R.color.grey_500
    override val searchButtonSeeMoreTextColor: Int get() = R.color.grey_500
    override val productsDetailColorBackGround: Int get() = R.color.black
    override val productDetailsChapterTextColor: Int get() = R.color.white
    override val productDetailsSerieTextColor: Int get() = R.color.white
    override val bottomBarBackground: Int get() = R.color.black
    /**
     * Returns a drawable id, not a color id, despite sharing the Int type with the colors around
     * it.
     */
    override val bottomBarLogo: Int get() = R.drawable.logo_bottom_bar_player_dark
    override val bottomBarActiveItemColor: Int get() = R.color.themeColor1
    override val bottomBarDefaultItemColor: Int get() = R.color.grey_500
    /**
     * The account backgrounds and buttons use dedicated named color resources rather than the grey
     * or themeColor1 palette. Their actual shades are therefore set in the color resources, not in
     * this file.
     */
    override val accountBackgroundColor: Int get() = R.color.accountBackground
    override val accountAppCardBackgroundColor: Int get() = R.color.grey_800
    override val accountButtonBackgroundColor: Int get() = R.color.accountButtonBackground
    override val accountButtonAssociateBackgroundColor: Int get() = R.color.accountAssociateButtonBackground
    override val accountOptionItemIconColor: Int get() = R.color.grey_500
    override val accountOptionItemTextColor: Int get() = R.color.grey_500
    override val accountSubscriptionBackgroundColor: Int get() = R.color.accountSubscriptionBackground
    override val accountAssociateBackgroundColor: Int get() = R.color.accountAssociateBackground
    override val accountSubscriptionCaptionTextColor: Int get() = R.color.white
    override val newsItemButtonColor: Int get() = R.color.grey_500
    override val newsItemCheckedButtonColor: Int get() = R.color.green_A200
    override val newsItemTitleTextColor: Int get() = R.color.white
    override val newsItemChannelColor: Int get() = R.color.grey_500
    override val categoryItemBackgroundColor: Int get() = R.color.grey_800
    /**
     * The news-detail values form a light pairing. The title is black and the content grey_800 on
     * a newsDetailBackgroundColor of white, so the text stays dark on light inside this dark
     * theme.
     */
    override val newsDetailTitleTextColor: Int get() = R.color.black
    override val newsDetailContentTextColor: Int get() = R.color.grey_800
    override val newsDetailAuthorTextColor: Int get() = R.color.grey_500
    override val newsDetailDateTextColor: Int get() = R.color.grey_500
    override val newsDetailButtonColor: Int get() = R.color.grey_500
    override val newsDetailButtonCheckedColor: Int get() = R.color.themeColor1
    override val newsDetailChannelTitleTextColor: Int get() = R.color.themeColor1
    override val newsDetailChannelTitleIconColor: Int get() = R.color.themeColor1
    override val newsDetailPlayButtonBackgroundColor: Int get() = R.color.themeColor1
    override val newsDetailPlayButtonTextColor: Int get() = R.color.white
    override val newsDetailBackgroundColor: Int get() = R.color.white
    /**
     * The news-detail dialog goes back to the dark pairing: a black background, white default
     * color and the accent for its feature color.
     */
    override val newsDetailDialogBackgroundColor: Int get() = R.color.black
    override val newsDetailDialogDefaultColor: Int get() = R.color.white
    override val newsDetailDialogFeatureColor: Int get() = R.color.themeColor1
    override val newsListImageBackgroundColor: Int get() = R.color.grey_800
    override val newsListNewNewsBackgroundColor: Int get() = R.color.themeColor1
    override val newsChannelItemBackgroundColor: Int get() = R.color.grey_900
    override val newsManageChannelItemIconColor: Int get() = R.color.white
    override val newsManageChannelItemTitleTextColor: Int get() = R.color.white
    override val newsManageChannelItemButtonColor: Int get() = R.color.grey_500
    /**
     * In channel management the checked button is white and the unchecked one grey_500. The
     * news-item and my-products checked buttons use green_A200 instead.
     */
    override val newsManageChannelItemCheckedButtonColor: Int get() = R.color.white
    override val newsManageChannelTitleTextColor: Int get() = R.color.white
    override val newsManageChannelButtonTextColor: Int get() = R.color.white
    override val myProductsFilterDialogBackgroundColor: Int get() = R.color.grey_800
    override val myProductsFilterDialogTextColor: Int get() = R.color.white
    override val myProductsItemBackgroundColor: Int get() = R.color.grey_900
    override val myProductsItemButtonColor: Int get() = R.color.grey_500
    override val myProductsItemCheckedButtonColor: Int get() = R.color.green_A200
    override val snackbarBackgroundColor: Int get() = R.color.black
    override val switchUncheckedColor: Int get() = R.color.grey_500
    override val switchCheckedColor: Int get() = R.color.themeColor1
    override val loadingAnimationColor: Int get() = R.color.grey_500
    override val preferenceTextColor: Int get() = R.color.white
    override val preferenceSummaryTextColor: Int get() = R.color.grey_500
    override val preferenceTitleTextColor: Int get() = R.color.themeColor1
    /**
     * Pairs a white tint with grey_800 checked text, the same grey used for the account app card
     * and page-indicator background.
     */
    override val segmentedGroupTintColor: Int get() = R.color.white
    override val segmentedGroupCheckedTextColor: Int get() = R.color.grey_800
    override val toolbarDisabledTextColor: Int get() = R.color.grey_500
    override val recommendedProductListTextColor: Int get() = R.color.white
    override val featuredProductListBackgroundColor: Int get() = R.color.black
    override val navigationBarAndStatusBarColor: Int get() = R.color.black
    override val readMoreColor: Int get() = R.color.themeColor1
    override val badgeBackgroundColor: Int get() = R.color.themeColor1
    override val pageIndicatorBackgroundColor: Int get() = R.color.grey_800
    override val pageIndicatorDividerColor: Int get() = R.color.grey_500
    /**
     * The divider and the selected indicator both use grey_500.
     */
    override val pageIndicatorSelectedIndicatorColor: Int get() = R.color.grey_500
    override val pageIndicatorTextColor: Int get() = R.color.white
    override val stickerBackgroundColor: Int get() = R.color.themeColor1
    override val stickerIconColor: Int get() = R.color.white
    /**
     * toolbarLogo and productDetailsToolbarLogo both return ic_toolbar_logo_dark, while
     * toolbarLogoColor between them is a plain white color id.
     */
    override val toolbarLogo: Int get() = R.drawable.ic_toolbar_logo_dark
    override val toolbarLogoColor: Int get() = R.color.white
    override val productDetailsToolbarLogo: Int get() = R.drawable.ic_toolbar_logo_dark
}
