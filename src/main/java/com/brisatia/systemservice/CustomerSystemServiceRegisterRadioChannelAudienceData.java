package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceRegisterRadioChannelAudienceData {
    final Response mResponse;

    public CustomerSystemServiceRegisterRadioChannelAudienceData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceRegisterRadioChannelAudienceData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
