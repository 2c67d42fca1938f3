/*
 * Immutable pair of a thread identifier and question text; toString prints both, e.g. with a null
 * thread and question hi it gives AiChatQuestion{mThreadUuid=null,mQuestion=hi}.
 */
package com.brisatia.domain;

public final class AiChatQuestion {
    final String mThreadUuid;
    final String mQuestion;

    public AiChatQuestion(String threadUuidArg,
                          String questionArg) {
        mThreadUuid = threadUuidArg;
        mQuestion = questionArg;
    }

    public String getThreadUuid() {
        return mThreadUuid;
    }

    public String getQuestion() {
        return mQuestion;
    }

    @Override
    public String toString() {
        return "AiChatQuestion{" +
                "mThreadUuid=" + mThreadUuid +
                ",mQuestion=" + mQuestion +
                "}";
    }
}
