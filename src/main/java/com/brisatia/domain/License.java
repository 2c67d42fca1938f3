package com.brisatia.domain;

public final class License {

    public License() {
    }

    @Override
    public String toString() {
        return "License{" +
        "}";
    }
}
