package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class MyNewsSystemServiceRemoveByListData {
    final Response mResponse;

    public MyNewsSystemServiceRemoveByListData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "MyNewsSystemServiceRemoveByListData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
