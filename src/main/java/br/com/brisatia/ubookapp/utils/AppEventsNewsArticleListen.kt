/*
 * Forwards a news-article listen event, with its id, title and channel unchanged, to four
 * analytics helpers after the session check.
 */
package br.com.brisatia.ubookapp.utils

internal suspend fun newsArticleListen(id: Long?, title: String?, channel: String?) {
    AppEvents.checkSession()
    FacebookUtils.onNewsArticleListen(id, title, channel)
    FirebaseUtils.onNewsArticleListen(id, title, channel)
    KochavaUtils.onNewsArticleListen(id, title, channel)
    CleverTapUtils.onNewsArticleListen(id, title, channel)
}
