package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class SubscriptionSystemServiceAddGoogleIabPurchaseData {
    final Response mResponse;
    final String mResponseCode;

    public SubscriptionSystemServiceAddGoogleIabPurchaseData(Response responseArg,
                                                             String responseCodeArg) {
        mResponse = responseArg;
        mResponseCode = responseCodeArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getResponseCode() {
        return mResponseCode;
    }

    @Override
    public String toString() {
        return "SubscriptionSystemServiceAddGoogleIabPurchaseData{" +
                "mResponse=" + mResponse +
                ",mResponseCode=" + mResponseCode +
        "}";
    }
}
