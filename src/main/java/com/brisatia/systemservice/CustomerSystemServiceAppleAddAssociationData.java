package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceAppleAddAssociationData {
    final Response mResponse;

    public CustomerSystemServiceAppleAddAssociationData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceAppleAddAssociationData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
