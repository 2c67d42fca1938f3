package com.brisatia.core;

public final class ApplicationCore {

    public ApplicationCore() {
    }

    @Override
    public String toString() {
        return "ApplicationCore{" +
        "}";
    }
}
