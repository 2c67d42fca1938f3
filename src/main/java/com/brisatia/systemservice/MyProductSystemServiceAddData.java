package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class MyProductSystemServiceAddData {
    final Response mResponse;
    final String mAdded;

    public MyProductSystemServiceAddData(Response responseArg,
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
        return "MyProductSystemServiceAddData{" +
                "mResponse=" + mResponse +
                ",mAdded=" + mAdded +
        "}";
    }
}
