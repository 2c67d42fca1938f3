package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceGetGuestData {
    final Response mResponse;

    public CustomerSystemServiceGetGuestData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceGetGuestData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
