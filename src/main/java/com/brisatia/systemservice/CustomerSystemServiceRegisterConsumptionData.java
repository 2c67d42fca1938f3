package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceRegisterConsumptionData {
    final Response mResponse;

    public CustomerSystemServiceRegisterConsumptionData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceRegisterConsumptionData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
