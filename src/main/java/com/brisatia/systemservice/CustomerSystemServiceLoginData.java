package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceLoginData {
    final Response mResponse;

    public CustomerSystemServiceLoginData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceLoginData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
