package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class AiChatSystemServiceGetThreadMessagesData {
    final Response mResponse;

    public AiChatSystemServiceGetThreadMessagesData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "AiChatSystemServiceGetThreadMessagesData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
