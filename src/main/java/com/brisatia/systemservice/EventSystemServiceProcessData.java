/*
 * Carries only the Response of a single-event process call; the final field is set once in the
 * constructor and returned unchanged by the getter.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/** Result of a EventSystemService call: its Response and what the call returns. */
public final class EventSystemServiceProcessData {
    final Response mResponse;

    public EventSystemServiceProcessData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "EventSystemServiceProcessData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
