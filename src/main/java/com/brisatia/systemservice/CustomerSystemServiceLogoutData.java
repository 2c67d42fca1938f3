package com.brisatia.systemservice;

import com.brisatia.domain.Response;
import com.brisatia.domain.ResponseError;

public final class CustomerSystemServiceLogoutData {
    final Response mResponse;
    final ResponseError mError;

    public CustomerSystemServiceLogoutData(Response responseArg,
                                           ResponseError errorArg) {
        mResponse = responseArg;
        mError = errorArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public ResponseError getError() {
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
