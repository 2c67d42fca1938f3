package com.brisatia.domain;

public final class AiChatMessage {

    public AiChatMessage() {
    }

    @Override
    public String toString() {
        return "AiChatMessage{" +
        "}";
    }
}
