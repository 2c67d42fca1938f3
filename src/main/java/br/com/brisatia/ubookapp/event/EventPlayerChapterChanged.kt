package br.com.brisatia.ubookapp.event

/**
 * Asks the player to go to a chapter; posted sticky.
 */
class EventPlayerChapterChanged(val chapterId: Long)
