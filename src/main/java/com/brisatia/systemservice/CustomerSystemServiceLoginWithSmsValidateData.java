package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceLoginWithSmsValidateData {
    final Response mResponse;

    public CustomerSystemServiceLoginWithSmsValidateData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceLoginWithSmsValidateData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
