package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class MyProductSystemServiceUpdateFromRemoteData {
    final Response mResponse;
    final String mUpdated;

    public MyProductSystemServiceUpdateFromRemoteData(Response responseArg,
                                                      String updatedArg) {
        mResponse = responseArg;
        mUpdated = updatedArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getUpdated() {
        return mUpdated;
    }

    @Override
    public String toString() {
        return "MyProductSystemServiceUpdateFromRemoteData{" +
                "mResponse=" + mResponse +
                ",mUpdated=" + mUpdated +
        "}";
    }
}
