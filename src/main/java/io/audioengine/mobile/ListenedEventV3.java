/*
 * A read-only row of the older listenedEvents table. MAPPER builds it from a cursor, and it is
 * grouped into a ListenedEventsV3Bundle for ListeningService.uploadMigratedEvents.
 */
package io.audioengine.mobile;

import android.database.Cursor;

import rx.functions.Func1;

/**
 * A listening event left in the listenedEvents table by the former (v3) tracker, uploaded once and
 * then deleted.
 */
public class ListenedEventV3 {
  /**
   * Read as a long from the ID column; unlike V4 ids, it is numeric.
   */
  final Long id;
  final String contentId;
  final int partNumber;
  final int chapterNumber;
  final long startPosition;
  final long endPosition;
  final String timestamp;

  ListenedEventV3(Long id, String contentId, int partNumber, int chapterNumber, long startPosition,
      long endPosition, String timestamp) {
    this.id = id;
    this.contentId = contentId;
    this.partNumber = partNumber;
    this.chapterNumber = chapterNumber;
    this.startPosition = startPosition;
    this.endPosition = endPosition;
    this.timestamp = timestamp;
  }

  /**
   * Every column is looked up by name, so the query must select all seven of them or the mapper
   * throws.
   */
  public static final Func1<Cursor, ListenedEventV3> MAPPER = cursor -> new ListenedEventV3(
      cursor.getLong(cursor.getColumnIndexOrThrow("ID")),
      cursor.getString(cursor.getColumnIndexOrThrow("contentId")),
      cursor.getInt(cursor.getColumnIndexOrThrow("partNumber")),
      cursor.getInt(cursor.getColumnIndexOrThrow("chapterNumber")),
      cursor.getLong(cursor.getColumnIndexOrThrow("startPosition")),
      cursor.getLong(cursor.getColumnIndexOrThrow("endPosition")),
      cursor.getString(cursor.getColumnIndexOrThrow("timestamp")));
}
