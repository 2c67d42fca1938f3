/*
 * The Retrofit API for posting listening bundles. Each call sends the session id as the
 * Session-Key header and returns a Call that does nothing until it is executed or enqueued.
 */
package io.audioengine.mobile;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Upload of listening events to the metrics service, with the session key of the engine.
 */
public interface ListeningService {
  @POST("listened")
  Call<ListeningUploadResponse> uploadEvents(@Header("Session-Key") String sessionId,
      @Body ListenedEventsV4Bundle events);

  @POST("listened/migrated")
  Call<ListeningUploadResponse> uploadMigratedEvents(@Header("Session-Key") String sessionId,
      @Body ListenedEventsV3Bundle events);
}
