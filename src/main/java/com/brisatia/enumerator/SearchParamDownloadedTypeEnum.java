/*
 * Search filter choice: ignore download status or require downloaded.
 */
package com.brisatia.enumerator;

/** Cross-platform enum for search param downloaded type. */
public enum SearchParamDownloadedTypeEnum {
    IGNORE,
    DOWNLOADED,
    ;
}
