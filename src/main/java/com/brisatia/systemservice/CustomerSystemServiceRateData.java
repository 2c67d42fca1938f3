/*
 * Holder whose single field is the call's Response, stored once by the constructor and returned
 * unchanged by getResponse; toString shows it after the class name.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/** Result of a CustomerSystemService call: its Response and what the call returns. */
public final class CustomerSystemServiceRateData {
    final Response mResponse;

    public CustomerSystemServiceRateData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceRateData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
