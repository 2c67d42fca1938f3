package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class ProductSystemServiceGetListByRecommendationData {
    final Response mResponse;

    public ProductSystemServiceGetListByRecommendationData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "ProductSystemServiceGetListByRecommendationData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
