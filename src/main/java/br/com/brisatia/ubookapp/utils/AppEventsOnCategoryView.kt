/*
 * Forwards the category name to four analytics helpers after AppEvents.checkSession.
 */
package br.com.brisatia.ubookapp.utils

fun onCategoryView(name: String) {
    AppEvents.checkSession()
    FacebookUtils.onCategoryView(name)
    FirebaseUtils.onCategoryView(name)
    KochavaUtils.onCategoryView(name)
    CleverTapUtils.onCategoryView(name)
}
