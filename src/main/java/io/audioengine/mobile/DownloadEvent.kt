/*
 * Carries one download or move event: an id, an error flag, a numeric code with an optional
 * message, the related content and chapter, and two progress percentages. The companion's integer
 * constants are the codes these events carry. Download messages sit in the 40000s, download errors
 * in the 41000s, and both move messages and the move error in the 402xx range.
 */
package io.audioengine.mobile

data class DownloadEvent(
    override var id: String? = null,
    override val isError: Boolean = false,
    override var code: Int? = null,
    override val message: String? = null,
    val content: Content? = null,
    val chapter: Chapter? = null,
    val chapterPercentage: Int = 0,
    val contentPercentage: Int = 0
) : AudioEngineEvent() {
    companion object {
        //General download messages
        const val DOWNLOAD_STARTED = 40000
        /**
         * Progress updates use 42000, which keeps them apart from the 4000x lifecycle codes.
         */
        const val DOWNLOAD_PROGRESS_UPDATE = 42000
        const val CONTENT_DOWNLOAD_COMPLETED = 40001
        const val CHAPTER_DOWNLOAD_COMPLETED = 40002
        const val DOWNLOAD_PAUSED = 40003
        const val DOWNLOAD_CANCELLED = 40004
        const val DELETE_COMPLETE = 40005
        const val DELETE_ALL_CONTENT_COMPLETE = 40006

        //General download errors
        const val UNKNOWN_DOWNLOAD_ERROR = 41000
        const val UNKNOWN_DOWNLOAD_ACTION = 41002
        const val CHAPTER_ALREADY_DOWNLOADED = 41003
        const val CHAPTER_ALREADY_DOWNLOADING = 41004
        const val NOT_ENOUGH_SPACE_ERROR = 41005
        const val IO_ERROR = 41006
        const val ERROR_DOWNLOADING_FILE = 41021

        //Move messages
        const val CONTENT_MOVE_STARTED = 40200
        const val CONTENT_MOVE_PROGRESS = 40201
        const val CHAPTER_MOVE_COMPLETE = 40202
        const val CONTENT_MOVE_COMPLETE = 40203

        //Move errors
        const val CONTENT_MOVE_ERROR = 40204
    }
}
