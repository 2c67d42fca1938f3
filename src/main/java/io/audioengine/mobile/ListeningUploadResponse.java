package io.audioengine.mobile;

/**
 * Body of the metrics service's answer to an upload; only the status code is read.
 */
public class ListeningUploadResponse {
}
