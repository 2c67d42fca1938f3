package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class DownloadQueueSystemServiceIsEmptyData {
    final Response mResponse;

    public DownloadQueueSystemServiceIsEmptyData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "DownloadQueueSystemServiceIsEmptyData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
