package com.brisatia.domain;

public final class InitializationData {

    public InitializationData() {
    }

    @Override
    public String toString() {
        return "InitializationData{" +
        "}";
    }
}
