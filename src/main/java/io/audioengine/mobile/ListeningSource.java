/*
 * The last three getters give the kinds of values ListenedEventV4.end takes. getUuid,
 * getSystemInfo and getAudioEngineInfo match the fields of the upload bundles.
 */
package io.audioengine.mobile;

/**
 * What the {@link ListeningTracker} reads from the player when it saves and uploads listening
 * events.
 */
public interface ListeningSource {
  String getUuid();

  String getSessionId();

  String getPathToEar();

  String getScreenState();

  SystemInfo getSystemInfo();

  AudioEngineInfo getAudioEngineInfo();

  Float getSpeed();
}
