/*
 * Wraps an ExoPlayer instance that plays a book's chapters as one concatenated playlist and
 * reports what happens on two buses: player states on the state bus and playback, progress and
 * error events on the event bus. Almost every player call is posted to one private HandlerThread,
 * where the player itself is built in the constructor, so calls run in the order they were posted
 * and only after the player exists. loadAndPlay builds the playlist and starts playback. The
 * player's listener callbacks turn state changes and chapter transitions into events, and a
 * self-rescheduling progress task feeds position, speed and per-second listening data to the
 * tracker while audio plays. Chapters travel as the tag of each MediaItem, and every lookup of the
 * current, next or previous chapter reads that tag back.
 */
package io.audioengine.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;

import androidx.preference.PreferenceManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.IllegalSeekPositionException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rx.Observable;
import rx.Subscription;

import timber.log.Timber;

/**
 * Serves as the player's listener and as the ListeningSource that the tracker, built with this
 * instance, reads device, session and speed data from.
 */
class FindawayMediaPlayer implements Player.Listener, AudioRendererEventListener, ListeningSource {
  private SimpleExoPlayer simpleExoPlayer;
  /**
   * Placeholder Content until loadAndPlay stores the requested one; it is copied into every event
   * built here.
   */
  private Content content;
  private PlayRequest playRequest;
  private List<Chapter> chapters;
  /**
   * Playlist handed to the player; loadAndPlay swaps in a new instance, and both it and
   * updatePlaylist change it only while holding preparing.
   */
  private ConcatenatingMediaSource concatenatingMediaSource;
  /**
   * Position in milliseconds read by broadcastProgress; it is not refreshed between ticks or while
   * paused.
   */
  private long currentPosition;
  private Runnable progressUpdate;
  private PlayerStateBus stateBus;
  private PlayerEventBus eventBus;
  /**
   * True while a seek is outstanding; set by seekTo when playing is true and by a seek
   * discontinuity, and cleared when the next READY state sends SEEK_COMPLETE.
   */
  private boolean seeking;
  private boolean focusPause;
  /**
   * Lock shared by loadAndPlay and updatePlaylist so a playlist rebuild and a per-chapter
   * replacement never interleave.
   */
  private final Object preparing;
  private Chapter requestedChapter;
  private PersistenceEngine persistenceEngine;
  private final ListeningTracker listeningTracker;
  private final HandlerThread findawayMediaPlayerThread;
  private final Handler findawayMediaPlayerHandler;
  /**
   * Player state from the previous onPlayerStateChanged call, used to detect transitions such as
   * BUFFERING to READY.
   */
  private int previousState;
  /**
   * Speed seen at the last progress tick; a different speed on a later tick triggers a rate-change
   * event.
   */
  private float lastSpeed;
  /**
   * Written only by updateCurrentChapter on the player thread; it is null until the first update,
   * a case getChapter covers by returning an empty Chapter.
   */
  private Chapter currentChapter;
  private Subscription loadingChapters;
  private final AudioManager audioManager;
  private final PowerManager powerManager;
  private AudioEngineConfig audioEngineConfig;
  private final SharedPreferences sharedPreferences;

  FindawayMediaPlayer(
    AudioEngineConfig audioEngineConfig,
    PersistenceEngine persistenceEngine,
    SharedPreferences sharedPreferences,
    AudioManager audioManager,
    PowerManager powerManager,
    PlayerEventBus eventBus,
    PlayerStateBus stateBus) {

    this.content = Content.builder().id("").build();
    this.concatenatingMediaSource = new ConcatenatingMediaSource();
    // One Runnable instance is kept so removeCallbacks can cancel exactly the pending progress
    // task.
    this.progressUpdate = this::broadcastProgress;
    this.preparing = new Object();

    this.audioEngineConfig = audioEngineConfig;
    this.persistenceEngine = persistenceEngine;
    this.sharedPreferences = sharedPreferences;
    this.audioManager = audioManager;
    this.powerManager = powerManager;
    // The thread is started before the Handler is made from its looper; every post in this class
    // runs on it.
    this.findawayMediaPlayerThread = new HandlerThread("FindawayMediaPlayer");
    this.findawayMediaPlayerThread.start();
    this.findawayMediaPlayerHandler = new Handler(findawayMediaPlayerThread.getLooper());
    this.listeningTracker = new ListeningTracker(this.audioEngineConfig.context(), this);
    // Listening tracking is skipped entirely when restrictListening matches; the same check guards
    // listeningEnded and listenToSecond.
    if (! restrictListening()) {
      this.listeningTracker.start();
    }

    // The player is built inside a posted task so it belongs to the player thread and delivers its
    // listener callbacks there; since the queue is FIFO, every later post finds simpleExoPlayer
    // already set.
    findawayMediaPlayerHandler.post(() -> {
      Timber.d("Creating ExoPlayer on thread %s", Thread.currentThread().toString());

      this.simpleExoPlayer = new SimpleExoPlayer.Builder(audioEngineConfig.context()).build();
      this.simpleExoPlayer.addListener(this);
    });

    this.eventBus = eventBus;
    this.stateBus = stateBus;

    // The initial IDLE state is sent directly, not posted, and previousState is set to match it.
    sendState(PlayerState.IDLE);
    this.previousState = Player.STATE_IDLE;
    this.lastSpeed = 1f;
  }

