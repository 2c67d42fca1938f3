package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceCanAccessNewsItemData {
    final Response mResponse;

    public CustomerSystemServiceCanAccessNewsItemData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceCanAccessNewsItemData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
