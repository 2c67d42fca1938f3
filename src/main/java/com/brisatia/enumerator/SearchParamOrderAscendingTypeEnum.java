package com.brisatia.enumerator;

public enum SearchParamOrderAscendingTypeEnum {
    ASCENDING,
    DESCENDING,
    ;
}
