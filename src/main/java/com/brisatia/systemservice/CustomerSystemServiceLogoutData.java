package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceLogoutData {
    final Response mResponse;

    public CustomerSystemServiceLogoutData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceLogoutData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
