package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class SubscriptionSystemServiceAddGoogleIabPurchaseWithRetryData {
    final Response mResponse;

    public SubscriptionSystemServiceAddGoogleIabPurchaseWithRetryData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "SubscriptionSystemServiceAddGoogleIabPurchaseWithRetryData{" +
                "mResponse=" + mResponse +
        "}";
    }
}
