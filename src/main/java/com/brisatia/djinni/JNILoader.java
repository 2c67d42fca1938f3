package com.brisatia.djinni;

public final class JNILoader {

    public JNILoader() {
    }

    @Override
    public String toString() {
        return "JNILoader{" +
        "}";
    }
}
