package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerLoginAdditionalData {
    final Response mResponse;

    public CustomerLoginAdditionalData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerLoginAdditionalData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
