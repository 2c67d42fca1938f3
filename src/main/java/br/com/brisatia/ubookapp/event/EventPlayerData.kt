/*
 * Holds one snapshot of the player: the playback state, position, duration, progress, preview and
 * download flags, and the item being played. Each of the three public constructors takes one kind
 * of item. All three delegate to a private constructor that sets the shared fields and the tag.
 * The item fields that the chosen constructor does not take stay null, and chapterIndex stays 0.
 */
package br.com.brisatia.ubookapp.event

import br.com.brisatia.ubookapp.enums.PlayerStateEnum
import com.brisatia.domain.NewsItem
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.RadioChannel

/**
 * Snapshot of the player's data, posted in answer to a player-data request; tag is the tag of that
 * request. Only the item of the constructor used is set: product and chapters, a news item or a
 * radio channel.
 */
class EventPlayerData : BaseEvent {
    /**
     * This field and the numeric fields below are non-null and have no initializer, so Kotlin
     * requires every constructor to reach the private one that assigns them.
     */
    var state: PlayerStateEnum
    var product: Product? = null
    var chapters: ArrayList<ProductChapter>? = null
    /**
     * Index into chapters of the current chapter. It stays 0 for the news and radio constructors,
     * where chapters is null.
     */
    var chapterIndex = 0
    var newsItem: NewsItem? = null
    var radioChannel: RadioChannel? = null
    var currentPosition: Long
    var duration: Long
    /**
     * The seconds values are passed in separately and are never derived here from currentPosition
     * and duration, so the caller must keep the two forms consistent. The position in seconds is
     * an Int, while the duration in seconds is a Long.
     */
    var currentPositionInSeconds: Int
    var durationInSeconds: Long
    var progress: Int
    var previewMode: Boolean
    var isDownloaded: Boolean

    constructor(state: PlayerStateEnum, product: Product?, chapters: ArrayList<ProductChapter>?, chapterIndex: Int,
                currentPosition: Long, duration: Long, currentPositionInSeconds: Int, durationInSeconds: Long,
                progress: Int, previewMode: Boolean, tag: String?, isDownloaded: Boolean) :
            this(state, currentPosition, duration, currentPositionInSeconds, durationInSeconds, progress, previewMode, tag, isDownloaded) {
        this.product = product
        this.chapters = chapters
        this.chapterIndex = chapterIndex
    }

    constructor(state: PlayerStateEnum, newsItem: NewsItem?,
                currentPosition: Long, duration: Long, currentPositionInSeconds: Int, durationInSeconds: Long,
                progress: Int, previewMode: Boolean, tag: String?, isDownloaded: Boolean) :
            this(state, currentPosition, duration, currentPositionInSeconds, durationInSeconds, progress, previewMode, tag, isDownloaded) {
        this.newsItem = newsItem
    }

    constructor(state: PlayerStateEnum, radioChannel: RadioChannel?,
                currentPosition: Long, duration: Long, currentPositionInSeconds: Int, durationInSeconds: Long,
                progress: Int, previewMode: Boolean, tag: String?, isDownloaded: Boolean) :
            this(state, currentPosition, duration, currentPositionInSeconds, durationInSeconds, progress, previewMode, tag, isDownloaded) {
        this.radioChannel = radioChannel
    }

    /**
     * Private, so a snapshot can only be built through one of the item constructors above.
     */
    private constructor(state: PlayerStateEnum, currentPosition: Long, duration: Long, currentPositionInSeconds: Int,
                        durationInSeconds: Long, progress: Int, previewMode: Boolean, tag: String?, isDownloaded: Boolean) {
        this.state = state
        this.currentPosition = currentPosition
        this.duration = duration
        this.currentPositionInSeconds = currentPositionInSeconds
        this.durationInSeconds = durationInSeconds
        this.progress = progress
        this.previewMode = previewMode
        // tag is not declared in this class; it is assigned here so that every constructor passes
        // it on.
        this.tag = tag
        this.isDownloaded = isDownloaded
    }
}
