/*
 * Records playback second by second as listening events, stores them in a local SQLite table
 * through SqlBrite, and uploads them on a schedule. listenToSecond grows or replaces currentEvent,
 * and endCurrentEvent stamps it with data from the listening source and saves it. The periodic
 * task created by start sends every stored v4 row and then any rows left in the older
 * listenedEvents table, deleting only rows the server accepted. The db field is filled by Dagger
 * in the constructor, and start must run before stop because stop cancels the future that start
 * creates.
 */
package io.audioengine.mobile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Observer;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class ListeningTracker {
  private ScheduledExecutorService scheduledExecutorService;
  private ScheduledFuture<?> schedule;
  private final ListeningSource listeningSource;
  private ArrayList<ListenedEventV4> listenedEventV4s;
  /**
   * In minutes, as passed to scheduleAtFixedRate.
   */
  private static final int UPLOAD_INTERVAL = 5;
  /**
   * In the same units as chapterPositionInSeconds, so an event is closed once it spans 60 seconds.
   */
  private static final int MAX_EVENT_LENGTH = 60;
  private final ListeningService listeningService;
  Gson gson;

  private ListenedEventV4 currentEvent;

  @Inject BriteDatabase db;

  public ListeningTracker(Context context, ListeningSource listeningSource) {
    DaggerListeningComponent.builder().listeningModule(new ListeningModule(context)).build().inject(
        this);

    OkHttpClient.Builder builder = new OkHttpClient.Builder();

    Retrofit retrofit = new Retrofit.Builder()
        .baseUrl(System.getProperty("audioengine.metricsEndPoint", "https://metrics.audioservice.example/v4" + File.separator))
        .client(builder.build())
        .addConverterFactory(GsonConverterFactory.create())
        .build();

    scheduledExecutorService = Executors.newScheduledThreadPool(1);

    this.listeningSource = listeningSource;
    this.listenedEventV4s = new ArrayList<>();

    listeningService = retrofit.create(ListeningService.class);

    this.gson = new Gson();
  }

  public void start() {
    // Shutting down the old executor ends its periodic task, and a fresh executor is needed
    // because a shut-down one rejects new tasks; calling start twice therefore leaves only one
    // schedule.
    scheduledExecutorService.shutdown();
    scheduledExecutorService = Executors.newScheduledThreadPool(1);

    // An initial delay of zero makes the first upload run at once, then every five minutes.
    schedule = scheduledExecutorService.scheduleAtFixedRate(uploadDelayed, 0, UPLOAD_INTERVAL,
        TimeUnit.MINUTES);
  }

  public void stop() {
    // Passing true interrupts an upload that is already running.
    schedule.cancel(true);
    scheduledExecutorService.shutdownNow();
  }

  /**
   * uploadListened finishes its blocking request first; uploadMigrated then only subscribes on the
   * io scheduler, so this task can return before the v3 upload ends.
   */
  protected Runnable uploadDelayed = () -> {
    // Upload the current listened events
    uploadListened();

    // Upload any migrated v3 events still on the device
    uploadMigrated();
  };

  long save(ListenedEventV4 e) {
    // A null event is never written and yields 0.
    long result = 0L;
    if (e != null) {
      result = db.insert("listenedEventsv4", build(e), SQLiteDatabase.CONFLICT_IGNORE);
    }

    return result;
  }

  private ContentValues build(ListenedEventV4 e) {
    return new ListenedEventV4.Builder()
        .id(e.id)
        .playlistToken(e.mPlaylistToken)
        .partNumber(e.mPartNumber)
        .chapterNumber(e.mChapterNumber)
        .startPosition(e.mStartPosition)
        .endPosition(e.mEndPosition)
        .timestamp(e.mTimestamp)
        .pathToEar(e.mPathToEar)
        .screenState(e.mScreenState)
        .speedControl(e.mSpeedControl)
        .build();
  }

  ArrayList<ListenedEventV4> get() {
    // toBlocking().first() waits for the query's first emission, so this blocks the caller and
    // returns a snapshot of every row.
    return (ArrayList<ListenedEventV4>) db.createQuery("listenedEventsv4",
        "SELECT * FROM listenedEventsv4")
        .mapToList(ListenedEventV4.MAPPER)
        .toBlocking()
        .first();
  }

  /**
   * Get a list of migrated v3 events
   *
   * @return a list of the migrated events in the SQL database
   */
  Observable<List<ListenedEventV3>> v3Events() {
    return db.createQuery("listenedEvents", "SELECT * FROM listenedEvents")
        .mapToList(ListenedEventV3.MAPPER);
  }

  public boolean haveEvents() throws SQLException {
    // COUNT(*) always yields exactly one row, so the "No rows" branch only fires if the cursor is
    // empty.
    return db.createQuery("listenedEventsv4", "SELECT COUNT(*) FROM listenedEventsv4")
        .map(new Func1<SqlBrite.Query, Integer>() {
          @Override public Integer call(SqlBrite.Query query) {
            Cursor cursor = query.run();
            try {
              if (!cursor.moveToNext()) {
                throw new AssertionError("No rows");
              }
              return cursor.getInt(0);
            } finally {
              cursor.close();
            }
          }
        })
        .toBlocking()
        .first() > 0;
  }

  public synchronized void listenToSecond(String playlistToken, Content content, Chapter chapter,
      Long chapterPositionInSeconds) {
    // For example, an event from 100 to 160 spans 60, so it is saved and currentEvent becomes
    // null, which forces the next branch to start a new event at this second.
    if (currentEvent != null && currentEvent.mEndPosition - currentEvent.mStartPosition
        >= MAX_EVENT_LENGTH) {
      endCurrentEvent();
    }

    // A new event begins whenever there is none or canExtendWith rejects this content, part,
    // chapter and position.
    if (currentEvent == null || !currentEvent.canExtendWith(content.id(), chapter.part(),
        chapter.chapter(), chapterPositionInSeconds)) {
      endCurrentEvent();
      this.currentEvent =
          new ListenedEventV4(playlistToken, chapter.part(), chapter.chapter(), chapterPositionInSeconds);
    } else {
      currentEvent.mEndPosition = chapterPositionInSeconds;
    }
  }

  public void listeningEnded() {
    endCurrentEvent();
  }

  synchronized void endCurrentEvent() {
    if (currentEvent != null) {
      // Path-to-ear, screen state and speed are read when the event closes, not when it began.
      currentEvent.end(listeningSource.getPathToEar(), listeningSource.getScreenState(),
          listeningSource.getSpeed());
      long result = save(currentEvent);
      Timber.d("Saved current event %s with result %s", gson.toJson(currentEvent), result);
      // Clearing it makes repeat calls do nothing and makes the next second start a new event.
      currentEvent = null;
    }
  }

  boolean uploadListened() {
    List<ListenedEventV4> eventV4List = new ArrayList<>();
    try {
      // With an empty table this returns true without any network call.
      if (haveEvents()) {
        eventV4List = get();
        ListenedEventsV4Bundle listenedEvents =
            new ListenedEventsV4Bundle(listeningSource.getUuid(),
                listeningSource.getAudioEngineInfo(), listeningSource.getSystemInfo(),
                eventV4List);

        final Response<ListeningUploadResponse> response =
            listeningService.uploadEvents(listeningSource.getSessionId(), listenedEvents).execute();
        if (response.code() == 200 || response.code() == 204) {
          // Only the rows read by get() are deleted, so events saved during the request stay for
          // the next cycle.
          purge(eventV4List);
          return true;
        } else {
          Timber.e("Error uploading listened events: %s - %s", response.code(), response.message());
        }
      } else {
        return true;
      }
    } catch (IOException | SQLException e) {
      // On failure the rows stay in the table, and the next five-minute run tries them again.
      Timber.e("Error getting listening key: %s", e.getMessage());
    }

    return false;
  }

  void uploadMigrated() {
    // take(1) keeps only the current snapshot, because a SqlBrite query emits again whenever the
    // table changes, including after purgeV3's deletes.
    v3Events().subscribeOn(Schedulers.io()).take(1).subscribe(new Observer<List<ListenedEventV3>>() {
      @Override public void onCompleted() {
      }

      @Override public void onError(Throwable e) {
        // A device with no listenedEvents table raises "no such table", which is treated as having
        // nothing to migrate.
        if (!e.getMessage().contains("no such table")) {
          Timber.e("Exception checking v3 events: %s", e.getMessage());
        }
      }

      @Override public void onNext(List<ListenedEventV3> eventV3s) {
        try {
          ListenedEventsV3Bundle listenedEvents =
              new ListenedEventsV3Bundle(listeningSource.getUuid(),
                  listeningSource.getAudioEngineInfo(), listeningSource.getSystemInfo(), eventV3s);

          final Response<ListeningUploadResponse> response =
              listeningService.uploadMigratedEvents(listeningSource.getSessionId(), listenedEvents)
                  .execute();
          if (response.code() == 200 || response.code() == 204) {
            purgeV3(eventV3s);
          } else {
            Timber.e("Error uploading listened events: %s - %s", response.code(),
                response.message());
          }
        } catch (IOException e) {
          Timber.e("Error getting listening key: %s", e.getMessage());
        }
      }
    });
  }

  void purge(List<ListenedEventV4> listenedEventV4s) {
    for (ListenedEventV4 e : listenedEventV4s) {
      // Rows are deleted one by one by the id that was stored with the event.
      db.delete("listenedEventsv4", "ID = ?", e.id);
    }
  }

  void purgeV3(List<ListenedEventV3> listenedEventV3s) {
    for (ListenedEventV3 e : listenedEventV3s) {
      // The v3 id is converted to a string to serve as the WHERE argument.
      db.delete("listenedEvents", "ID = ?", e.id.toString());
    }
  }
}
