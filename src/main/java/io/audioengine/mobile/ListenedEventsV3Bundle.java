/*
 * An immutable payload posted by ListeningService.uploadMigratedEvents, pairing the listener's
 * uuid and the engine and device info with the v3 events.
 */
package io.audioengine.mobile;

import java.util.List;

/**
 * One upload of listening events left by the former (v3) tracker.
 */
public class ListenedEventsV3Bundle {
  final String uuid;
  final AudioEngineInfo audioEngine;
  final SystemInfo system;
  final List<ListenedEventV3> events;

  public ListenedEventsV3Bundle(String uuid, AudioEngineInfo audioEngine, SystemInfo system,
      List<ListenedEventV3> events) {
    this.uuid = uuid;
    this.audioEngine = audioEngine;
    this.system = system;
    this.events = events;
  }
}
