package com.brisatia.domain;

public final class AiChatQuestion {

    public AiChatQuestion() {
    }

    @Override
    public String toString() {
        return "AiChatQuestion{" +
        "}";
    }
}
