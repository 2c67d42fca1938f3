package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceFacebookAddAssociationData {
    final Response mResponse;

    public CustomerSystemServiceFacebookAddAssociationData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceFacebookAddAssociationData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
