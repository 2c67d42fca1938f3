/*
 * Wraps only the Response of a purchase-list recovery, with no payload; the reference is kept as
 * passed, returned unchanged, and printed as null by toString when null.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/** Result of a SubscriptionSystemService call: its Response and what the call returns. */
public final class SubscriptionSystemServiceRecoveryGoogleIabPurchaseListData {
    final Response mResponse;

    public SubscriptionSystemServiceRecoveryGoogleIabPurchaseListData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "SubscriptionSystemServiceRecoveryGoogleIabPurchaseListData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
