/*
 * Forwards a news-article read event to four analytics helpers, passing id, title and channel
 * unchanged after the session check.
 */
package br.com.brisatia.ubookapp.utils

internal suspend fun newsArticleRead(id: Long?, title: String?, channel: String?) {
    AppEvents.checkSession()
    FacebookUtils.onNewsArticleRead(id, title, channel)
    FirebaseUtils.onNewsArticleRead(id, title, channel)
    KochavaUtils.onNewsArticleRead(id, title, channel)
    CleverTapUtils.onNewsArticleRead(id, title, channel)
}
