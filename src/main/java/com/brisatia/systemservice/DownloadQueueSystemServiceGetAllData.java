package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class DownloadQueueSystemServiceGetAllData {
    final Response mResponse;

    public DownloadQueueSystemServiceGetAllData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "DownloadQueueSystemServiceGetAllData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
