/*
 * Holder whose only field is the call's Response, assigned once by the constructor and read back
 * unchanged by getResponse and by toString, which prints "null" if none was given.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/** Result of a CustomerSystemService call: its Response and what the call returns. */
public final class CustomerSystemServiceGoogleAddAssociationData {
    final Response mResponse;

    public CustomerSystemServiceGoogleAddAssociationData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceGoogleAddAssociationData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
