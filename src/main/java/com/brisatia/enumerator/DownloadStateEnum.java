package com.brisatia.enumerator;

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
