/*
 * After AppEvents.checkSession, sends the screen name and type to four helpers, with FirebaseUtils
 * first and FacebookUtils last.
 */
package br.com.brisatia.ubookapp.utils

suspend fun appEventsOnScreenView(
  screenName: String,
  screenType: String
) {
  AppEvents.checkSession()
  FirebaseUtils.onScreenView(screenName, screenType)
  KochavaUtils.onScreenView(screenName, screenType)
  CleverTapUtils.onScreenView(screenName, screenType)
  FacebookUtils.onScreenView(screenName, screenType)
}
