package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceLoginWithFacebookData {
    final Response mResponse;

    public CustomerSystemServiceLoginWithFacebookData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceLoginWithFacebookData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
