/*
 * Carries a chapter id paired with a bookmark time in one event.
 */
package br.com.brisatia.ubookapp.event

class EventBookmarkSelection (val chapterId : Long, val bookmarkTime : Int) {
}
