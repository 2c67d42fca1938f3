/*
 * Carries only the Response, set once by the constructor. Callers read it with getResponse, and
 * toString embeds it as mResponse.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/** Result of a BookmarkSystemService call: its Response and what the call returns. */
public final class BookmarkSystemServiceUpdateData {
    final Response mResponse;

    public BookmarkSystemServiceUpdateData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "BookmarkSystemServiceUpdateData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
