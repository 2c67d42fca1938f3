/*
 * After AppEvents.checkSession, sends the subcategory name and its parent's name to four tracking
 * helpers, one after another.
 */
package br.com.brisatia.ubookapp.utils

suspend fun appEventsOnSubcategoryView(
    name: String,
    parentName: String
) {
    AppEvents.checkSession()
    FacebookUtils.onSubcategoryView(name, parentName)
    FirebaseUtils.onSubcategoryView(name, parentName)
    KochavaUtils.onSubcategoryView(name, parentName)
    CleverTapUtils.onSubcategoryView(name, parentName)
}
