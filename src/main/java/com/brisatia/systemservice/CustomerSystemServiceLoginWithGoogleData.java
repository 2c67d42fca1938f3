package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceLoginWithGoogleData {
    final Response mResponse;

    public CustomerSystemServiceLoginWithGoogleData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceLoginWithGoogleData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
