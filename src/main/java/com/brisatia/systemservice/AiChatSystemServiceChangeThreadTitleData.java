package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class AiChatSystemServiceChangeThreadTitleData {
    final Response mResponse;

    public AiChatSystemServiceChangeThreadTitleData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "AiChatSystemServiceChangeThreadTitleData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
