/*
 * Sort direction for search results: ascending or descending.
 */
package com.brisatia.enumerator;

/** Cross-platform enum for search param order ascending type. */
public enum SearchParamOrderAscendingTypeEnum {
    ASCENDING,
    DESCENDING,
    ;
}
