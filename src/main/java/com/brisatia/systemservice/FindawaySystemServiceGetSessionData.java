/*
 * Pairs the Response of a session request with the session string. Fields are final and assigned
 * once in the constructor with no null check, and toString prints a null session as the text null.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/** Result of a FindawaySystemService call: its Response and what the call returns. */
public final class FindawaySystemServiceGetSessionData {
    final Response mResponse;
    final String mSession;

    public FindawaySystemServiceGetSessionData(Response responseArg,
                                               String sessionArg) {
        mResponse = responseArg;
        mSession = sessionArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getSession() {
        return mSession;
    }

    @Override
    public String toString() {
        return "FindawaySystemServiceGetSessionData{" +
                "mResponse=" + mResponse +
                ",mSession=" + mSession +
                "}";
    }
}
