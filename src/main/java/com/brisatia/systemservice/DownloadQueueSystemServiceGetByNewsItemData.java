package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class DownloadQueueSystemServiceGetByNewsItemData {
    final Response mResponse;
    final String mState;

    public DownloadQueueSystemServiceGetByNewsItemData(Response responseArg,
                                                       String stateArg) {
        mResponse = responseArg;
        mState = stateArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getState() {
        return mState;
    }

    @Override
    public String toString() {
        return "DownloadQueueSystemServiceGetByNewsItemData{" +
                "mResponse=" + mResponse +
                ",mState=" + mState +
        "}";
    }
}
