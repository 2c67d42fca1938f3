package com.brisatia.session;

public final class ApplicationSession {

    public ApplicationSession() {
    }

    @Override
    public String toString() {
        return "ApplicationSession{" +
        "}";
    }
}
