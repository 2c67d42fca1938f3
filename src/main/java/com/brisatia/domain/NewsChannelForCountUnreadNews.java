package com.brisatia.domain;

public final class NewsChannelForCountUnreadNews {

    public NewsChannelForCountUnreadNews() {
    }

    @Override
    public String toString() {
        return "NewsChannelForCountUnreadNews{" +
        "}";
    }
}
