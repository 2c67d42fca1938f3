/*
 * Holder for the call's Response alone; the constructor stores it without checks, getResponse
 * returns it, and toString prints it between the class name and a closing brace, or "null".
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/** Result of a CustomerSystemService call: its Response and what the call returns. */
public final class CustomerSystemServiceRegisterRadioChannelAudienceData {
    final Response mResponse;

    public CustomerSystemServiceRegisterRadioChannelAudienceData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceRegisterRadioChannelAudienceData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
