package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class DownloadQueueSystemServiceUpdateCurrentSubItemIdData {
    final Response mResponse;

    public DownloadQueueSystemServiceUpdateCurrentSubItemIdData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "DownloadQueueSystemServiceUpdateCurrentSubItemIdData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
