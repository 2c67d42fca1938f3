package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class DownloadQueueSystemServiceIsLatestProgressUpdateExpiredData {
    final Response mResponse;

    public DownloadQueueSystemServiceIsLatestProgressUpdateExpiredData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "DownloadQueueSystemServiceIsLatestProgressUpdateExpiredData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
