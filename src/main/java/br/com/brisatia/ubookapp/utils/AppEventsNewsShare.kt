/*
 * Forwards a news share event to four analytics helpers with the same id, title and channel after
 * the session check.
 */
package br.com.brisatia.ubookapp.utils

internal suspend fun newsShare(id: Long?, title: String?, channel: String?) {
    AppEvents.checkSession()
    FacebookUtils.onNewsShare(id, title, channel)
    FirebaseUtils.onNewsShare(id, title, channel)
    KochavaUtils.onNewsShare(id, title, channel)
    CleverTapUtils.onNewsShare(id, title, channel)
}
