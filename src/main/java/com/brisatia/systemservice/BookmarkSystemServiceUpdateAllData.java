/*
 * A single final Response makes up the whole result. It is fixed when the object is constructed,
 * returned by getResponse and shown by toString.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/** Result of a BookmarkSystemService call: its Response and what the call returns. */
public final class BookmarkSystemServiceUpdateAllData {
    final Response mResponse;

    public BookmarkSystemServiceUpdateAllData(Response responseArg) {
        mResponse = responseArg;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "BookmarkSystemServiceUpdateAllData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
