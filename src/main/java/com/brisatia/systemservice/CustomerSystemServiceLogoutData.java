package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceLogoutData {
    final Response mResponse;
    final String mError;

    public CustomerSystemServiceLogoutData(Response responseArg,
                                           String errorArg) {
        mResponse = responseArg;
        mError = errorArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getError() {
        return mError;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceLogoutData{" +
                "mResponse=" + mResponse +
                ",mError=" + mError +
        "}";
    }
}
