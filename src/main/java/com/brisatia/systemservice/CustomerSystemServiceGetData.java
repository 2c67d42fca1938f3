package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceGetData {
    final Response mResponse;

    public CustomerSystemServiceGetData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceGetData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
