package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceGetMyLicensesData {
    final Response mResponse;

    public CustomerSystemServiceGetMyLicensesData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceGetMyLicensesData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
