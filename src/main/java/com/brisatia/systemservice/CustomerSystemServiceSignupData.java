package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceSignupData {
    final Response mResponse;

    public CustomerSystemServiceSignupData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceSignupData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
