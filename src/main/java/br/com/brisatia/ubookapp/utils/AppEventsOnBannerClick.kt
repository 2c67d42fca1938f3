/*
 * Reports a banner click to the Facebook, Firebase, Kochava and CleverTap helpers, in that order,
 * after AppEvents.checkSession. All six arguments reach each helper unchanged, nulls included.
 */
package br.com.brisatia.ubookapp.utils

fun onBannerClick(
    screenName: String?,
    bannerSize: String?,
    carouselPosition: Int,
    bannerPosition: Int,
    bannerImage: String?,
    bannerUrl: String?
) {
    // Runs before any helper call, so every provider is notified after it.
    AppEvents.checkSession()
    FacebookUtils.onBannerClick(screenName, bannerSize, carouselPosition, bannerPosition, bannerImage, bannerUrl)
    FirebaseUtils.onBannerClick(screenName, bannerSize, carouselPosition, bannerPosition, bannerImage, bannerUrl)
    KochavaUtils.onBannerClick(screenName, bannerSize, carouselPosition, bannerPosition, bannerImage, bannerUrl)
    CleverTapUtils.onBannerClick(screenName, bannerSize, carouselPosition, bannerPosition, bannerImage, bannerUrl)
}
