package com.brisatia.domain;

public final class RemotePause {

    public RemotePause() {
    }

    @Override
    public String toString() {
        return "RemotePause{" +
        "}";
    }
}
