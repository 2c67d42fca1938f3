package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class ProductSystemServiceGetListByCategoryData {
    final Response mResponse;

    public ProductSystemServiceGetListByCategoryData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "ProductSystemServiceGetListByCategoryData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
