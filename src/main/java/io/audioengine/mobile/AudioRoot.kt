package io.audioengine.mobile

/**
 * A row of the audio table: where a book's files are and, while a move is unfinished, where they
 * were going.
 */
data class AudioRoot(
    val contentId: String,
    val currentLocation: String?,
    val newLocation: String?
)
