/*
 * Carries only the Response of sending one event; being final with no setters, an instance never
 * changes after construction, and toString prints the Response through its own toString.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/** Result of a EventSystemService call: its Response and what the call returns. */
public final class EventSystemServiceSendData {
    final Response mResponse;

    public EventSystemServiceSendData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "EventSystemServiceSendData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
