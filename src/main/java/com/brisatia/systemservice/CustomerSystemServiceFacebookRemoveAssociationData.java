package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceFacebookRemoveAssociationData {
    final Response mResponse;

    public CustomerSystemServiceFacebookRemoveAssociationData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceFacebookRemoveAssociationData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
