/*
 * Carries only the Response of processing a list of events; the field is final, set once, and may
 * hold null because the constructor does not check it.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/** Result of a EventSystemService call: its Response and what the call returns. */
public final class EventSystemServiceProcessListData {
    final Response mResponse;

    public EventSystemServiceProcessListData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "EventSystemServiceProcessListData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
