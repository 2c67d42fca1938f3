package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class ProductSystemServiceGetChapterData {
    final Response mResponse;

    public ProductSystemServiceGetChapterData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "ProductSystemServiceGetChapterData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
