package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class AiChatSystemServiceGetThreadsData {
    final Response mResponse;

    public AiChatSystemServiceGetThreadsData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "AiChatSystemServiceGetThreadsData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
