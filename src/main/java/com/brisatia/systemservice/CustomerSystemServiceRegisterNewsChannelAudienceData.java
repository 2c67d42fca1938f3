package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceRegisterNewsChannelAudienceData {
    final Response mResponse;

    public CustomerSystemServiceRegisterNewsChannelAudienceData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceRegisterNewsChannelAudienceData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
