/*
 * The names are persisted, so renaming a constant makes valueOf fail on rows already stored.
 */
package io.audioengine.mobile

/**
 * Download state of a chapter, stored by name in the chapters table.
 */
enum class DownloadStatus {
    NOT_DOWNLOADED, QUEUED, DOWNLOADING, PAUSED, DOWNLOADED
}
