package com.brisatia.time;

public final class DateTime {

    public DateTime() {
    }

    @Override
    public String toString() {
        return "DateTime{" +
        "}";
    }
}
