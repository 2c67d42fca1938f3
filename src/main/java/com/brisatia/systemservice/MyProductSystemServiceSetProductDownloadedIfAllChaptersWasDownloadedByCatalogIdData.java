package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class MyProductSystemServiceSetProductDownloadedIfAllChaptersWasDownloadedByCatalogIdData {
    final Response mResponse;

    public MyProductSystemServiceSetProductDownloadedIfAllChaptersWasDownloadedByCatalogIdData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "MyProductSystemServiceSetProductDownloadedIfAllChaptersWasDownloadedByCatalogIdData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
