/*
 * Single-field result: the constructor stores the Response unchecked in a final field, getResponse
 * returns it as is, and toString prints it.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/** Result of a CustomerSystemService call: its Response and what the call returns. */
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
