package com.brisatia.enumerator;

public enum LoadStateEnum {
    NOT_LOADED,
    LOADING,
    LOADED,
    ;
}
