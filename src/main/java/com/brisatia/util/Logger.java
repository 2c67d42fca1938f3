package com.brisatia.util;

public final class Logger {

    public Logger() {
    }

    @Override
    public String toString() {
        return "Logger{" +
        "}";
    }
}
