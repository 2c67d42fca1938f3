package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceAppleRemoveAssociationData {
    final Response mResponse;

    public CustomerSystemServiceAppleRemoveAssociationData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceAppleRemoveAssociationData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
