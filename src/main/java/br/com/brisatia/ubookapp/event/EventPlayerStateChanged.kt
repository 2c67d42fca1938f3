/*
 * Describes a player state change coming from one of three sources: a product chapter, a news item
 * or a radio channel. Every constructor sets state, but each fills only the fields for its own
 * source, so the other sources' fields keep their defaults of null or false.
 */
package br.com.brisatia.ubookapp.event

import br.com.brisatia.ubookapp.enums.ActionPlaySourceEnum
import br.com.brisatia.ubookapp.enums.PlayerStateEnum
import com.brisatia.domain.NewsItem
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.RadioChannel

class EventPlayerStateChanged  {
    var state: PlayerStateEnum
    var product: Product? = null
    var chapter: ProductChapter? = null
    var previewMode = false
    var actionPlaySource: ActionPlaySourceEnum? = null
    var isDownloaded: Boolean = false
    var newsItem: NewsItem? = null
    var radioChannel: RadioChannel? = null

    /**
     * Only this constructor sets previewMode, actionPlaySource and isDownloaded.
     */
    constructor(state: PlayerStateEnum, product: Product?, chapter: ProductChapter?, previewMode: Boolean, actionPlaySource: ActionPlaySourceEnum, isDownloaded: Boolean) {
        this.state = state
        this.product = product
        this.chapter = chapter
        this.previewMode = previewMode
        this.actionPlaySource = actionPlaySource
        this.isDownloaded = isDownloaded
    }

    constructor(newsItem: NewsItem?, state: PlayerStateEnum){
        this.newsItem = newsItem
        this.state = state
    }

    constructor(radioChannel: RadioChannel?, state: PlayerStateEnum){
        this.radioChannel = radioChannel
        this.state = state
    }
}
