/*
 * Seven download states, from not queued to downloaded, partially downloaded or error.
 */
package com.brisatia.enumerator;

/** Cross-platform enum for download state. */
public enum DownloadStateEnum {
    NOT_ON_QUEUE,
    ON_QUEUE,
    PROCESSING,
    DOWNLOADING,
    DOWNLOADED,
    DOWNLOADED_PARTIAL,
    ERROR,
    ;
}
