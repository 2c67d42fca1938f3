package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class MyProductSystemServiceUpdateListData {
    final Response mResponse;

    public MyProductSystemServiceUpdateListData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "MyProductSystemServiceUpdateListData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
