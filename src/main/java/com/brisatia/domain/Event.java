package com.brisatia.domain;

public final class Event {

    public Event() {
    }

    @Override
    public String toString() {
        return "Event{" +
        "}";
    }
}
