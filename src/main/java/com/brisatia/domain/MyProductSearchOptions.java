package com.brisatia.domain;

public final class MyProductSearchOptions {

    public MyProductSearchOptions() {
    }

    @Override
    public String toString() {
        return "MyProductSearchOptions{" +
        "}";
    }
}
