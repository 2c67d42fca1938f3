package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class DownloadQueueSystemServiceGetFirstAvailableItemData {
    final Response mResponse;
    final long mId;

    public DownloadQueueSystemServiceGetFirstAvailableItemData(Response responseArg,
                                                               long idArg) {
        mResponse = responseArg;
        mId = idArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public long getId() {
        return mId;
    }

    @Override
    public String toString() {
        return "DownloadQueueSystemServiceGetFirstAvailableItemData{" +
                "mResponse=" + mResponse +
                ",mId=" + mId +
        "}";
    }
}
