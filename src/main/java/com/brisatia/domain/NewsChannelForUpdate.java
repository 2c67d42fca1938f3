package com.brisatia.domain;

public final class NewsChannelForUpdate {

    public NewsChannelForUpdate() {
    }

    @Override
    public String toString() {
        return "NewsChannelForUpdate{" +
        "}";
    }
}
