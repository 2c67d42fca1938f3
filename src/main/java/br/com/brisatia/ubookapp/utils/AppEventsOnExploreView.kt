/*
 * Reports an explore screen view to four helpers after checkSession.
 */
package br.com.brisatia.ubookapp.utils

fun onExploreView() {
    AppEvents.checkSession()
    FacebookUtils.onExploreView()
    FirebaseUtils.onExploreView()
    KochavaUtils.onExploreView()
    CleverTapUtils.onExploreView()
}