  /**
   * True only when the app's package name equals one fixed value; in that case no listening data
   * is recorded.
   */
  private boolean restrictListening() {
    return audioEngineConfig.context().getPackageName().equals("com.findaway.authorsdirect");
  }

  /**
   * Each step is posted separately, so speed, audio attributes and becoming-noisy handling are
   * applied before playWhenReady turns on.
   */
  void start(float speed) {
    setSpeed(speed);

    Timber.d("Starting audio!");

    Timber.d("We are managing focus. Requesting now...");

    // With MANAGE_AUDIO_FOCUS true, which is the default when unset, the second argument true lets
    // ExoPlayer request and handle audio focus itself; false leaves focus to the app.
    if (sharedPreferences.getBoolean(PlaybackEngine.MANAGE_AUDIO_FOCUS, true)) {

      AudioAttributes audioAttributes =
        new AudioAttributes.Builder()
          .setUsage(C.USAGE_MEDIA)
          .setContentType(C.CONTENT_TYPE_SPEECH)
          .build();

      findawayMediaPlayerHandler.post(() -> simpleExoPlayer.setAudioAttributes(audioAttributes, true));

    } else {
      Timber.d("We are not managing focus. Setting play when ready.");

      AudioAttributes audioAttributes =
        new AudioAttributes.Builder()
          .setUsage(C.USAGE_MEDIA)
          .setContentType(C.CONTENT_TYPE_SPEECH)
          .build();

      findawayMediaPlayerHandler.post(() -> simpleExoPlayer.setAudioAttributes(audioAttributes, false));
    }

    // Defaults to true, so ExoPlayer pauses itself when output becomes noisy, for example when
    // headphones are unplugged.
    if (sharedPreferences.getBoolean(PlaybackEngine.MANAGE_BECOMING_NOISY, true)) {
      findawayMediaPlayerHandler.post(() -> simpleExoPlayer.setHandleAudioBecomingNoisy(true));
    } else {
      findawayMediaPlayerHandler.post(() -> simpleExoPlayer.setHandleAudioBecomingNoisy(false));
    }

    findawayMediaPlayerHandler.post(() -> simpleExoPlayer.setPlayWhenReady(true));
  }

  void stop() throws IllegalStateException {
    // Posted, so it runs after work already queued; the resulting IDLE state is reported through
    // onPlayerStateChanged.
    findawayMediaPlayerHandler.post(() -> simpleExoPlayer.stop());
  }

  void pause() {
    findawayMediaPlayerHandler.post(() -> simpleExoPlayer.setPlayWhenReady(false));
  }

  /**
   * The check runs on the player thread. A chapter that is neither downloaded nor allowed to
   * stream gets error 31055 instead of playback, and start reuses the player's current speed so
   * resuming keeps it.
   */
  void resume() {
    Timber.d("Resuming...");

    findawayMediaPlayerHandler.post(() -> {
      Timber.d("Checking current chapter download status...");

      if (getChapter().getDownloadStatus() == DownloadStatus.DOWNLOADED || streamingAllowed(playRequest)) {
        Timber.d("Chapter downloaded or streaming allowed.");

        start(simpleExoPlayer.getPlaybackParameters().speed);
      } else {
        sendEvent(true, 31055, "Playback restricted to wifi.");
      }
    });
  }

  /**
   * Returns the value cached by the last progress tick, not a live read of the player.
   */
  long getPosition() {
    return this.currentPosition;
  }

