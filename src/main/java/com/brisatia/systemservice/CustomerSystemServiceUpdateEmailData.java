package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceUpdateEmailData {
    final Response mResponse;

    public CustomerSystemServiceUpdateEmailData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceUpdateEmailData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
