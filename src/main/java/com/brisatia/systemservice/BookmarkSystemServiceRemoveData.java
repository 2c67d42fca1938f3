package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class BookmarkSystemServiceRemoveData {
    final Response mResponse;

    public BookmarkSystemServiceRemoveData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "BookmarkSystemServiceRemoveData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
