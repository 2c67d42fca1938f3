package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class FindawaySystemServiceGetLicenceData {
    final Response mResponse;

    public FindawaySystemServiceGetLicenceData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "FindawaySystemServiceGetLicenceData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
