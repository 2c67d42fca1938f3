package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceLoginWithAppleData {
    final Response mResponse;

    public CustomerSystemServiceLoginWithAppleData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceLoginWithAppleData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
