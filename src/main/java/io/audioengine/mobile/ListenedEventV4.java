/*
 * Records one unbroken stretch of listening in a chapter and converts it to and from
 * listenedEventsv4 rows. A new event starts with equal start and end positions and a UTC timestamp
 * of its creation. canExtendWith decides whether a later progress position continues the stretch.
 * end attaches the listening context: path to ear, screen state and speed. MAPPER rebuilds saved
 * events from rows, and Builder produces row values, column by column.
 */
package io.audioengine.mobile;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import rx.functions.Func1;

/**
 * A stretch of listening in one chapter, from a start to an end position, stored in
 * listenedEventsv4 until it is uploaded.
 */
public class ListenedEventV4 {
  /**
   * A random UUID for a new event, or the stored ID when read back by MAPPER, so a saved event
   * keeps its identity.
   */
  final String id;
  final String mPlaylistToken;
  final int mPartNumber;
  final int mChapterNumber;
  final long mStartPosition;
  /**
   * Not final, unlike the start position; canExtendWith measures new positions against its current
   * value.
   */
  long mEndPosition;
  final String mTimestamp;
  /**
   * These three context fields are null until end is called or a row supplies them.
   */
  String mPathToEar;
  String mScreenState;
  Float mSpeedControl;

  /**
   * position is unboxed into both start and end, so a null position throws NullPointerException
   * and a new event has zero length.
   */
  public ListenedEventV4(String playlistToken, int partNumber, int chapterNumber, Long position) {
    this(UUID.randomUUID().toString(), playlistToken, partNumber, chapterNumber, position, position,
        timestamp(new Date()), null, null, null);
  }

  private ListenedEventV4(String id, String playlistToken, int partNumber, int chapterNumber,
      long startPosition, long endPosition, String timestamp, String pathToEar, String screenState,
      Float speedControl) {
    this.id = id;
    this.mPlaylistToken = playlistToken;
    this.mPartNumber = partNumber;
    this.mChapterNumber = chapterNumber;
    this.mStartPosition = startPosition;
    this.mEndPosition = endPosition;
    this.mTimestamp = timestamp;
    this.mPathToEar = pathToEar;
    this.mScreenState = screenState;
    this.mSpeedControl = speedControl;
  }

  /**
   * A position extends this event when it is in the same part and chapter and follows the end
   * position by at most one step (progress is reported about once per second of audio).
   */
  boolean canExtendWith(String contentId, int partNumber, int chapterNumber, Long position) {
    // For example, with an end of 120, positions 120 and 121 extend the event, but 122, 119 or any
    // position in another part or chapter do not. A null position throws on unboxing.
    return partNumber == mPartNumber && chapterNumber == mChapterNumber
        && position >= mEndPosition && position - mEndPosition <= 1;
  }

  /**
   * Overwrites all three context fields on every call and leaves the positions as they are.
   */
  void end(String pathToEar, String screenState, Float speed) {
    this.mPathToEar = pathToEar;
    this.mScreenState = screenState;
    this.mSpeedControl = speed;
  }

  /**
   * SimpleDateFormat keeps mutable state, so a new one is made per call. Locale.US keeps the
   * digits ASCII whatever the device locale, and the zone is set to UTC so that the literal Z in
   * the pattern holds.
   */
  private static String timestamp(Date date) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(date);
  }

  /**
   * speedControl is checked with isNull first, so a NULL column gives a null Float rather than 0.
   * All ten columns must be in the query.
   */
  public static final Func1<Cursor, ListenedEventV4> MAPPER = cursor -> new ListenedEventV4(
      cursor.getString(cursor.getColumnIndexOrThrow("ID")),
      cursor.getString(cursor.getColumnIndexOrThrow("playlistToken")),
      cursor.getInt(cursor.getColumnIndexOrThrow("partNumber")),
      cursor.getInt(cursor.getColumnIndexOrThrow("chapterNumber")),
      cursor.getLong(cursor.getColumnIndexOrThrow("startPosition")),
      cursor.getLong(cursor.getColumnIndexOrThrow("endPosition")),
      cursor.getString(cursor.getColumnIndexOrThrow("timestamp")),
      cursor.getString(cursor.getColumnIndexOrThrow("pathToEar")),
      cursor.getString(cursor.getColumnIndexOrThrow("screenState")),
      cursor.isNull(cursor.getColumnIndexOrThrow("speedControl")) ? null
          : cursor.getFloat(cursor.getColumnIndexOrThrow("speedControl")));

  /**
   * Values for a listenedEventsv4 row.
   */
  public static class Builder {
    /**
     * Every setter writes into this one map and returns the same builder for chaining.
     */
    private final ContentValues values = new ContentValues();

    public Builder id(String id) {
      values.put("ID", id);
      return this;
    }

    public Builder playlistToken(String playlistToken) {
      values.put("playlistToken", playlistToken);
      return this;
    }

    public Builder partNumber(int partNumber) {
      values.put("partNumber", partNumber);
      return this;
    }

    public Builder chapterNumber(int chapterNumber) {
      values.put("chapterNumber", chapterNumber);
      return this;
    }

    public Builder startPosition(long startPosition) {
      values.put("startPosition", startPosition);
      return this;
    }

    public Builder endPosition(long endPosition) {
      values.put("endPosition", endPosition);
      return this;
    }

    public Builder timestamp(String timestamp) {
      values.put("timestamp", timestamp);
      return this;
    }

    public Builder pathToEar(String pathToEar) {
      values.put("pathToEar", pathToEar);
      return this;
    }

    public Builder screenState(String screenState) {
      values.put("screenState", screenState);
      return this;
    }

    public Builder speedControl(Float speedControl) {
      values.put("speedControl", speedControl);
      return this;
    }

    /**
     * Returns the builder's own map, not a copy, so setters called after build change the values
     * already returned.
     */
    public ContentValues build() {
      return values;
    }
  }
}
