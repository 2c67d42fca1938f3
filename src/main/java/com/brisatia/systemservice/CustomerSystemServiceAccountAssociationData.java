package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceAccountAssociationData {
    final Response mResponse;

    public CustomerSystemServiceAccountAssociationData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceAccountAssociationData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
