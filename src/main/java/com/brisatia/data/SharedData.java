package com.brisatia.data;

public final class SharedData {

    public SharedData() {
    }

    @Override
    public String toString() {
        return "SharedData{" +
        "}";
    }
}
