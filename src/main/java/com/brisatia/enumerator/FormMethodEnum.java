package com.brisatia.enumerator;

public enum FormMethodEnum {
    CREATE,
    UPDATE,
    ;
}
