/*
 * Immutable result bundle pairing a Response with the thread, question message and answer message
 * of one chat exchange. The constructor stores each argument as given without checks, so any of
 * them may be null, and the getters return those same references.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.AiChatMessage;
import com.brisatia.domain.AiChatThread;
import com.brisatia.domain.Response;

public final class AiChatSystemServiceThreadMessageData {
    /**
     * Package-private final fields, so other classes in this package can read them directly as
     * well as through the getters.
     */
    final Response mResponse;
    final AiChatThread mThread;
    final AiChatMessage mQuestion;
    final AiChatMessage mAnswer;

    public AiChatSystemServiceThreadMessageData(Response responseArg,
                                                AiChatThread threadArg,
                                                AiChatMessage questionArg,
                                                AiChatMessage answerArg) {
        mResponse = responseArg;
        mThread = threadArg;
        mQuestion = questionArg;
        mAnswer = answerArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public AiChatThread getThread() {
        return mThread;
    }

    public AiChatMessage getQuestion() {
        return mQuestion;
    }

    public AiChatMessage getAnswer() {
        return mAnswer;
    }

    @Override
    public String toString() {
        return "AiChatSystemServiceThreadMessageData{" +
                "mResponse=" + mResponse +
                ",mThread=" + mThread +
                ",mQuestion=" + mQuestion +
                ",mAnswer=" + mAnswer +
                "}";
    }
}
