/*
 * Pairs a Response with an int response code. Unlike the Response reference, the code is a
 * primitive, so it can never be null. Both are fixed at construction and returned unchanged.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/** Result of a SubscriptionSystemService call: its Response and what the call returns. */
public final class SubscriptionSystemServiceAddGoogleIabPurchaseData {
    final Response mResponse;
    final int mResponseCode;

    public SubscriptionSystemServiceAddGoogleIabPurchaseData(Response responseArg,
                                                             int responseCodeArg) {
        mResponse = responseArg;
        mResponseCode = responseCodeArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public int getResponseCode() {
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
