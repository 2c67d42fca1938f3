/*
 * Checks the event session, then reports a video click to four analytics helpers in turn, giving
 * each the same screen name, size, carousel and video positions, image and URL.
 */
package br.com.brisatia.ubookapp.utils

/**
 * Parameters are passed through without checks, so null values reach every helper as given.
 */
internal fun videoClickEvents(
    screenName: String?,
    videoSize: String?,
    carouselPosition: Int,
    videoPosition: Int,
    videoImage: String?,
    videoUrl: String?,
) {
    AppEvents.checkSession()
    FacebookUtils.onVideoClick(
        screenName,
        videoSize,
        carouselPosition,
        videoPosition,
        videoImage,
        videoUrl
    )
    FirebaseUtils.onVideoClick(
        screenName,
        videoSize,
        carouselPosition,
        videoPosition,
        videoImage,
        videoUrl
    )
    KochavaUtils.onVideoClick(
        screenName,
        videoSize,
        carouselPosition,
        videoPosition,
        videoImage,
        videoUrl
    )
    CleverTapUtils.onVideoClick(
        screenName,
        videoSize,
        carouselPosition,
        videoPosition,
        videoImage,
        videoUrl
    )
}
