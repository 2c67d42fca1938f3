/*
 * The body posted by ListeningService.uploadEvents. Its fields are final and set only by the
 * constructor, and the events list is kept as given, so later changes to that list show in the
 * bundle.
 */
package io.audioengine.mobile;

import java.util.List;

/**
 * One upload of listening events, with the listener's id and the SDK and device they came from.
 */
public class ListenedEventsV4Bundle {
  final String uuid;
  final AudioEngineInfo audioEngine;
  final SystemInfo system;
  final List<ListenedEventV4> events;

  public ListenedEventsV4Bundle(String uuid, AudioEngineInfo audioEngine, SystemInfo system,
      List<ListenedEventV4> events) {
    this.uuid = uuid;
    this.audioEngine = audioEngine;
    this.system = system;
    this.events = events;
  }
}
