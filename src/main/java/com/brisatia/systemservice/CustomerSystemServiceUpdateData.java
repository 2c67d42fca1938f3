package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceUpdateData {
    final Response mResponse;

    public CustomerSystemServiceUpdateData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceUpdateData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
