package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceGetAutoLoginTokenData {
    final Response mResponse;

    public CustomerSystemServiceGetAutoLoginTokenData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceGetAutoLoginTokenData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
