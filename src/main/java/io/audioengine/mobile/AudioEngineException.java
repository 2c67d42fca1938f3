/*
 * Keeps the message in its own field and returns that field from getMessage, so a value written
 * there after construction is what callers see.
 */
package io.audioengine.mobile;

/**
 * An error of the audio engine. The service's error bodies are read into it by {@link ErrorUtils},
 * which fills the message field through Moshi.
 */
public class AudioEngineException extends Exception {
  private String message;

  public AudioEngineException(String message) {
    super(message);
    this.message = message;
  }

  @Override
  public String getMessage() {
    return message;
  }
}
