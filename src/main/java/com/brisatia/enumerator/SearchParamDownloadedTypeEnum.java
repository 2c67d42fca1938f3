package com.brisatia.enumerator;

public enum SearchParamDownloadedTypeEnum {
    IGNORE,
    DOWNLOADED,
    ;
}
