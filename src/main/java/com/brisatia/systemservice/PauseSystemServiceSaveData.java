package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class PauseSystemServiceSaveData {
    final Response mResponse;

    public PauseSystemServiceSaveData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "PauseSystemServiceSaveData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