  /**
   * Finds the timeline window whose tag equals chapter and seeks there; if no window matches,
   * nothing happens and no event is sent. The playing flag decides whether the next READY state
   * sends SEEK_COMPLETE, and exceptions become AUDIO_SEEK_ERROR events.
   */
  void seekTo(Chapter chapter, long millis, boolean playing) {
    findawayMediaPlayerHandler.post(() -> {
      seeking = playing;
      try {
        Timeline timeline = simpleExoPlayer.getCurrentTimeline();
        Timber.d("Checking %d chapters for current one.", timeline.getWindowCount());

        for (int i = 0; i < timeline.getWindowCount(); i++) {
          Timber.d("Checking %s", ((Chapter) timeline.getWindow(i, new Timeline.Window()).tag).friendlyName());

          if (chapter.equals(timeline.getWindow(i, new Timeline.Window()).tag)) {
            Timber.d("Yes! Seeking to %d, %d", i, millis);
            simpleExoPlayer.seekTo(i, millis);
            return;
          }

          Timber.d("Nope.");
        }
      } catch (Exception e) {
        Timber.e(e, "Exception while seeking: %s", e.getMessage());
        sendEvent(true, PlaybackEvent.AUDIO_SEEK_ERROR, e.getMessage());
      }
    });
  }

  /**
   * Seeks within the current window; an out-of-range position is reported as AUDIO_SEEK_ERROR
   * naming the position and the current chapter.
   */
  void seekTo(long millis) {
    findawayMediaPlayerHandler.post(() -> {
      try {
        simpleExoPlayer.seekTo(millis);
      } catch (IllegalSeekPositionException e) {
        Timber.e(e, "Illegal seek position: %s", e.getMessage());
        sendEvent(true, PlaybackEvent.AUDIO_SEEK_ERROR, String.format("Illegal seek position '%s' in chapter '%s'", millis, getChapter().friendlyName()));
      }
    });
  }

  void setSpeed(float speed) {
    // Pitch stays 1 so only tempo changes; for example, speed 1.5 plays 50% faster at the same
    // pitch.
    PlaybackParameters parameters =
      new PlaybackParameters(speed, 1f);

    findawayMediaPlayerHandler.post(() -> simpleExoPlayer.setPlaybackParameters(parameters));
  }

  @Override
  public String getUuid() {
    // A listener id is kept in the default shared preferences: it is generated once from a random
    // UUID on the first call and returned unchanged afterwards.
    String uuid =
      PreferenceManager.getDefaultSharedPreferences(audioEngineConfig.context())
                       .getString("AEListenUUID", null);

    if (uuid == null) {
      uuid = UUID.randomUUID().toString();
      PreferenceManager.getDefaultSharedPreferences(audioEngineConfig.context())
                       .edit()
                       .putString("AEListenUUID", uuid)
                       .apply();
    }

    return uuid;
  }

  @Override
  public String getSessionId() {
    return audioEngineConfig.sessionId();
  }

  @Override
  public String getPathToEar() {
    String earSetting;

    try {
      // Bluetooth A2DP is checked first, so with both Bluetooth and a wired headset the answer is
      // "Bluetooth"; any exception from AudioManager gives "Unknown".
      if (audioManager.isBluetoothA2dpOn()) {
        earSetting = "Bluetooth";
      } else if (audioManager.isWiredHeadsetOn()) {
        earSetting = "Wired";
      } else {
        earSetting = "Speaker";
      }
    } catch(Exception e){
      Timber.e(e, "Exception getting path to ear: " + e.getMessage());
      earSetting = "Unknown";
    }

    return earSetting;
  }

  @Override
  public String getScreenState() {
    return powerManager.isInteractive() ? "On" : "Off";
  }

  @Override
  public SystemInfo getSystemInfo() {
    return new SystemInfo(android.os.Build.MODEL, Build.VERSION.RELEASE);
  }

  @Override
  public AudioEngineInfo getAudioEngineInfo() {
    return new AudioEngineInfo(audioEngineConfig.version(), BuildConfig.AUDIO_ENGINE_API_VERSION);
  }

  @Override
  public Float getSpeed() {
    // Returns the speed cached by the progress task rather than the player's parameter, so it can
    // lag a speed change by up to one tick.
    return lastSpeed;
  }

  Observable<PlayerState> getPlayerState() {
    // Under backpressure, slow subscribers get only the newest state.
    return stateBus.toObserverable().onBackpressureLatest();
  }

