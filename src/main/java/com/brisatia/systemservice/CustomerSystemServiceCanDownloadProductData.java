package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceCanDownloadProductData {
    final Response mResponse;
    final boolean mCanDownload;

    public CustomerSystemServiceCanDownloadProductData(Response responseArg,
                                                       boolean canDownloadArg) {
        mResponse = responseArg;
        mCanDownload = canDownloadArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public boolean getCanDownload() {
        return mCanDownload;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceCanDownloadProductData{" +
                "mResponse=" + mResponse +
                ",mCanDownload=" + mCanDownload +
        "}";
    }
}
