package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class MyNewsSystemServiceGetPreviousByNewsItemIdData {
    final Response mResponse;

    public MyNewsSystemServiceGetPreviousByNewsItemIdData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "MyNewsSystemServiceGetPreviousByNewsItemIdData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