  private boolean getPlayWhenReady() {
    return simpleExoPlayer.getPlayWhenReady();
  }

  Observable<PlaybackEvent> events() {
    // Events are buffered under backpressure, so a slow subscriber still receives every event.
    return eventBus.toObserverable().onBackpressureBuffer();
  }

  PlayerEventBus getEventBus() {
    return eventBus;
  }

  PlayerStateBus getStateBus() {
    return stateBus;
  }

  Looper getLooper() {
    // This is the player thread's looper, the same one ExoPlayer delivers its callbacks on.
    return findawayMediaPlayerHandler.getLooper();
  }

  // ExoPlayer Methods

  @Override // ExoPlayer!
  public void onEvents(Player player, Player.Events events) {
    Player.Listener.super.onEvents(player, events);
  }

  @Override
  public void onTimelineChanged(Timeline timeline, int reason) {
    Timber.d("Timeline changed!");
    // Only logs; SOURCE_UPDATE means the playlist's media produced a new timeline.
    if (reason == Player.TIMELINE_CHANGE_REASON_SOURCE_UPDATE) {
      Timber.d("PREPARED!");
    }
  }

  @Override
  public void onPlayerStateChanged(boolean playerWhenReady, int state) {
    // Maps each ExoPlayer state to a PlayerState and events. previousState, set at the end, lets
    // the next call see where playback came from.
    Timber.d("State now %d. Play when ready? %s. Previous state was %d", state, playerWhenReady, previousState);

    if (state == Player.STATE_IDLE) {
      sendState(PlayerState.IDLE);

      findawayMediaPlayerHandler.removeCallbacks(progressUpdate);

      // Re-applies becoming-noisy handling when the preference allows it, so it is on for the next
      // playback.
      if (sharedPreferences.getBoolean(PlaybackEngine.MANAGE_BECOMING_NOISY, true)) {
        findawayMediaPlayerHandler.post(() -> simpleExoPlayer.setHandleAudioBecomingNoisy(true));
      }

      // PLAYBACK_STOPPED is sent only for a drop from READY to IDLE while playback was wanted,
      // such as stop during play; going idle from paused or buffering sends nothing.
      if (previousState == Player.STATE_READY && playerWhenReady) {
        sendEvent(false, PlaybackEvent.PLAYBACK_STOPPED, "Playback has stopped.");
      }
    } else if (state == Player.STATE_BUFFERING) {
      Timber.d("Sending event BUFFERING.");

      sendEvent(false, PlaybackEvent.PLAYBACK_BUFFERING_STARTED, "Playback buffering started.");
      sendState(PlayerState.BUFFERING);
    } else if (state == Player.STATE_READY) {
      // Buffering-ended fires only right after a BUFFERING state, so a pause and resume within
      // READY does not send it.
      if (previousState == Player.STATE_BUFFERING) {
        sendEvent(false, PlaybackEvent.PLAYBACK_BUFFERING_ENDED, "Playback buffering ended.");
      }

      if (seeking) {
        Timber.d("Sending SEEK_COMPLETE...");
        sendEvent(false, PlaybackEvent.SEEK_COMPLETE, "Playback seek complete.");
        seeking = false;
      }

      // READY with playWhenReady means audio is playing and starts the progress chain; without it,
      // playback is paused and the chain stops.
      if (playerWhenReady) {
        Timber.d("Sending event STARTED (playerStateChanged).");

        sendEvent(false, PlaybackEvent.PLAYBACK_STARTED, "Playback started.");
        sendState(PlayerState.PLAYING);
        startProgressBroadcast();
      } else {
        Timber.d("Sending event PAUSED.");

        sendEvent(false, PlaybackEvent.PLAYBACK_PAUSED, "Playback paused.");
        sendState(PlayerState.PAUSED);
        stopProgressBroadcast();
      }
    } else if (state == Player.STATE_ENDED){
      Timber.d("State ended. Sending playback ended event.");

      // PLAYBACK_ENDED needs a non-empty timeline with no next window; STOPPED is sent either way.
      if (lastChapter()) {
        sendEvent(false, PlaybackEvent.PLAYBACK_ENDED, "Playback has ended.");
      }

      sendState(PlayerState.STOPPED);
      stopProgressBroadcast();
    }

    previousState = state;
  }



