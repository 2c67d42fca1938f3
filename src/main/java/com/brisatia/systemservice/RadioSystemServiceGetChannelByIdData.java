package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class RadioSystemServiceGetChannelByIdData {
    final Response mResponse;

    public RadioSystemServiceGetChannelByIdData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "RadioSystemServiceGetChannelByIdData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
