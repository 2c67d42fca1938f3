package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceLoginWithSmsStartData {
    final Response mResponse;

    public CustomerSystemServiceLoginWithSmsStartData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceLoginWithSmsStartData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