  /**
   * True when the timeline has windows and ExoPlayer reports no next window index, meaning the
   * current chapter is the final one under the player's repeat mode.
   */
  private boolean lastChapter() {
    return(!simpleExoPlayer.getCurrentTimeline().isEmpty() && simpleExoPlayer.getNextWindowIndex() == C.INDEX_UNSET);
  }

  private void sendEvent(boolean error, Integer code, String message) {
    // Posted, so the event is built on the player thread after any chapter update already queued;
    // onPositionDiscontinuity queues updateCurrentChapter before its events, so those events see
    // the new chapter.
    findawayMediaPlayerHandler.post(() -> eventBus.send(playbackEvent(error, code, message)));
  }

  private void sendState(PlayerState state) {
    // Sent immediately on the caller's thread, unlike events.
    stateBus.send(state);
  }

  /**
   * Snapshots position, duration, buffer and speed from the player; the last argument is true when
   * the chosen chapter is not downloaded.
   */
  private PlaybackEvent playbackEvent(boolean error, Integer code, String message) {
    PlaybackEvent event;

    Timber.d("Building playback event. Getting correct chapter.");

    // CHAPTER_PLAYBACK_COMPLETED is sent after an automatic transition, when the player already
    // points at the next chapter. Unless at the last chapter, the event names the previous
    // window's chapter: finishing chapter 3 of 10 leaves the current window at 4 and the previous
    // at 3, so the event names chapter 3.
    if (lastChapter() || ! code.equals(PlaybackEvent.CHAPTER_PLAYBACK_COMPLETED)) {
      Timber.d("Getting chapter for code %d", code);

      Chapter chapter = getChapter();
      event = new PlaybackEvent(
        null,
        error,
        code,
        message,
        null,
        this.content,
        getChapter(),
        this.simpleExoPlayer.getContentPosition(),
        this.simpleExoPlayer.getDuration(),
        this.simpleExoPlayer.getBufferedPosition(),
        this.simpleExoPlayer.getBufferedPercentage(),
        this.simpleExoPlayer.getPlaybackParameters().speed,
        chapter.getDownloadStatus() == DownloadStatus.DOWNLOADED ? false : true
      );
    } else {
      Chapter previousChapter = getPreviousChapter();

      event = new PlaybackEvent(
        null,
        error,
        code,
        message,
        null,
        this.content,
        previousChapter,
        this.simpleExoPlayer.getContentPosition(),
        this.simpleExoPlayer.getDuration(),
        this.simpleExoPlayer.getBufferedPosition(),
        this.simpleExoPlayer.getBufferedPercentage(),
        this.simpleExoPlayer.getPlaybackParameters().speed,
        previousChapter.getDownloadStatus() == DownloadStatus.DOWNLOADED ? false : true
      );
    }

    return event;
  }

