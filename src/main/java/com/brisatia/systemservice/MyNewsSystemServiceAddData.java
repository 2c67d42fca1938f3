package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class MyNewsSystemServiceAddData {
    final Response mResponse;
    final String mAdded;

    public MyNewsSystemServiceAddData(Response responseArg,
                                      String addedArg) {
        mResponse = responseArg;
        mAdded = addedArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getAdded() {
        return mAdded;
    }

    @Override
    public String toString() {
        return "MyNewsSystemServiceAddData{" +
                "mResponse=" + mResponse +
                ",mAdded=" + mAdded +
        "}";
    }
}