  @Override // ExoPlayer interface method
  public void onPositionDiscontinuity(int reason) {
    Timber.d("Discontinuity!!");
    // Every discontinuity first queues a refresh of currentChapter.
    updateCurrentChapter();

    // On an automatic move to the next chapter, the chapter now current is checked: if it is
    // downloaded or streamable, PLAYBACK_STARTED is sent; otherwise error 31055 is sent and the
    // player is stopped.
    if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
      Timber.d("Transition!!");

      sendEvent(false, PlaybackEvent.CHAPTER_PLAYBACK_COMPLETED, "Chapter playback complete.");

      if (((Chapter) simpleExoPlayer.getCurrentMediaItem().localConfiguration.tag).getDownloadStatus() == DownloadStatus.DOWNLOADED || streamingAllowed(playRequest)) {
        sendEvent(false, PlaybackEvent.PLAYBACK_STARTED, "Playback started.");
      } else {
        sendEvent(true, 31055, "Playback restricted to wifi.");
        stop();
      }
    } else if (reason == Player.DISCONTINUITY_REASON_SEEK) {
      Timber.d("Seek!!");

      // Makes the READY state that follows this seek send SEEK_COMPLETE.
      this.seeking = true;
    } else if (reason == Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT) {
      Timber.d("Seek adjustment!!");
    } else if (reason == Player.DISCONTINUITY_REASON_INTERNAL) {
      Timber.d("Internal!!");
    }
  }

  @Override // ExoPlayer interface method
  public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
    Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
  }

  @Override // ExoPlayer interface method
  public void onPlayerError(PlaybackException error) {
    // Every player error becomes one UNKNOWN_PLAYBACK_ERROR event carrying the exception message;
    // its error code is only logged.
    Timber.e("Playback Exception type %d: %s", error.errorCode, error.getMessage());
    sendEvent(true, PlaybackEvent.UNKNOWN_PLAYBACK_ERROR, error.getMessage());
  }

  /**
   * Refuses to load, with error 31055, when the requested chapter is neither downloaded nor
   * allowed to stream. Other chapters are not checked here but on next, previous and automatic
   * transitions.
   */
  void loadAndPlay(Content content, List<Chapter> chapters, Chapter chapter, PlayRequest playRequest) {
    Timber.d("Request to load and play...");

    if (chapter.getDownloadStatus() == DownloadStatus.DOWNLOADED || streamingAllowed(playRequest)) {
      Timber.d("Downloaded or streaming allowed. Proceeding...");

      synchronized (preparing) {
        Timber.d("Preparing...");

        this.content = content;
        this.playRequest = playRequest;
        this.chapters = chapters;
        this.requestedChapter = chapter;
        // Rebuilding happens under the preparing lock so that updatePlaylist never walks the
        // source while it is half built. A new source, not the cleared one the player still
        // holds, so the player never sees the old playlist emptied under a pending seek.
        this.concatenatingMediaSource = new ConcatenatingMediaSource();
        // Only the requested chapter is in the source when prepare is posted, so its loading
        // starts first; the rest are added around it afterwards.
        this.concatenatingMediaSource.addMediaSource(createMediaSource(chapter));
        findawayMediaPlayerHandler.post(() -> simpleExoPlayer.prepare(concatenatingMediaSource));
        Timber.d("Added requested chapter and prepared.");
        // start and the seek are posted after prepare, so the player sees prepare, then speed and
        // attributes, then play, then the seek to the requested position.
        start(playRequest.getSpeed());
        seekTo(chapter, playRequest.getPosition(), false);
        // Chapters before the requested one are inserted at their list index and later ones
        // appended, which restores list order because the loop walks in order. For A,B,C,D with C
        // requested: [C], then A at 0 gives [A,C], B at 1 gives [A,B,C], and D appended gives
        // [A,B,C,D].
        int index = chapters.indexOf(chapter);
        for (Chapter c : chapters) {
          if (c.equals(chapter)) continue;
          Timber.d("Inserting %s at %d", c.friendlyName(), chapters.indexOf(c));
          if (chapters.indexOf(c) < index) {
            this.concatenatingMediaSource.addMediaSource(chapters.indexOf(c), createMediaSource(c));
          } else {
            this.concatenatingMediaSource.addMediaSource(createMediaSource(c));
          }
        }
      }
    } else {
      Timber.w("No wifi. Sending restricted error.");
      sendEvent(true, 31055, "Playback restricted to wifi.");
    }
  }

  /**
   * Replaces each playlist entry whose content id, part and chapter number match the given chapter
   * with a fresh source built from it, so a newly downloaded chapter, for example, is then read
   * locally. It returns early when the given chapter equals the current one, leaving the playing
   * entry untouched.
   */
  public void updatePlaylist(Chapter chapter) {
    Timber.d("Updating playlist...");

    if (getChapter() == null || getChapter().equals(chapter)) {
      return;
    }

    Timber.d("Updating chapter %s", chapter);

    synchronized (preparing) {
      Timber.d("Looping through %d media sources...", this.concatenatingMediaSource.getSize());

      for (int i = 0; i < this.concatenatingMediaSource.getSize(); i++) {

        Chapter playerChapter = (Chapter) this.concatenatingMediaSource.getMediaSource(i).getMediaItem().localConfiguration.tag;

        if (!playerChapter.getContentId().equals(chapter.getContentId()) ||
          playerChapter.getPart() != chapter.getPart() ||
          playerChapter.getChapter() != chapter.getChapter()) continue;

        Timber.d("Yes! Updating with %s", chapter);

        // Removing and then adding at the same index keeps the size and positions unchanged, so
        // the loop index stays valid.
        this.concatenatingMediaSource.removeMediaSource(i);
        this.concatenatingMediaSource.addMediaSource(i, createMediaSource(chapter));
      }
    }
  }

  private MediaSource createMediaSource(Chapter chapter) {
    DataSource.Factory dataSourceFactory;

    // Downloaded chapters are read through AudioEngineDataSourceFactory with the persistence
    // engine; others stream over HTTP from the chapter URL.
    if (chapter.getDownloadStatus().equals(DownloadStatus.DOWNLOADED)) {
      dataSourceFactory = new AudioEngineDataSourceFactory(audioEngineConfig.context(), persistenceEngine);
    } else {
      dataSourceFactory = new DefaultHttpDataSource.Factory();
    }

    return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(
      createMediaItem(chapter));
  }

  private MediaItem createMediaItem(Chapter chapter) {
    // The Chapter is stored as the item's tag; seekTo, updateCurrentChapter, updatePlaylist and
    // getChapters all cast that tag back to Chapter.
    return new MediaItem.Builder()
      .setUri(chapter.getUrl())
      .setTag(chapter)
      .build();
  }

  private void startProgressBroadcast() {
    // Removing first keeps a single tick chain even when READY with play is reported repeatedly.
    findawayMediaPlayerHandler.removeCallbacks(progressUpdate);
    findawayMediaPlayerHandler.post(progressUpdate);
  }

  private void stopProgressBroadcast() {
    // Cancels the next tick and, unless tracking is restricted, closes the tracker's listening
    // session.
    findawayMediaPlayerHandler.removeCallbacks(progressUpdate);

    if (! restrictListening()) {
      listeningTracker.listeningEnded();
    }
  }

  private void broadcastProgress() {
    // Runs only while playing (READY with playWhenReady) or BUFFERING; otherwise it returns
    // without rescheduling, and the chain ends until startProgressBroadcast posts it again.
    if ((simpleExoPlayer.getPlaybackState() == Player.STATE_READY && getPlayWhenReady()) || simpleExoPlayer.getPlaybackState() == Player.STATE_BUFFERING) {
      Chapter chapter = getChapter();
      this.currentPosition = this.simpleExoPlayer.getCurrentPosition();
      long duration = this.simpleExoPlayer.getDuration();
      float speed = this.simpleExoPlayer.getPlaybackParameters().speed;
      PlaybackEvent event;

      if (this.content != null && chapter != null) {
        event = new PlaybackEvent(
          null,
          false,
          PlaybackEvent.PLAYBACK_PROGRESS_UPDATE,
          "Progress updated.",
          null,
          this.content,
          chapter,
          this.currentPosition,
          duration,
          this.simpleExoPlayer.getBufferedPosition(),
          this.simpleExoPlayer.getBufferedPercentage(),
          speed,
          chapter.getDownloadStatus() != DownloadStatus.DOWNLOADED
        );

        this.eventBus.send(event);
      }

      // Whole seconds into the chapter, passed to the tracker; for example, 61,500 ms gives 61.
      Long second = this.currentPosition / 1000L;

      // The first tick compares against the constructor's lastSpeed of 1, so starting at 1.5 sends
      // one rate-change event.
      if (speed != this.lastSpeed) {
        this.lastSpeed = speed;

        event = new PlaybackEvent(
          null,
          false,
          PlaybackEvent.PLAYBACK_RATE_CHANGE,
          "Progress update",
          null,
          this.content,
          getChapter(),
          this.currentPosition,
          duration,
          this.simpleExoPlayer.getBufferedPosition(),
          this.simpleExoPlayer.getBufferedPercentage(),
          speed,
          chapter.getDownloadStatus() != DownloadStatus.DOWNLOADED
        );

        this.eventBus.send(event);
      }

      if (! restrictListening()) {
        listeningTracker.listenToSecond(chapter.getPlaylistToken(), this.content, chapter, second);
      } else {
        Timber.d("Listening tracking has been restricted.");
      }

      // Reschedules after 1000/speed ms, rounded, so each tick covers about one second of audio:
      // speed 2 gives 500 ms and 1.5 gives 667 ms.
      findawayMediaPlayerHandler.postDelayed(progressUpdate, Math.round(1000f / speed));
    }
  }

  public Content getContent() {
    return this.content;
  }

  /**
   * On the player thread, a non-empty timeline supplies the current media item's tag; an empty one
   * falls back to the source entry at the current window index, if it is in range. Otherwise
   * currentChapter keeps its old value.
   */
  private void updateCurrentChapter() {
    Timber.d("getChapter literally called on thread %s", Thread.currentThread().toString());
    Timber.d("Getting current chapter...");

    findawayMediaPlayerHandler.post(() -> {
      if (simpleExoPlayer.getCurrentTimeline().getWindowCount() > 0) {
        currentChapter = (Chapter) simpleExoPlayer.getCurrentMediaItem().localConfiguration.tag;
      } else if (simpleExoPlayer.getCurrentWindowIndex() >= 0
        && concatenatingMediaSource.getSize() > 0
        && simpleExoPlayer.getCurrentWindowIndex() < concatenatingMediaSource.getSize()) {
        currentChapter = (Chapter) concatenatingMediaSource.getMediaSource(simpleExoPlayer.getCurrentWindowIndex())
          .getMediaItem().localConfiguration.tag;
      }
    });
  }

  Chapter getChapter() {
    // Returns an empty Chapter instead of null before any chapter is known.
    return (this.currentChapter == null ? new Chapter() : this.currentChapter);
  }

  List<Chapter> getChapters() {
    List<Chapter> chapters = new ArrayList<>();
    // Reads the player without posting; next and previous call it from tasks already running on
    // the player thread.
    Timeline timeline = simpleExoPlayer.getCurrentTimeline();

    for (int i = 0; i < timeline.getWindowCount(); i++) {
      Chapter chapter = (Chapter) timeline.getWindow(i, new Timeline.Window()).tag;
      chapters.add(chapter);
    }

    return chapters;
  }

  private Chapter getNextChapter() {
    int index = simpleExoPlayer.getNextWindowIndex();
    List<Chapter> chapters = getChapters();

    // With no next window, or an index beyond the timeline, this falls back to the current
    // chapter.
    if (index != C.INDEX_UNSET && chapters.size() > index) {
      return chapters.get(index);
    } else {
      Chapter chapter = getChapter();
      return (chapter == null ? new Chapter() : chapter);
    }
  }

  private Chapter getPreviousChapter() {
    int index = simpleExoPlayer.getPreviousWindowIndex();
    List<Chapter> chapters = getChapters();

    // With no previous window, or an index beyond the timeline, this falls back to the current
    // chapter.
    if (index != C.INDEX_UNSET && chapters.size() > index) {
      return chapters.get(index);
    } else {
      Chapter chapter = getChapter();
      return (chapter == null ? new Chapter() : chapter);
    }
  }

  public String getLicense() {
    return playRequest.getLicense();
  }

  public String getPlaylistToken() {
    return (getChapter() == null ? null : getChapter().playlistToken());
  }

  void next() {
    // Checks the chapter it would move to, which at the last chapter is the current one; if that
    // chapter is not downloaded and streaming is not allowed, error 31055 is sent and nothing
    // moves.
    findawayMediaPlayerHandler.post(() -> {
      if (getNextChapter().getDownloadStatus() == DownloadStatus.DOWNLOADED || streamingAllowed(this.playRequest)) {
        Timber.d("Calling next on Simple ExoPlayer");

        simpleExoPlayer.next();
      } else {
        sendEvent(true, 31055, "Playback restricted to wifi.");
      }
    });
  }

  void previous() {
    // Same check as next, made against the chapter before the current one.
    findawayMediaPlayerHandler.post(() -> {
      if (getPreviousChapter().getDownloadStatus() == DownloadStatus.DOWNLOADED || streamingAllowed(this.playRequest)) {
        simpleExoPlayer.previous();
      } else {
        sendEvent(true, 31055, "Playback restricted to wifi.");
      }
    });
  }

  private boolean wifiConnected() {
    return ((ConnectivityManager) audioEngineConfig.context()
      .getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
  }

  private boolean streamingAllowed(PlayRequest playRequest) {
    // With no play request or a wifi-only request, streaming depends on wifi being connected;
    // otherwise it is always allowed.
    if (playRequest == null || playRequest.getRestrictToWifi()) {
      Timber.d("Checking if wifi is connected? %s", wifiConnected());
      return wifiConnected();
    } else {
      return true;
    }
  }

  /**
   * The audio renderer and remaining player callbacks below are left empty, so decoder, format,
   * loading, speed and repeat changes raise no events here.
   */
  @Override // Not used
  public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {}

  @Override // Not used
  public void onAudioDisabled(DecoderCounters counters) {}

  @Override // Not used
  public void onAudioEnabled(DecoderCounters counters) {}

  @Override // Not used
  public void onAudioInputFormatChanged(Format format) {}

  @Override // Not used
  public void onLoadingChanged(boolean isLoading) {}

  @Override // Not used
  public void onPlaybackParametersChanged(PlaybackParameters parameters) {}

  @Override // Not used
  public void onRepeatModeChanged(int repeatMode) {}

  @Override // Not used
  public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

  // Not used
  public void onSeekProcessed() {}
}
